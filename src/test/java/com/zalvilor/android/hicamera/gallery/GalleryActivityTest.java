/*
 * Fills the MediaStore provider with photo rows, opens GalleryActivity and reads its three tabbed
 * pages back as lists of cell labels. This lets folder and day grouping, the collection stored in
 * preferences, and the empty notices be compared as strings. The gallery's query comes back in the
 * background, so open and await poll the main looper with short sleeps until a condition holds.
 * The later tests change files or preferences, then pause and resume the activity, and expect
 * every page to show the change. Each page is reached through the GalleryActivity field that holds
 * its fragment.
 */
package com.zalvilor.android.hicamera.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.zalvilor.android.cameralib.utils.CameraUtils;
import com.zalvilor.android.cameralib.utils.PrefsUtils;
import com.zalvilor.android.hicamera.R;
import com.zalvilor.android.hicamera.camera.MediaStoreProvider;
import com.zalvilor.android.hicamera.gallery.album.AlbumPicActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** The gallery as the home screen opens it: photos from MediaStore by folder and day, a folder opened. */
@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {
    /** 2020-03-05 noon, local time, in MediaStore's seconds. */
    public static final long MARCH_5 = new Calendar.Builder().setDate(2020, 2, 5).setTimeOfDay(12, 0, 0).build().getTimeInMillis() / 1000;

    private Application app;
    /**
     * The folder returned by storage(): photos placed in it fill the My album tab, while photos in
     * its sibling folder Other form an album of their own.
     */
    private File storage;

    /** A photo file in dir and its MediaStore row, as the camera leaves them. */
    public static File photo(File dir, String name, long modified) throws Exception {
        File file = new File(dir, name);
        // Creates any missing folders and an empty file; the assert fails if either cannot be
        // made.
        assertTrue((dir.exists() || dir.mkdirs()) && (file.exists() || file.createNewFile()));
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getPath());
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        // DATE_MODIFIED is in seconds, which is why callers pass currentTimeMillis / 1000 or
        // MARCH_5.
        values.put(MediaStore.Images.Media.DATE_MODIFIED, modified);
        // Goes through the provider registered in mediaStore, so it must run after that @Before.
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        return file;
    }

    @Before
    public void mediaStore() {
        app = RuntimeEnvironment.getApplication();
        // Registered before any test inserts a photo row.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        storage = storage();
    }

    /** This test's own photo folder, set as the storage path (the default one is fixed by the first test in the sandbox). */
    public static File storage() {
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        // Points the storage path at a named folder under the public DCIM directory; the trailing
        // slash keeps the value a folder path.
        PrefsUtils.putString(RuntimeEnvironment.getApplication(), "storage_path", dcim + "/Selfie Camera Lite/");
        // Cleared so getStoragePath reads the preference just written rather than a value cached
        // from earlier.
        CameraUtils.storagePath = null;
        // Returned as a File, so tests can place photos inside it and, through getParentFile, in
        // folders beside it.
        return new File(CameraUtils.getStoragePath(RuntimeEnvironment.getApplication()));
    }

    /** Runs the main looper until done holds, while the gallery's MediaStore query runs in the background. */
    static void await(Callable<Boolean> done) throws Exception {
        // At most 300 rounds of a 10 ms sleep and a looper idle, about three seconds in all; the
        // final assert fails the test if the condition still does not hold.
        for (int i = 0; i < 300 && !done.call(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.call());
    }

    /** The gallery as MainActivity.startGallery opens it, once its MediaStore query has come back. */
    static ActivityController<GalleryActivity> open() throws Exception {
        ActivityController<GalleryActivity> controller = Robolectric.buildActivity(GalleryActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GalleryActivity.class)).setup();
        // The pager's adapter turning non-null is the sign this method waits for.
        final ViewPager pager = controller.get().findViewById(R.id.vp_sticker);
        await(() -> pager.getAdapter() != null);
        // One more idle, so work posted along with the adapter has run before the caller reads the
        // pages.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /**
     * The cells of a grid as laid out: a day header's or a folder's text, "-" for a photo, "*" for a
     * collected one; a header that does not take the whole row is marked "(narrow)".
     */
    static List<String> cells(View page, int list) {
        RecyclerView grid = page.findViewById(list);
        // Measured and laid out at 1080x4000 so every cell of these short lists is bound and has a
        // width; a header counts as full-row only at exactly 1080.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 4000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            if (cell instanceof TextView) {
                texts.add(((TextView) cell).getText() + (cell.getWidth() == 1080 ? "" : "(narrow)"));
            } else if (cell.findViewById(R.id.tv_name) != null) {
                texts.add(((TextView) cell.findViewById(R.id.tv_name)).getText().toString());
            } else {
                // A photo counts as collected only when iv_collected is VISIBLE; INVISIBLE and
                // GONE both give "-".
                texts.add(cell.findViewById(R.id.iv_collected).getVisibility() == View.VISIBLE ? "*" : "-");
            }
        }
        return texts;
    }

    private static String notice(View page) {
        // Returns an empty string when the notice is hidden, so a test can assert that no notice
        // shows with equals("").
        return page.findViewById(R.id.tv_notice).getVisibility() == View.VISIBLE
                ? ((TextView) page.findViewById(R.id.tv_notice)).getText().toString() : "";
    }

    @Test
    public void photosComeByFolderAndDayAndAFolderOpens() throws Exception {
        // In seconds, to match DATE_MODIFIED.
        long now = System.currentTimeMillis() / 1000;
        photo(storage, "today.jpg", now);
        photo(storage, "old.jpg", MARCH_5);
        // A folder named Other beside the storage folder, holding one photo dated ten seconds
        // before MARCH_5.
        File other = photo(new File(storage.getParentFile(), "Other"), "other.jpg", MARCH_5 - 10);
        // Two of the collected paths have no MediaStore row; the third is the photo just added in
        // Other.
        PrefsUtils.putString(app, "collected_pics", "[\"/gone/a.jpg\",\"/gone/b.jpg\",\"" + other.getPath() + "\"]");

        GalleryActivity gallery = open().get();
        TabLayout tabs = gallery.findViewById(R.id.tab_sticker);
        assertEquals("My album", tabs.getTabAt(0).getText());
        assertEquals("Other albums", tabs.getTabAt(1).getText());
        assertEquals("Collection", tabs.getTabAt(2).getText());
        // Storage photos are grouped under day headers, with Today's first and the MARCH_5 day
        // after it.
        assertEquals("[Today, -, 2020-3-5, -]", cells(gallery.myAlbumFragment.rootView, R.id.lv_photos).toString());
        // collected photos no longer in MediaStore are dropped from the saved collection
        assertEquals("[" + other.getPath() + "]", PrefsUtils.getList(app, "collected_pics").toString());

        ViewPager pager = gallery.findViewById(R.id.vp_sticker);
        // Item 2 is the Collection tab; its page is otherAlbumFragment, which holds the one
        // collected photo under its day.
        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[2020-3-5, -]", cells(gallery.otherAlbumFragment.rootView, R.id.lv_photos).toString());

        // Item 1 is the Other albums tab; its page is collectionFragment, whose folder grid lists
        // Other with its photo count and leaves out the storage folder itself.
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        View folders = gallery.collectionFragment.rootView;
        assertEquals("[Other(1)]", cells(folders, R.id.rcv_gallerys).toString());
        ((RecyclerView) folders.findViewById(R.id.rcv_gallerys)).getChildAt(0).performClick();
        // Opening a folder reuses the same grid for its photos under a day header, and the photo
        // there shows as collected.
        assertEquals("[2020-3-5, *]", cells(folders, R.id.rcv_gallerys).toString());

        // a photo opens the viewer on it; the folder keeps its day header
        ((RecyclerView) folders.findViewById(R.id.rcv_gallerys)).getChildAt(1).performClick();
        // The viewer is started with the folder's photos, and its pager holds exactly one.
        Intent viewer = shadowOf(gallery).getNextStartedActivity();
        assertEquals(AlbumPicActivity.class.getName(), viewer.getComponent().getClassName());
        ViewPager photos = Robolectric.buildActivity(AlbumPicActivity.class, viewer).setup().get().findViewById(R.id.vp_preview);
        assertEquals(1, photos.getAdapter().getCount());
        assertEquals("[2020-3-5, *]", cells(folders, R.id.rcv_gallerys).toString());

        // back leaves the folder for the folder grid
        assertTrue(gallery.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        // onKeyDown returned true, so back was used to close the folder and the activity stays.
        assertEquals("[Other(1)]", cells(folders, R.id.rcv_gallerys).toString());
    }

    @Test
    public void withNoPhotosEachTabSaysSo() throws Exception {
        // Nothing has been inserted, so each page should show its empty notice.
        ActivityController<GalleryActivity> controller = open();
        GalleryActivity gallery = controller.get();
        ((ViewPager) gallery.findViewById(R.id.vp_sticker)).setCurrentItem(2);
        // The last page was visited first, so all three pages have been created before their
        // notices are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("No photos yet", notice(gallery.myAlbumFragment.rootView));
        assertEquals("No albums found", notice(gallery.collectionFragment.rootView));
        assertEquals("No collected photos yet", notice(gallery.otherAlbumFragment.rootView));

        // a photo taken meanwhile in another folder: back in the gallery, the albums tab shows its grid
        photo(new File(storage.getParentFile(), "Other"), "other.jpg", MARCH_5);
        // Resuming lets the gallery query again, and the half-second idle runs any delayed work
        // before the polling starts.
        controller.pause().resume();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        final View folders = gallery.collectionFragment.rootView;
        await(() -> "[Other(1)]".equals(cells(folders, R.id.rcv_gallerys).toString()));
        assertEquals("", notice(folders));
        assertEquals(View.VISIBLE, folders.findViewById(R.id.rcv_gallerys).getVisibility());
    }

    @Test
    public void backFromTheViewerTheTabsAndTheOpenFolderShowWhatChanged() throws Exception {
        File today = photo(storage, "today.jpg", System.currentTimeMillis() / 1000);
        File gone = photo(new File(storage.getParentFile(), "Other"), "gone.jpg", MARCH_5);
        ActivityController<GalleryActivity> controller = open();
        final GalleryActivity gallery = controller.get();
        ((ViewPager) gallery.findViewById(R.id.vp_sticker)).setCurrentItem(1);
        // Item 1 is the Other albums tab, and its first cell, the only folder, is opened next.
        shadowOf(Looper.getMainLooper()).idle();
        final View folders = gallery.collectionFragment.rootView;
        ((RecyclerView) folders.findViewById(R.id.rcv_gallerys)).getChildAt(0).performClick();

        // in the viewer: one photo collected, the other deleted; a new one taken meanwhile
        PrefsUtils.putString(app, "collected_pics", "[\"" + today.getPath() + "\"]");
        // Deleting through CameraUtils removes the photo the open folder showed.
        CameraUtils.deleteImageFile(app, gone.getPath());
        // A new photo ten seconds after MARCH_5 in the same folder, so it falls under the same day
        // header as the deleted one.
        photo(gone.getParentFile(), "new.jpg", MARCH_5 + 10);
        // After resuming, every page and the folder that stayed open must reflect the three
        // changes.
        controller.pause().resume();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        await(() -> "[Today, *]".equals(cells(gallery.myAlbumFragment.rootView, R.id.lv_photos).toString()));
        // The open folder still shows its photos, now the new one, rather than dropping back to
        // the folder grid.
        assertEquals("[2020-3-5, -]", cells(folders, R.id.rcv_gallerys).toString());
        RecyclerView album = folders.findViewById(R.id.rcv_gallerys);
        // Position 1 is the photo after the day header, and its path shows it is the new file, not
        // the deleted one.
        assertTrue(((PhotoAdapter) album.getAdapter()).photos.get(1).path.endsWith("Other/new.jpg"));
        // The collection page now shows today's photo under Today.
        assertEquals("[Today, -]", cells(gallery.otherAlbumFragment.rootView, R.id.lv_photos).toString());
    }
}

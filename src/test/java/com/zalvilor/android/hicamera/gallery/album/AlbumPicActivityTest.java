/*
 * Drives the album photo viewer under Robolectric the way the gallery opens it. Setup writes three
 * real JPEG files and records them in a folder whose photo list also holds day headers. Each test
 * hands that list and the tapped entry to the viewer through the shared object store, then clicks
 * the viewer's buttons. It checks toasts, the collect icon, saved preferences, started intents,
 * dialogs and files on disk. The preference keys "collected_pics" and "clickEdit" are shared state
 * the viewer reads and writes, so tests seed them before opening.
 */
package com.zalvilor.android.hicamera.gallery.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvilor.android.cameralib.utils.PrefsUtils;
import com.zalvilor.android.gallery.FolderInfo;
import com.zalvilor.android.gallery.PhotoInfo;
import com.zalvilor.android.hicamera.R;
import com.zalvilor.android.hicamera.camera.MediaStoreProvider;
import com.zalvilor.android.hicamera.edit.EditImageActivity;
import com.zalvilor.android.hicamera.gallery.GalleryActivityTest;
import com.zalvilor.android.hicamera.gallery.IntentObjectStore;
import com.zalvilor.android.hicamera.setting.feedback.FeedbackActivity;
import com.zalvilor.android.hicamera.share.ShareActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/** The full-screen viewer as a gallery photo opens it: swipe, collect, delete, photo info, share, edit. */
@RunWith(RobolectricTestRunner.class)
public class AlbumPicActivityTest {
    /**
     * Set in setup from Robolectric's current application, so it is fresh for each test.
     */
    private Application app;
    /**
     * Per instance, so each test starts with an empty folder that setup fills; viewer positions
     * index into folder.photos, where headers take slots too.
     */
    private final FolderInfo folder = new FolderInfo();

    @Before
    public void photos() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Registers the test MediaStore provider under the real authority so the viewer's content
        // queries and deletes reach it.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        // Both storage permissions are granted by default; the denial test revokes read access
        // afterwards.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        File storage = GalleryActivityTest.storage();
        // Current time in seconds; only a.jpg gets it, so it lands in a different day group than b
        // and c.
        long now = System.currentTimeMillis() / 1000;
        for (String name : new String[]{"a.jpg", "b.jpg", "c.jpg"}) {
            File file = GalleryActivityTest.photo(storage, name, name.equals("a.jpg") ? now : GalleryActivityTest.MARCH_5);
            try (FileOutputStream out = new FileOutputStream(file)) {
                // A 30x40 bitmap compressed to JPEG makes each file a valid image that the viewer
                // can decode and ExifInterface can later rewrite.
                Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            // The PhotoInfo carries the same path and timestamp as the file on disk, and every
            // test reads folder.photos by index.
            folder.addPhoto(new PhotoInfo(file.getPath(), name, name.equals("a.jpg") ? now : GalleryActivityTest.MARCH_5));
        }
    }

    /** The viewer as the gallery's PhotoAdapter opens it on the photo at position of the folder's list (day headers included). */
    private ActivityController<AlbumPicActivity> open(int position) {
        Intent intent = new Intent(app, AlbumPicActivity.class);
        // CurrentPage and files travel through IntentObjectStore tied to this intent rather than
        // as extras, and the whole list, headers included, is copied into a new ArrayList.
        IntentObjectStore.getInstance().putObject("CurrentPage", folder.photos.get(position), intent);
        IntentObjectStore.getInstance().putObject("files", new ArrayList<>(folder.photos), intent);
        // setup() runs create, start and resume, so the viewer is visible and clickable on return.
        return Robolectric.buildActivity(AlbumPicActivity.class, intent).setup();
    }

    private static String path(Intent intent) {
        // Share and edit intents both carry the photo as a photoPath extra, and only its file name
        // is compared.
        return new File(intent.getStringExtra("photoPath")).getName();
    }

    private static int icon(AlbumPicActivity viewer) {
        // Reads which drawable resource the collect button shows, so the toggle can be checked
        // without comparing bitmaps.
        return shadowOf(((ImageView) viewer.findViewById(R.id.iv_collect)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void swipesCollectsSharesAndEdits() {
        // [Today, a, 2020-3-5, b, c]: b is the second photo
        ActivityController<AlbumPicActivity> controller = open(3);
        AlbumPicActivity viewer = controller.get();
        ViewPager pager = viewer.findViewById(R.id.vp_preview);
        // Three pages means the headers get no pages: only a, b and c do, so entry 3 (b) maps to
        // page 1.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());

        // Page 2 is c, folder.photos entry 4, so the collect, share and edit below all act on c.
        pager.setCurrentItem(2);
        viewer.findViewById(R.id.iv_collect).performClick();
        assertEquals("Added to collection", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.icon_collected, icon(viewer));
        // Collecting stores c's path in the collected_pics list preference, and the second click
        // takes it out again, leaving an empty list.
        assertEquals("[" + folder.photos.get(4).path + "]", PrefsUtils.getList(app, "collected_pics").toString());
        viewer.findViewById(R.id.iv_collect).performClick();
        assertEquals("Removed from collection", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.icon_uncollected, icon(viewer));
        assertEquals("[]", PrefsUtils.getList(app, "collected_pics").toString());

        // Sharing passes c to ShareActivity with the isalice flag set.
        viewer.findViewById(R.id.iv_share).performClick();
        Intent share = shadowOf(viewer).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("c.jpg", path(share));
        assertTrue(share.getBooleanExtra("isalice", false));
        // After share starts, edit stays disabled until the viewer goes through pause and resume,
        // which the next step does before the edit click.
        assertFalse(viewer.findViewById(R.id.iv_edit).isEnabled());

        controller.pause().resume();
        viewer.findViewById(R.id.iv_edit).performClick();
        Intent edit = shadowOf(viewer).getNextStartedActivity();
        assertEquals(EditImageActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("c.jpg", path(edit));
    }

    @Test
    public void deletingRemovesFileRowAndCollectionAndTheLastClosesTheViewer() throws Exception {
        // Seeds c as already collected, as a JSON array of paths, so deleting it must also drop it
        // from the collection.
        PrefsUtils.putString(app, "collected_pics", "[\"" + folder.photos.get(4).path + "\"]");
        AlbumPicActivity viewer = open(4).get();
        viewer.findViewById(R.id.iv_delete).performClick();
        // The negative button cancels, so the file must still exist.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_negative).performClick();
        assertTrue(new File(folder.photos.get(4).path).exists());

        // c, then the one before it (b), then a
        int[] shown = {4, 3, 1};
        // left is the count after each delete: deleting c leaves 2 with b shown, deleting b leaves
        // 1 with a shown, and deleting a leaves 0.
        for (int left = 2; left >= 0; left--) {
            String path = folder.photos.get(shown[2 - left]).path;
            viewer.findViewById(R.id.iv_delete).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.confirm_positive).performClick();
            assertFalse(new File(path).exists());
            assertEquals(left, ((ViewPager) viewer.findViewById(R.id.vp_preview)).getAdapter().getCount());
            // The viewer stays open while any photo remains and finishes once the last one is
            // deleted.
            assertEquals(left > 0, !viewer.isFinishing());
        }
        // c's collection entry went with its deletion.
        assertEquals("[]", PrefsUtils.getList(app, "collected_pics").toString());
        // The test provider must hold no image rows after the three deletes.
        try (Cursor rows = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            assertEquals(0, rows.getCount());
        }
    }

    @Test
    public void photoInfoShowsTheExifData() throws Exception {
        // Rewrites a's EXIF in place so the info dialog has known values to format.
        ExifInterface exif = new ExifInterface(folder.photos.get(1).path);
        exif.setAttribute(ExifInterface.TAG_DATETIME, "2020:03:05 12:30:00");
        // GPS degrees, minutes and seconds as rationals: 37 + 46/60 + 30/3600 = 37.775, the
        // latitude the dialog shows.
        exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, "37/1,46/1,3000/100");
        exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, "N");
        exif.setAttribute(ExifInterface.TAG_MAKE, "Maker");
        exif.setAttribute(ExifInterface.TAG_FLASH, "1");
        // 4200/1000 is 4.2, shown as 4.2mm; the white balance value 1 below is shown as Manual.
        exif.setAttribute(ExifInterface.TAG_FOCAL_LENGTH, "4200/1000");
        exif.setAttribute(ExifInterface.TAG_WHITE_BALANCE, "1");
        // An exposure of 0.008 s is shown as the fraction 1/125.
        exif.setAttribute(ExifInterface.TAG_EXPOSURE_TIME, "0.008");
        exif.setAttribute(ExifInterface.TAG_ISO_SPEED_RATINGS, "100");
        exif.saveAttributes();

        AlbumPicActivity viewer = open(1).get();
        // iv_right1 opens the info dialog for the current photo, a.
        viewer.findViewById(R.id.iv_right1).performClick();
        Dialog info = ShadowDialog.getLatestDialog();
        assertEquals("2020/03/05\n12:30:00", text(info, R.id.tv_modified_time));
        assertEquals("37.775", text(info, R.id.tv_location_latitude));
        assertEquals("Maker", text(info, R.id.tv_maker));
        assertEquals("Flash on", text(info, R.id.tv_falsh));
        assertEquals("4.2mm", text(info, R.id.tv_focal_length));
        assertEquals("Manual", text(info, R.id.tv_white_balance));
        assertEquals("1/125", text(info, R.id.tv_exposure));
        assertEquals("100", text(info, R.id.tv_iso));
        assertEquals(folder.photos.get(1).path, text(info, R.id.tv_path));
        info.findViewById(R.id.tv_photo_info_close).performClick();
        assertFalse(info.isShowing());
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void theSeventhEditAsksForARatingInsteadAndFeedbackFollowsADislike() {
        // Six earlier edit clicks are stored, so the next click is the seventh.
        PrefsUtils.putFloat(app, "clickEdit", 6);
        AlbumPicActivity viewer = open(1).get();
        // The seventh click shows a rating prompt instead of opening the editor, yet still raises
        // the counter to 7.
        viewer.findViewById(R.id.iv_edit).performClick();
        assertNull(shadowOf(viewer).getNextStartedActivity());
        assertEquals(7f, PrefsUtils.getFloat(app, "clickEdit", 0), 0);
        // Declining the first prompt brings a second dialog whose positive button leads to
        // FeedbackActivity.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_negative).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_positive).performClick();
        assertEquals(FeedbackActivity.class.getName(), shadowOf(viewer).getNextStartedActivity().getComponent().getClassName());

        // After the seventh click the editor opens normally and the counter stays at 7.
        viewer.findViewById(R.id.iv_edit).performClick();
        assertEquals(EditImageActivity.class.getName(), shadowOf(viewer).getNextStartedActivity().getComponent().getClassName());
        assertEquals(7f, PrefsUtils.getFloat(app, "clickEdit", 0), 0);
    }

    @Test
    public void withoutReadPermissionTheViewerSaysSoAndCloses() {
        // Read access is revoked before the viewer opens, while write stays granted.
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        AlbumPicActivity viewer = open(1).get();
        // Delivers the permission result directly, with request code 11 and a denied grant (-1),
        // as after the user refuses.
        viewer.onRequestPermissionsResult(11, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{-1});
        // Runs the posted main-thread work so the toast and finish happen before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("The picture could not be read", ShadowToast.getTextOfLatestToast());
        assertTrue(viewer.isFinishing());
    }
}

/*
 * Checks that RecentPhotoManager lists only photos inside the storage folder, ordered by
 * date_modified with the newest first. It also checks that a row inserted while the loader is
 * attached shows up. MediaStoreProvider is registered under the MediaStore authority, so inserts
 * land in its in-memory table and notify observers of the images Uri.
 */
package com.zalvilor.android.hicamera.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;

import com.zalvilor.android.cameralib.utils.CameraUtils;
import com.zalvilor.android.gallery.PhotoInfo;
import com.zalvilor.android.hicamera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The photos of the storage folder from MediaStore, newest first, as the camera's gallery button attaches them; a new photo is followed. */
@RunWith(RobolectricTestRunner.class)
public class RecentPhotoManagerTest {

    /**
     * Creates the empty file, then inserts its row; the three MediaStore column names match the
     * provider's table columns.
     */
    private static String photo(FragmentActivity activity, File dir, String name, long modified) throws Exception {
        assertTrue((dir.exists() || dir.mkdirs()) && new File(dir, name).createNewFile());
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, new File(dir, name).getPath());
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.DATE_MODIFIED, modified);
        activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        return name;
    }

    private static List<String> names(List<PhotoInfo> photos) {
        List<String> names = new ArrayList<>();
        for (PhotoInfo photo : photos) {
            names.add(new File(photo.path).getName());
        }
        return names;
    }

    @Test
    public void storageFolderPhotosComeNewestFirstAndANewOneIsFollowed() throws Exception {
        // Registering before the activity is built means every resolver call below reaches this
        // provider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CameraUtils.storagePath = null;
        File storage = new File(CameraUtils.getStoragePath(activity));
        photo(activity, storage, "a.jpg", 100);
        // c.jpg is the newest of the three, but it sits in a sibling folder and must not be
        // listed.
        photo(activity, new File(storage.getParentFile(), "Other"), "c.jpg", 300);
        photo(activity, storage, "b.jpg", 200);

        RecentPhotoManager manager = RecentPhotoManager.getInstance(activity);
        manager.attachLoader(activity.getSupportLoaderManager(), new Handler(Looper.getMainLooper()),
                new ImageView(activity), R.drawable.icon_folder, 10, 10);
        // The loader delivers asynchronously, so the test polls up to 200 times at 10 ms each,
        // draining the main looper every time.
        for (int i = 0; i < 200 && manager.getPhotos().isEmpty(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("[b.jpg, a.jpg]", names(manager.getPhotos()).toString());

        // d.jpg is expected at the front right after the insert, with no looper drain in between.
        photo(activity, storage, "d.jpg", 400);
        assertEquals("[d.jpg, b.jpg, a.jpg]", names(manager.getPhotos()).toString());
        manager.release();
    }
}

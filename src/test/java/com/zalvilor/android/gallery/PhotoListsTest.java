/*
 * Builds FolderInfo and the gallery adapters by hand and checks how photos and folders are
 * arranged. addPhoto counts photos in photoCount but puts a DayPhotoInfo header in photos ahead of
 * each day's photos, so three photos over two days give five entries. PhotoAdapter's
 * deleteSelected removes the files of selected photos still in its list and empties the list.
 * FolderAdapter orders folders by name and shows the storage root's row as PARENT_PATH.
 */
package com.zalvilor.android.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** The gallery library's photo lists: a folder's photos grouped by day, folders by name. */
@RunWith(RobolectricTestRunner.class)
public class PhotoListsTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * The time is in seconds, and only the day and hour differ between photos, so the day grouping
     * depends on the day argument.
     */
    private static PhotoInfo photo(String path, int day, int hour) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(2020, Calendar.MARCH, day, hour, 0, 0);
        return new PhotoInfo(path, new File(path).getName(), calendar.getTimeInMillis() / 1000);
    }

    private static FolderInfo folder(String path, String name) {
        FolderInfo folder = new FolderInfo();
        folder.path = path;
        folder.name = name;
        return folder;
    }

    @Test
    public void photosOfOneDayFollowOneHeaderAndSelectedPhotosAreDeleted() throws Exception {
        File dir = activity.getCacheDir();
        File kept = new File(dir, "a.jpg");
        File dropped = new File(dir, "b.jpg");
        // Only a.jpg and b.jpg exist on disk; c.jpg is never created.
        assertTrue(kept.createNewFile() && dropped.createNewFile());
        FolderInfo folder = folder(dir.getPath(), "cache");
        folder.addPhoto(photo(kept.getPath(), 3, 9));
        folder.addPhoto(photo(dropped.getPath(), 3, 18));
        folder.addPhoto(photo(new File(dir, "c.jpg").getPath(), 4, 9));

        assertEquals(3, folder.photoCount);
        assertEquals(5, folder.photos.size());
        assertTrue(folder.photos.get(0) instanceof DayPhotoInfo);
        assertEquals(3, folder.photos.get(0).day);
        assertTrue(folder.photos.get(3) instanceof DayPhotoInfo);
        assertEquals(4, folder.photos.get(3).day);

        PhotoAdapter adapter = new PhotoAdapter(null, activity);
        // The adapter gets entries 1 and 2, the two photos of day 3 without their header.
        adapter.setPhotos(new ArrayList<>(folder.photos.subList(1, 3)));
        adapter.setSelectMode(false);
        PhotoAdapter.PhotoViewHolder holder = adapter.createPhotoViewHolder(new FrameLayout(activity), 0);
        adapter.bindPhotoViewHolder(holder, 1);
        adapter.selectAll();
        // A selected photo that has left the list keeps its file.
        adapter.getPhotos().remove(0);
        adapter.deleteSelected();

        // Both entries are gone from the list: a.jpg's was removed by hand and b.jpg's by the
        // deletion.
        assertEquals(0, adapter.getItemCount());
        assertFalse(dropped.exists());
        assertTrue(kept.exists());
    }

    @Test
    public void foldersAreListedByNameAndTheStorageRootShowsAsParent() {
        FolderAdapter adapter = new FolderAdapter(null, activity);
        List<FolderInfo> folders = new ArrayList<>(Arrays.asList(
                folder("/sdcard/DCIM", "DCIM"), folder(FolderAdapter.ROOT_PATH, "0"), folder("/sdcard/Alice", "Alice")));
        adapter.setFolders(folders);

        // "0" sorts before the other names, and "DCIM" sorts last, at index 2.
        assertEquals("0", adapter.getFolder(0).name);
        assertEquals("Alice", adapter.getFolder(1).name);
        assertEquals(2, adapter.indexOfFolder("DCIM"));
        FolderAdapter.FolderViewHolder holder = adapter.createFolderViewHolder(new FrameLayout(activity), 0);
        adapter.bindFolderViewHolder(holder, 0);
        // The root folder's row shows PARENT_PATH instead of its name "0".
        assertEquals(FolderAdapter.PARENT_PATH, ((TextView) holder.itemView.findViewById(R.id.tv_folderName)).getText());
        adapter.bindFolderViewHolder(holder, 2);
        assertEquals("DCIM", holder.nameView.getText().toString());
    }
}

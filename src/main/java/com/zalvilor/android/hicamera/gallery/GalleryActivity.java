/*
 * Builds the photo album screen from the MediaStore image table and shows it in three tabs. On
 * each resume it reloads the collected-picture list from preferences and requests write-storage
 * permission, after a 500 ms delay once a tab has been selected. A grant restarts the LOADER_ALL
 * query, and handleCursor turns its cursor into the photo list, per-folder groups and a folder of
 * collected photos. setupTabs then drops collected paths no longer present and saves the rest, and
 * splits off the app's own storage folder. On the first pass it builds the three fragments and the
 * pager; on later passes it pushes the new data into them.
 */
package com.zalvilor.android.hicamera.gallery;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;

import com.bumptech.glide.Glide;
import com.zalvilor.android.cameralib.analytics.Analytics;
import com.zalvilor.android.cameralib.utils.CameraUtils;
import com.zalvilor.android.cameralib.utils.PrefsUtils;
import com.zalvilor.android.cameralib.view.TitleBar;
import com.zalvilor.android.gallery.FolderInfo;
import com.zalvilor.android.gallery.PhotoInfo;
import com.zalvilor.android.hicamera.R;
import com.zalvilor.android.hicamera.edit.mode.sticker.adapter.TabPagerAdapter;
import com.zalvilor.android.hicamera.util.CollectedPicPathArrayList;
import com.zalvilor.android.ui.base.BaseActivity;
import com.zalvilor.android.ui.base.BaseFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GalleryActivity extends BaseActivity {
    /**
     * Loader ids for onCreateLoader. LOADER_ALL queries every image, and LOADER_FOLDER queries
     * only images whose path contains the "path" argument.
     */
    private static final int LOADER_ALL = 0;
    private static final int LOADER_FOLDER = 1;
    private Context context = null;
    private TabLayout tabLayout;
    private ViewPager viewPager = null;
    private int thumbnailWidth = 0;
    /**
     * Rebuilt on each load to hold only the collected photos, in query order, which makes it a
     * virtual folder rather than a folder on disk.
     */
    private FolderInfo currentFolder;
    public boolean isLoading = false;
    private List<PhotoInfo> photos;
    private CollectedPicPathArrayList<String> collectedPics;
    private ArrayList<FolderInfo> folders = new ArrayList<FolderInfo>();

    private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
        // The order matters: the query code indexes into this array, with [0] as the file path and
        // [2] as the modified date used for sorting.
        final String[] columns = {
                MediaStore.Images.ImageColumns.DATA,
                MediaStore.Images.ImageColumns.DISPLAY_NAME,
                MediaStore.Images.ImageColumns.DATE_MODIFIED,
                MediaStore.Images.ImageColumns.SIZE
        };
        /**
         * Escape 'string' so that occurrences of LIKE wildcards in 'string' will
         * match only themselves.
         */
        public String escapeLike(String string) {
            // "/" is escaped first so the slashes added by the later replacements are not doubled.
            // For example, "a_b" becomes "a/_b", and a quote is doubled for the SQL literal.
            string = string.replace("/", "//");
            string = string.replace("'", "''");
            string = string.replace("[", "/[");
            string = string.replace("]", "/]");
            string = string.replace("%", "/%");
            string = string.replace("&", "/&");
            string = string.replace("_", "/_");
            string = string.replace("(", "/(");
            string = string.replace(")", "/)");
            return string;
        }
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            if (id == LOADER_ALL) {
                // No selection, so every external image is returned, newest modified first.
                return new CursorLoader(context,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns,
                        null, null, columns[2] + " DESC");
            } else if (id == LOADER_FOLDER) {
                // Matches the escaped path anywhere in the file path, using "/" as the escape
                // character. args must carry a non-null "path" string, or escapeLike throws.
                return new CursorLoader(context,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns,
                        columns[0] + " like '%" + escapeLike(args.getString("path")) + "%' ESCAPE '/'",
                        null, columns[2] + " DESC");
            } else {
                return null;
            }
        }

        public void handleCursor(Loader<Cursor> loader, Cursor data) {
            // The same list object is kept across loads and refilled.
            if (photos == null) {
                photos = new ArrayList<PhotoInfo>();
            } else {
                photos.clear();
            }
            if (data != null) {
                isLoading = true;
                // A fresh collected folder and an empty folder list are built on each load, and
                // setupTabs hands both to the fragments afterwards.
                currentFolder = new FolderInfo();
                folders.clear();
                if (data.getCount() > 0) {
                    data.moveToFirst();
                    do {
                        String path = data.getString(data.getColumnIndex(columns[0]));
                        String name = data.getString(data.getColumnIndex(columns[1]));
                        long dateModify = data.getLong(data.getColumnIndex(columns[2]));
                        if (path != null) {
                            PhotoInfo photo = new PhotoInfo(path, name, dateModify);
                            photos.add(photo);

                            // The collected check comes before the existence check, so a collected
                            // photo whose file is gone still lands in the collected folder but in
                            // no disk folder.
                            if (collectedPics.contains(photo.path)) {
                                currentFolder.addPhoto(photo);
                            }

                            File picFile = new File(path);
                            if (!picFile.exists()) {
                                continue;
                            }

                            File folderFile = picFile.getParentFile();
                            // A throwaway FolderInfo serves as the lookup key; contains and
                            // indexOf compare through FolderInfo.equals. Rows arrive newest first,
                            // so the first photo seen for a folder stays its cover.
                            FolderInfo folder = new FolderInfo();
                            folder.name = folderFile != null ? folderFile.getName() : "";
                            folder.path = folderFile != null ? folderFile.getAbsolutePath() : "";
                            folder.cover = photo;
                            if (!folders.contains(folder)) {
                                folder.addPhoto(photo);
                                folders.add(folder);
                            } else {
                                folders.get(folders.indexOf(folder)).addPhoto(photo);
                            }
                        }
                    } while (data.moveToNext());
                }
            }
            // Destroying the loader stops further deliveries, so the next load only comes from
            // restartLoader in onPermissionsChecked.
            getSupportLoaderManager().destroyLoader(LOADER_ALL);
            setupTabs();
            isLoading = false;
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            handleCursor(loader, data);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        context = this;
        super.onCreate(savedInstanceState);
        Analytics.getInstance().logEvent(this,"gallery_pv");
    }

    @Override
    protected void setupLayout() {
        super.setupLayout();
        setContentView(R.layout.gallery_activity);
        tag = getClass().getName();
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        tabLayout = (TabLayout) findViewById(R.id.tab_sticker);
        viewPager = (ViewPager) findViewById(R.id.vp_sticker);
    }

    @Override
    protected void initData() {
        super.initData();
        thumbnailWidth = CameraUtils.getScreenSize(this).x / 3;
        currentFolder = new FolderInfo();
        TitleBar toolbarHelper = getToolbarHelper();
        toolbarHelper.setTitle(getResources().getString(R.string.album));
        toolbarHelper.setLeftButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Inside an open album on the collection tab, back leaves the album; otherwise it
                // closes the screen.
                if (currentFragment != null && currentFragment == collectionFragment && collectionFragment.isInAlbumMode()) {
                    collectionFragment.exitAlbum();
                } else {
                    finish();
                }
            }
        }, R.drawable.icon_goback);
    }

    private FolderInfo removeCurrentFolder() {
        for (int i = 0;i < folders.size();i ++) {
            // folder.path comes from getAbsolutePath without a trailing separator, so one is added
            // before comparing it with the storage path. The matched folder is taken out of the
            // list, and null is returned when none matches.
            if (CameraUtils.getStoragePath(this).equals(folders.get(i).path + "/")) {
                return folders.remove(i);
            }
        }
        return null;
    }

    private void removeUncollectedPics() {
        // One PhotoInfo is reused as the search key for indexOf. The list is walked backwards so
        // removals do not shift entries not yet visited.
        PhotoInfo tmpPhoto = new PhotoInfo("");
        for (int i = collectedPics.size() - 1; i >= 0; i--) {
            tmpPhoto.path = collectedPics.get(i);
            if (photos.indexOf(tmpPhoto) == -1) {
                collectedPics.remove(tmpPhoto.path);
            }
        }
    }

    public void setupTabs() {
        removeUncollectedPics();
        // Saved under the same key that onResume reads back.
        PrefsUtils.putString(this, "collected_pics", collectedPics.toString());
        FolderInfo currentFolderInfo = removeCurrentFolder();
        // The first pass builds the fragments and pager; later passes only update them.
        if (myAlbumFragment == null || collectionFragment == null || otherAlbumFragment == null) {
            String[] albumLabels = {
                    getResources().getString(R.string.gallery_my_album),
                    getResources().getString(R.string.gallery_other_album),
                    getResources().getString(R.string.title_collection)
            };
            // This fragment gets the app's own storage folder, which may be null. The collection
            // fragment gets the remaining folders, and the third fragment gets the collected
            // folder.
            myAlbumFragment = GalleryFragment.newInstance(currentFolderInfo);
            myAlbumFragment.setPhotos(currentFolder.photos);
            collectionFragment = GalleryFragment2.newInstance();
            collectionFragment.setFolders(folders);
            collectionFragment.setPhotos(currentFolder.photos);
            otherAlbumFragment = GalleryFragment.newInstance(currentFolder);
            fragments = new BaseFragment[]{myAlbumFragment, collectionFragment, otherAlbumFragment};
            TabPagerAdapter myAlbumPagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), albumLabels, fragments);
            viewPager.setAdapter(myAlbumPagerAdapter);
            viewPager.setOffscreenPageLimit(1);
            tabLayout.setupWithViewPager(viewPager);
            viewPager.setCurrentItem(0);
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    // Set only on a page change, because setCurrentItem(0) runs before this
                    // listener is added. currentFragment therefore stays null until the first
                    // change, and onResume and onKeyDown both depend on that.
                    currentFragment = fragments[position];
                    // Selecting the collection page leaves any album opened there.
                    if (position == 1) {
                        collectionFragment.exitAlbum();
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
        } else {
            myAlbumFragment.setPhotos(currentFolder.photos);
            myAlbumFragment.setFolderInfo(currentFolderInfo);
            collectionFragment.setPhotos(currentFolder.photos);
            collectionFragment.updateFolders(folders);
            otherAlbumFragment.setFolderInfo(currentFolder);
        }
    }

    private BaseFragment currentFragment = null;
    GalleryFragment myAlbumFragment = null;
    GalleryFragment2 collectionFragment = null;
    GalleryFragment otherAlbumFragment = null;
    BaseFragment[] fragments = null;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The selected fragment sees the key first, and the default handling runs only if it did
        // not consume it.
        if (currentFragment != null) {
            if (currentFragment.onKeyDown(keyCode, event)) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private void requestStoragePermission() {
        // Request code 2 is what onPermissionsChecked checks before loading.
        checkAndRequestPermissions(this, 2, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                "permission_sdcard_is_first_request",
                getString(R.string.request_permission_title),
                getString(R.string.request_camera_permission));
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (collectedPics == null) {
            collectedPics = new CollectedPicPathArrayList<>();
        }
        // The in-memory list is replaced by the stored list on every resume.
        collectedPics.clear();
        collectedPics.addAll(PrefsUtils.getList(this, "collected_pics"));
        if (currentFragment == null) {
            requestStoragePermission();
        } else {
            // The 500 ms delay applies only once a tab has been selected.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestStoragePermission();
                }
            }, 500);

        }
    }

    @Override
    protected void onPermissionsChecked(int requestCode, boolean status) {
        super.onPermissionsChecked(requestCode, status);
        if (requestCode == 2) {
            // restartLoader forces a new query even if a loader with this id already exists, so
            // each grant reloads everything.
            getSupportLoaderManager().restartLoader(LOADER_ALL, null, loaderCallbacks);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Glide's memory cache is cleared whenever the screen pauses.
        Glide.get(this).clearMemory();
    }
}

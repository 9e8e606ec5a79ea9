/*
 * Drives one RecyclerView in two modes: a three-column grid of folders, and, after a folder is
 * tapped, a grid of that folder's photos with full-width day headers. inAlbumMode records which
 * adapter is attached. openFolder enters album mode, and onKeyDown or exitAlbum put the folder
 * adapter back with a fresh layout manager. The hosting GalleryActivity pushes data in through
 * setFolders, updateFolders and setPhotos, where photos is the selection marked in the album grid.
 * When the list for the current mode is empty, the refresh methods hide the grid and show a notice
 * text instead.
 */
package com.zalvilor.android.hicamera.gallery;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalvilor.android.gallery.DayPhotoInfo;
import com.zalvilor.android.gallery.FolderInfo;
import com.zalvilor.android.gallery.PhotoInfo;
import com.zalvilor.android.hicamera.R;
import com.zalvilor.android.ui.base.BaseFragment;

import java.util.List;

public class GalleryFragment2 extends BaseFragment {
    private final int spanCount = 3;
    private GalleryActivity activity = null;
    private RecyclerView recyclerView = null;
    private FolderAdapter folderAdapter = null;
    private List<FolderInfo> folders = null;
    private List<PhotoInfo> photos = null;
    private TextView noticeView = null;
    private boolean inAlbumMode = false;
    private PhotoAdapter photoAdapter = null;
    private FolderInfo currentFolder = null;

    // Swallows touches on the list while the activity is loading
    View.OnTouchListener touchBlocker = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Returning true consumes the touch, so scrolls and taps never reach the grid;
            // activity is assigned in initData.
            if (activity.isLoading) {
                return true;
            }
            return false;
        }
    };

    public static GalleryFragment2 newInstance() {
        return new GalleryFragment2();
    }


    /**
     * Must be called before initData for the first folder list to appear; later changes go
     * through updateFolders.
     */
    public void setFolders(List<FolderInfo> folders) {
        this.folders = folders;
    }

    private static final String FOLDER_LIST_KEY = "floder_list";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflateRootView(inflater, R.layout.fragment_gallerys);
    }

    @Override
    protected void initViews() {
        super.initViews();
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rcv_gallerys);
        noticeView = (TextView) rootView.findViewById(R.id.tv_notice);
    }

    @Override
    protected void initData() {
        super.initData();
        // The hosting context must be a GalleryActivity, or this cast throws ClassCastException.
        activity = (GalleryActivity) context;
        folderAdapter = new FolderAdapter(context, folders, new FolderAdapter.OnFolderClickListener() {
            @Override
            public void onFolderClick(FolderInfo folder) {
                openFolder(folder);
            }
        });
        GridLayoutManager layoutManager = new GridLayoutManager(context, spanCount, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(folderAdapter);
        recyclerView.setOnTouchListener(touchBlocker);
        refreshFolders();
    }

    public void updateFolders(List<FolderInfo> folders) {
        this.folders = folders;
        if (inAlbumMode) {
            // contains and indexOf use FolderInfo.equals, so the open folder is replaced by its
            // matching entry from the new list, which carries the new photos.
            if (this.folders.contains(currentFolder)) {
                currentFolder = this.folders.get(this.folders.indexOf(currentFolder));
                if (photoAdapter != null) {
                    // The selection is applied before setPhotos because setSelectedPhotos does not
                    // redraw; the full rebind in setPhotos then shows the marks.
                    photoAdapter.setSelectedPhotos(photos);
                    photoAdapter.setPhotos(currentFolder.photos);
                }
            } else {
                // The open folder is gone, so the album is emptied and refreshAlbum below shows
                // the no-photo notice.
                currentFolder = null;
                if (photoAdapter != null) {
                    photoAdapter.setSelectedPhotos(photos);
                    photoAdapter.setPhotos(null);
                }
            }
            refreshAlbum();
        } else {
            // Before initData the adapter is null; the new list is still stored, and initData
            // later builds the adapter from it.
            if (folderAdapter != null) {
                folderAdapter.setFolders(this.folders);
                refreshFolders();
            }
        }
    }

    @Override
    public void onClick(View view) {

    }

    public boolean isInAlbumMode() {
        return inAlbumMode;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Recomputes whether the grid or the notice is shown, for whichever mode is active.
        if (inAlbumMode) {
            refreshAlbum();
        } else {
            refreshFolders();
        }
    }

    private void refreshAlbum() {
        // With no open folder, or a photoCount of 0, the no-photo text replaces the grid.
        if (currentFolder == null || currentFolder.photoCount == 0) {
            recyclerView.setVisibility(View.GONE);
            noticeView.setVisibility(View.VISIBLE);
            noticeView.setText(getResources().getString(R.string.gallery_no_photo));
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            noticeView.setVisibility(View.GONE);
            if (photoAdapter != null) {
                photoAdapter.setPhotos(currentFolder.photos);
            }
        }
    }

    private void refreshFolders() {
        if (folders == null || folders.size() == 0) {
            recyclerView.setVisibility(View.GONE);
            noticeView.setVisibility(View.VISIBLE);
            noticeView.setText(getResources().getString(R.string.gallery_no_gallery));
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            noticeView.setVisibility(View.GONE);
            if (folderAdapter != null) {
                folderAdapter.setFolders(folders);
            }
        }
    }

    public void openFolder(FolderInfo floder) {
        currentFolder = floder;
        // This runs before the new adapter is built, so here it only sets grid or notice
        // visibility; the new adapter gets the photos through its constructor.
        refreshAlbum();
        photoAdapter = new PhotoAdapter(context, currentFolder.photos);
        photoAdapter.setSelectedPhotos(photos);
        GridLayoutManager layoutManager = new GridLayoutManager(context, spanCount, GridLayoutManager.VERTICAL, false);
        // Position 0 and every DayPhotoInfo header span all three columns, and other entries take
        // one column. For [header, p, p, p, p, header], the four photos fill two rows, one of
        // three and one of one.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (position == 0) {
                    return spanCount;
                } else {
                    // A position past the end of the list falls back to one column instead of
                    // throwing.
                    if (position < currentFolder.photos.size()) {
                        PhotoInfo info = currentFolder.photos.get(position);
                        if (info instanceof DayPhotoInfo) {
                            return spanCount;
                        } else {
                            return 1;
                        }
                    } else {
                        return 1;
                    }
                }
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(photoAdapter);
        // The mode flag is set last; it decides which refresh onResume and updateFolders run.
        inAlbumMode = true;
    }

    public void setPhotos(List<PhotoInfo> photos) {
        // The selection is kept for albums opened later and is also pushed into the current photo
        // adapter, where the marks change on the next bind.
        this.photos = photos;
        if (photoAdapter != null) {
            photoAdapter.setSelectedPhotos(photos);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In album mode any key goes back to the folder grid and is consumed. A new layout manager
        // replaces the album one so that its header span rule no longer applies.
        if (inAlbumMode) {
            GridLayoutManager layoutManager = new GridLayoutManager(context, spanCount, GridLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(folderAdapter);
            inAlbumMode = false;
            refreshFolders();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void exitAlbum() {
        // This is the same switch as the key handler, with no event to consume; it does nothing
        // when already in folder mode.
        if (inAlbumMode) {
            GridLayoutManager layoutManager = new GridLayoutManager(context, spanCount, GridLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(folderAdapter);
            refreshFolders();
            inAlbumMode = false;
        }
    }
}

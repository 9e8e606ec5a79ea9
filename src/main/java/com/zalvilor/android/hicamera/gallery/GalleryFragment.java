/*
 * Shows one FolderInfo's photos in a three-column grid, or a notice when there is no folder or it
 * has no photos. The owning GalleryActivity pushes data in through setFolderInfo and setPhotos,
 * before or after the views exist. initData builds the adapter from whatever was set by then.
 * refreshView picks grid or notice on creation, on each resume and when a folder arrives while the
 * fragment is resumed. Touches on the grid are swallowed while the activity's isLoading is true.
 */
package com.zalvilor.android.hicamera.gallery;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalvilor.android.gallery.FolderInfo;
import com.zalvilor.android.gallery.PhotoInfo;
import com.zalvilor.android.hicamera.R;
import com.zalvilor.android.ui.base.BaseFragment;
import com.ralsadex.framework.log.DebugLog;

import java.util.List;

public class GalleryFragment extends BaseFragment {
    private static final String FOLDER_INFO_KEY = "floder_info";

    private GalleryActivity activity = null;
    private RecyclerView photoList = null;
    private PhotoAdapter adapter = null;
    private FolderInfo folderInfo = null;
    private TextView emptyNotice = null;
    private List<PhotoInfo> photos = null;

    public static GalleryFragment newInstance(FolderInfo folderInfo) {
        GalleryFragment instance = new GalleryFragment();
        instance.setFolderInfo(folderInfo);
        return instance;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflateRootView(inflater, R.layout.fragment_gallery);
    }

    @Override
    protected void initViews() {
        super.initViews();
        photoList = (RecyclerView) rootView.findViewById(R.id.lv_photos);
        emptyNotice = (TextView) rootView.findViewById(R.id.tv_notice);
    }

    public void setFolderInfo(FolderInfo folderInfo) {
        this.folderInfo = folderInfo;
        // Before initData the adapter is null, so the folder is only stored and initData picks it
        // up.
        if (adapter == null) {
            return;
        }
        // When not resumed, the next onResume refreshes instead.
        if (isResumed()) {
            refreshView();
        }
    }

    public void setPhotos(List<PhotoInfo> photos) {
        this.photos = photos;
        // Before the adapter exists, initData applies the stored list as the selection.
        if (adapter != null) {
            adapter.setSelectedPhotos(photos);
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onResume() {
        super.onResume();
        refreshView();
    }

    private void refreshView() {
        // The no-collection text is set only for a folder that exists with an empty path. A null
        // folder keeps the notice's layout text.
        if (folderInfo == null || folderInfo.photoCount == 0) {
            if (folderInfo != null && TextUtils.isEmpty(folderInfo.path)) {
                emptyNotice.setText(getResources().getString(R.string.gallery_no_collection));
            }
            photoList.setVisibility(View.GONE);
            emptyNotice.setVisibility(View.VISIBLE);
        } else {
            photoList.setVisibility(View.VISIBLE);
            emptyNotice.setVisibility(View.GONE);
            adapter.setPhotos(folderInfo.photos);
        }
    }

    @Override
    protected void initData() {
        super.initData();
        // The host must be a GalleryActivity, because the touch listener reads its isLoading.
        activity = (GalleryActivity) context;
        photoList.setOnTouchListener(touchListener);
        if (folderInfo != null) {
            adapter = new PhotoAdapter(context, folderInfo.photos);
        } else {
            adapter = new PhotoAdapter(context, null);
        }
        adapter.setSelectedPhotos(photos);
        GridLayoutManager manager = new GridLayoutManager(context, 3, GridLayoutManager.VERTICAL, false);
        // A failure here is only logged in debug builds, and the grid then falls back to one
        // column per item.
        try {
            manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Position 0 spans the full row. Adapter position p shows photos[p], and an
                    // item whose photos entry is a DayPhotoInfo also spans all 3 columns.
                    if (position == 0) {
                        return 3;
                    } else if (folderInfo != null && folderInfo.photos != null && position < folderInfo.photos.size()
                            && folderInfo.photos.get(position) instanceof com.zalvilor.android.gallery.DayPhotoInfo) {
                        return 3;
                    } else {
                        return 1;
                    }
                }
            });
        } catch (Throwable throwable) {
            if (DebugLog.isDebug()) {
                DebugLog.logException(throwable);
            }
        }
        photoList.setLayoutManager(manager);
        photoList.setAdapter(adapter);
        refreshView();
    }

    View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returning true consumes the touch, so the grid neither scrolls nor reacts while the
            // activity is loading.
            if (activity.isLoading) {
                return true;
            }
            return false;
        }
    };
}

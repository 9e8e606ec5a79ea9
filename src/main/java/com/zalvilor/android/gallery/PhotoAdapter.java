/*
 * Shows photos as square thumbnails a third of the screen wide, with overlays marking selected
 * photos and photos in a collected list. Taps go through PhotoViewHolder.onClick: when selectMode
 * is false a tap toggles the photo in selectedPhotos and redraws that row, and in either mode the
 * listener then gets the position. selectAll, deselectAll and deleteSelected work on
 * selectedPhotos; the delete methods remove the file from disk, broadcast a media scan for its
 * path and drop the entry from photos. Matching everywhere goes through PhotoInfo.equals, which
 * compares paths ignoring case.
 */
package com.zalvilor.android.gallery;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zalvilor.android.cameralib.utils.CameraUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhotoAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<PhotoInfo> photos = new ArrayList<>();
    private List<PhotoInfo> selectedPhotos = new ArrayList<>();
    /**
     * true hides every selection overlay and makes taps leave the selection alone; false is the
     * mode in which taps select.
     */
    private boolean selectMode = true;    // 默认是相册模式
    private PhotoActionListener listener;
    private int thumbnailSize;
    /**
     * Null until setCollectedPhotos is called; while null no row shows the collected icon.
     */
    private ArrayList<PhotoInfo> collectedPhotos;

    public PhotoAdapter(PhotoActionListener listener, Context context) {
        this.listener = listener;
        this.context = context;
        // Integer division of the screen width: 1080 px gives 360 px per side, and 1081 px also
        // gives 360.
        this.thumbnailSize = CameraUtils.getScreenSize(this.context).x / 3;
    }

    public PhotoViewHolder createPhotoViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_photo, parent, false);
        // 此处设置图宽度
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Forces each row into a thumbnailSize square, overriding the sizes from the layout file.
        params.height = thumbnailSize;
        params.width = thumbnailSize;
        view.setLayoutParams(params);
        return new PhotoViewHolder(view);
    }

    public void bindPhotoViewHolder(PhotoViewHolder holder, int position) {
        PhotoInfo photo = photos.get(position);
        if(null == photo) return;

        // Overlays show only when selectMode is false and the photo is in selectedPhotos; both
        // branches set visibility because recycled rows keep whatever the previous photo left.
        if(!selectMode) {
            if (selectedPhotos.contains(photo)) {
                holder.selectBg.setVisibility(View.VISIBLE);
                holder.selectIcon.setVisibility(View.VISIBLE);
            } else {
                holder.selectBg.setVisibility(View.GONE);
                holder.selectIcon.setVisibility(View.GONE);
            }
        } else {
            holder.selectBg.setVisibility(View.GONE);
            holder.selectIcon.setVisibility(View.GONE);
        }

        loadThumbnail(photo.path, holder.photoView);
        if (collectedPhotos != null) {
            if (collectedPhotos.contains(photo)) {
                holder.collectedIcon.setVisibility(View.VISIBLE);
                holder.collectedIcon.setImageResource(R.drawable.icon_item_collected);
            } else {
                holder.collectedIcon.setVisibility(View.GONE);
            }
        } else {
            holder.collectedIcon.setVisibility(View.GONE);
        }
    }

    private void loadThumbnail(String path, ImageView view) {
        Glide.with(context)
                .load("file://" + path)
                .override(thumbnailSize, thumbnailSize)
                .centerCrop()
                .dontAnimate()
                .into(view);
    }

    @Override
    public int getItemCount() {
        return photos.size();
    }

    public int getSelectedCount() {
        return selectedPhotos.size();
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
        // Switching to true clears the selection and redraws; switching to false does not notify,
        // so visible rows keep their overlays until rebound.
        if (this.selectMode) {
            selectedPhotos.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * Empties both lists without notifying the RecyclerView, so the caller has to trigger a
     * refresh.
     */
    public void clear() {
        selectedPhotos.clear();
        photos.clear();
    }

    public void selectAll() {
        selectedPhotos.clear();
        for (PhotoInfo photo : photos) {
            selectedPhotos.add(photo);
        }
        notifyDataSetChanged();
    }

    public void deselectAll() {
        selectedPhotos.clear();
        notifyDataSetChanged();
    }

    public void deleteSelected() {
        if (selectedPhotos.size() > 0){
            // Loops over selectedPhotos while removing from photos, a different list, so the
            // iteration is not disturbed.
            for (PhotoInfo photo : selectedPhotos) {
                if (photos.contains(photo)) {
                    File file = new File(photo.path);
                    if (file.exists()) {
                        file.delete();
                        // Broadcasting a scan for the deleted path lets the media store update its
                        // record for that file.
                        notifyMediaScanner(photo.path);
                    }

                    // remove uses equals, so it drops the first entry whose path matches ignoring
                    // case.
                    photos.remove(photo);
                }
            }
            selectedPhotos.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * Does the same as one step of deleteSelected, but leaves selectedPhotos as is and does not
     * notify the adapter.
     */
    public void deletePhoto(PhotoInfo photo) {
        if (photos.contains(photo)) {
            File file = new File(photo.path);
            if (file.exists()) {
                file.delete();
                notifyMediaScanner(photo.path);
            }

            photos.remove(photo);
        }
    }

    private void notifyMediaScanner(String path) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(new File(path)));
        context.sendBroadcast(intent);
    }

    public void setPhotos(List<PhotoInfo> photos) {

        if(this.photos == null || selectedPhotos == null) return;
        selectedPhotos.clear();
        // A null or empty argument resets to a new empty list rather than keeping the old one,
        // unlike FolderAdapter.setFolders.
        if (photos != null && photos.size() > 0) {
            // Keeps the caller's list reference, so deletes made here also change the caller's
            // list.
            this.photos = photos;
        } else {
            this.photos = new ArrayList<PhotoInfo>();
        }
        notifyDataSetChanged();
    }

    public void clearPhotos() {
        this.photos = new ArrayList<PhotoInfo>();
        notifyDataSetChanged();
    }

    public List<PhotoInfo> getPhotos() {
        // Returns the live list, not a copy; changes the caller makes skip notification.
        return photos;
    }

    public PhotoInfo getPhoto(int position) {
        return photos.get(position);
    }

    public void setCollectedPhotos(ArrayList<PhotoInfo> collVal) {
        // Keeps the caller's reference; membership is checked with contains, so by path ignoring
        // case.
        this.collectedPhotos = collVal;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindPhotoViewHolder((PhotoViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createPhotoViewHolder(parent, viewType);
    }

    /**
    * @description PhotoAdapter listener
    */
    public interface PhotoActionListener {
        void onSelectModeChanged(boolean selected);
        void onItemClick(View view, int position);
    }

    /** 照片视图持有者 */
    class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        ImageView photoView;
        ImageView selectIcon;
        ImageView selectBg;
        ImageView collectedIcon;

        public PhotoViewHolder(View view) {
            super(view);
            photoView = (ImageView)view.findViewById(R.id.iv_photo);
            selectIcon = (ImageView)view.findViewById(R.id.iv_select);
            selectBg = (ImageView)view.findViewById(R.id.iv_selectBg);
            collectedIcon = (ImageView) view.findViewById(R.id.iv_collected);
            view.setOnClickListener(this);

        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            // -1 is NO_POSITION, given while the row is being removed or a data change is pending
            // layout.
            if(-1 == position) return;
            if(!selectMode) {
                PhotoInfo photo = getPhoto(position);
                if(selectedPhotos.contains(photo)) {
                    selectedPhotos.remove(photo);
                } else {
                    selectedPhotos.add(photo);
                }
                // Only this row is redrawn, since only its overlay changed.
                notifyItemChanged(position);
            }
            if(null == listener) return;
            // The listener runs after the toggle, so getSelectedCount already counts this tap.
            listener.onItemClick(view, position);
        }

        @Override
        public boolean onLongClick(View view) {
            return true;
        }
    }
}

/*
 * Lists a folder's entries in a grid, with DayPhotoInfo entries as date header rows and other
 * entries as square thumbnails. getItemViewType picks the row kind for each position,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder fills it. selectedPhotos
 * is a private copy of the owner's selection, and photos in it show a marker icon. Tapping a
 * thumbnail opens AlbumPicActivity, passing the tapped entry and a copy of the whole list through
 * IntentObjectStore.
 */
package com.zalvilor.android.hicamera.gallery;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zalvilor.android.gallery.DayPhotoInfo;
import com.zalvilor.android.gallery.PhotoInfo;
import com.zalvilor.android.cameralib.utils.CameraUtils;
import com.zalvilor.android.hicamera.R;
import com.zalvilor.android.hicamera.gallery.album.AlbumPicActivity;
import com.ralsadex.framework.log.DebugLog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class PhotoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int VIEW_TYPE_DATE = 1;
    private static final int VIEW_TYPE_PHOTO = 2;
    /**
     * 适配器的上下文实例
     */
    private Context context;
    /**
     * 填充视图
     */
    private LayoutInflater inflater;

    /**
     * Header and photo entries are kept in display order, so an adapter position indexes this list
     * directly.
     */
    List<PhotoInfo> photos = null;
    List<PhotoInfo> selectedPhotos = null;

    private int thumbSize = 0;

    public PhotoAdapter(Context context, List<PhotoInfo> photos) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.photos = photos;
        // Thumbnails are a third of the screen width, matching the three-column grid set by the
        // owner.
        thumbSize = CameraUtils.getScreenSize(context).x / 3;
        selectedPhotos = new ArrayList<>();
    }

    public void setPhotos(List<PhotoInfo> photos) {
        this.photos = photos;
        notifyDataSetChanged();
    }

    public void setSelectedPhotos(List<PhotoInfo> photos) {
        // The entries are copied into the adapter's own list, so later edits to the caller's list
        // are not seen. null clears the selection, and nothing is redrawn until the next bind.
        this.selectedPhotos.clear();
        if (photos != null) {
            this.selectedPhotos.addAll(photos);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_DATE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_group_gallery, parent, false);
            return new DateViewHolder(view);
        } else if (viewType == VIEW_TYPE_PHOTO) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_photo, parent, false);
            PhotoViewHolder holder = new PhotoViewHolder(view, new OnPhotoActionListener() {
                @Override
                public void onItemClick(int position) {
                    try {
                        Intent intent = new Intent(context, AlbumPicActivity.class);
                        // The position still counts header rows, so it indexes the same list that
                        // is handed to the viewer.
                        IntentObjectStore.getInstance().putObject(
                                "CurrentPage", photos.get(position),
                                intent);
                        // A copy: the viewer strips the day headers from its list and deletes from it.
                        IntentObjectStore.getInstance().putObject("files",
                                new ArrayList<>(photos), intent);
                        context.startActivity(intent);
                    } catch (Exception e) {
                        if (DebugLog.isDebug()) {
                            DebugLog.logException(e);
                        }
                    }
                }

                @Override
                public void onItemLongClick(int position) {

                }
            });
            // Only photo tiles are forced square to thumbSize; date rows keep their inflated size.
            ViewGroup.LayoutParams mParams = view.getLayoutParams();
            mParams.height = thumbSize;
            mParams.width = thumbSize;
            view.setLayoutParams(mParams);
            return holder;
        }
        // This is not reached, because getItemViewType only returns the two types handled above.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PhotoInfo info = photos.get(position);
        // Null entries are skipped without binding.
        if (info == null) {
            return;
        }
        if (holder instanceof DateViewHolder) {
            bindDateHolder(info, (DateViewHolder) holder);
        } else {
            bindPhotoHolder(info, (PhotoViewHolder) holder);
        }
    }

    private void bindDateHolder(PhotoInfo info, DateViewHolder holder) {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so 1 is added; the comparison therefore treats info.month
        // as counting from 1.
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        if ((info.year == year) && (month == info.month) && (info.day == day)) {
            holder.dateView.setText(context.getResources().getString(R.string.today));
        } else {
            // Other days print as year-month-day without zero padding, so month 3 prints as "3",
            // not "03".
            holder.dateView.setText(info.year + "-" + info.month + "-" + info.day);
        }
    }

    private void loadThumbnail(String path, ImageView view) {
        Glide.with(context).load("file://" + path).override(thumbSize, thumbSize).centerCrop().dontAnimate().into(view);
    }

    private void bindPhotoHolder(PhotoInfo info, PhotoViewHolder holder) {
        loadThumbnail(info.path, holder.photoView);
        // contains uses PhotoInfo.equals, so the mark shows only when a selected entry equals this
        // list entry.
        if (selectedPhotos.contains(info)) {
            holder.collectedView.setVisibility(View.VISIBLE);
        } else {
            holder.collectedView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return photos == null ? 0 : photos.size();
    }

    @Override
    public int getItemViewType(int position) {
        // DayPhotoInfo entries become date rows; everything else, including null, becomes a photo
        // row.
        if (photos.get(position) instanceof DayPhotoInfo) {
            return VIEW_TYPE_DATE;
        }
        return VIEW_TYPE_PHOTO;
    }

    class DateViewHolder extends RecyclerView.ViewHolder {
        TextView dateView;

        public DateViewHolder(View itemView) {
            super(itemView);
            dateView = (TextView) itemView.findViewById(R.id.tv_date);
        }
    }

    class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        ImageView photoView;
        ImageView collectedView;
        OnPhotoActionListener listener = null;

        public PhotoViewHolder(View itemView, OnPhotoActionListener listener) {
            super(itemView);
            photoView = (ImageView) itemView.findViewById(R.id.iv_photo);
            collectedView = (ImageView) itemView.findViewById(R.id.iv_collected);
            this.listener = listener;
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);

        }

        @Override
        public void onClick(View v) {
            int pos = getAdapterPosition();
            // -1 means the holder has no current adapter position, so the click is dropped.
            if (listener != null && -1 != pos) {
                listener.onItemClick(getAdapterPosition());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (listener != null) {
                int pos = getAdapterPosition();
                if (pos != -1) {
                    listener.onItemLongClick(pos);
                }
            }
            // Returning false leaves the long press unconsumed, so Android also delivers the
            // normal click when the finger lifts.
            return false;
        }
    }

    /**
     * Photo holders report taps through this package-private callback, with positions that index
     * photos.
     */
    interface OnPhotoActionListener {
        void onItemClick(int position);

        void onItemLongClick(int position);
    }
}

/*
 * Shows the photo folders as a grid of fixed-size tiles, each with a name label and a cover image.
 * The owner passes in the folder list and a click listener, and setFolders swaps the list and
 * redraws. RecyclerView's onCreateViewHolder and onBindViewHolder hand off to
 * createFolderViewHolder and bindFolderHolder. A tile click is mapped back to the FolderInfo at
 * the holder's current position and handed to the listener.
 */
package com.zalvilor.android.hicamera.gallery;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zalvilor.android.gallery.FolderInfo;
import com.zalvilor.android.gallery.PhotoInfo;
import com.zalvilor.android.cameralib.utils.CameraUtils;
import com.zalvilor.android.hicamera.R;

import java.util.List;

public class FolderAdapter extends RecyclerView.Adapter {
    private List<FolderInfo> folders = null;
    private Context context = null;
    private int thumbSize;
    private OnFolderClickListener listener = null;

    public FolderAdapter(Context context, List<FolderInfo> folders, OnFolderClickListener listener) {
        this.context = context;
        this.folders = folders;
        // Each tile is a third of the screen width, which matches a three-column grid; a 1080 px
        // wide screen gives 360 px tiles.
        thumbSize = CameraUtils.getScreenSize(context).x / 3;
        this.listener = listener;
    }

    public void setFolders(List<FolderInfo> folders) {
        this.folders = folders;
        notifyDataSetChanged();
    }

    public FolderViewHolder createFolderViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_gallerys, parent, false);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Extra height leaves room for the folder name below the cover
        params.height = thumbSize + CameraUtils.dpToPx(context, 40.0F);
        params.width = thumbSize;
        view.setLayoutParams(params);
        return new FolderViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return this.folders == null ? 0 : this.folders.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindFolderHolder((FolderViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createFolderViewHolder(parent, viewType);
    }

    class FolderViewHolder extends RecyclerView.ViewHolder {
        ImageView coverView;
        TextView nameView;

        public FolderViewHolder(View itemView) {
            super(itemView);
            coverView = (ImageView) itemView.findViewById(R.id.iv_photo);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        int position = getAdapterPosition();
                        // -1 means the holder is no longer tied to an adapter position, for
                        // example while it is being removed, and folders.get(-1) would throw.
                        if (position != -1) {
                            listener.onFolderClick(folders.get(position));
                        }
                    }
                }
            });
        }
    }

    private void loadCover(String path, ImageView view) {
        Glide.with(context).load("file://" + path).override(thumbSize, thumbSize).centerCrop().dontAnimate().into(view);
    }

    public void bindFolderHolder(FolderViewHolder holder, int position) {
        FolderInfo folder = folders.get(position);
        // The label is the name followed by the count in parentheses, for example "Camera(12)".
        holder.nameView.setText(folder.name + "(" + folder.photoCount + ")");
        PhotoInfo coverPhoto = null;
        // The cover is the entry at index 1, so a folder whose photo list has fewer than two
        // entries gets no cover loaded.
        if (folder.photos != null && folder.photos.size() > 1) {
            coverPhoto = folder.photos.get(1);
        }
        if (coverPhoto != null) {
            loadCover(coverPhoto.path, holder.coverView);
        }
    }

    /**
     * This is the callback the adapter calls with the tapped folder; because it is
     * package-private, only classes in this package can implement it.
     */
    interface OnFolderClickListener {
        void onFolderClick(FolderInfo folder);
    }
}

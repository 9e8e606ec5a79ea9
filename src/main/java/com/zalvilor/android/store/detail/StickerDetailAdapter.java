/*
 * Shows a list of sticker materials as icons in a RecyclerView, each item inflated from the layout
 * passed in and its icon loaded from the material's iconUrl by Glide. The adapter keeps its own
 * list, which setData replaces. A tap on an item reports that item's current adapter position to
 * the preview listener, if one is set.
 */
package com.zalvilor.android.store.detail;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zalvilor.android.hicamera.R;
import com.zalvilor.android.hicamera.camera.mask.data.model.Material;

import java.util.ArrayList;
import java.util.List;

/** The pack's stickers as a grid of icons; a tap asks for the preview of that sticker. */
public class StickerDetailAdapter extends RecyclerView.Adapter<StickerDetailAdapter.Holder> {
    private final Context context;
    /**
     * The adapter's own list: later changes to the caller's list don't reach the grid until
     * setData is called.
     */
    private final List<Material> materials = new ArrayList<>();
    private final int itemLayout;
    private OnPreviewListener onPreviewListener;

    public interface OnPreviewListener {
        void showPreview(int index);
    }

    public StickerDetailAdapter(Context context, List<Material> materials, int itemLayout) {
        this.context = context;
        this.itemLayout = itemLayout;
        // A null list leaves the grid empty.
        if (materials != null) {
            this.materials.addAll(materials);
        }
    }

    public void setOnPreviewListener(OnPreviewListener onPreviewListener) {
        this.onPreviewListener = onPreviewListener;
    }

    public void setData(List<Material> data) {
        materials.clear();
        materials.addAll(data);
        // Redraws every item, since the whole list may differ.
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(itemLayout, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        Glide.with(context).load(materials.get(position).iconUrl).into(holder.icon);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onPreviewListener != null) {
                    // The position is read at tap time rather than captured from the bind, because
                    // a holder is reused for other items after it is bound.
                    onPreviewListener.showPreview(holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return materials.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView icon;

        Holder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_sticker);
        }
    }
}

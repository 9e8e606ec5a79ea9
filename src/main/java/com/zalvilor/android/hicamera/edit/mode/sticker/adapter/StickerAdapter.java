/*
 * Supplies grid cells for the one sticker category picked by type. Types 1 to 5 list the asset
 * names "1" to N from fixed counts and load them from the matching asset folder through
 * CameraUtils. Type 0 lists absolute paths of numbered png files found on disk and loads them with
 * Glide. A tap hands the item string and the type to the registered listener. release clears
 * Glide's memory cache and the list, and drops the fragment.
 */
package com.zalvilor.android.hicamera.edit.mode.sticker.adapter;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zalvilor.android.cameralib.utils.CameraUtils;
import com.zalvilor.android.hicamera.R;

import java.io.File;
import java.util.ArrayList;

public class StickerAdapter extends RecyclerView.Adapter {
    /**
     * Each count must match the number of assets in its folder, since names run "1" to the count.
     * EMOJI_COUNT of 118 gives "1" to "118".
     */
    private static final int EMOJI_COUNT = 118;
    private static final int MSG_COUNT = 21;
    private static final int FACE_COUNT = 69;
    private static final int SUMMER_COUNT = 14;
    private static final int ICE_COUNT = 18;         
    
    private ArrayList<String> items = new ArrayList<>();
    private int type;

    private Fragment fragment;
    private OnItemClickListener listener;

    public StickerAdapter(String dir, int type, Fragment fragment) {
        this.type = type;
        this.fragment = fragment;
        // An unknown type leaves the list empty, so the grid shows nothing.
        switch (type) {
            case 1:
                for (int i = 0; i < EMOJI_COUNT; ++i) {
                    items.add(String.valueOf(i + 1));
                }
                break;
            case 2:
                for (int i = 0; i < MSG_COUNT; ++i) {
                    items.add(String.valueOf(i + 1));
                }
                break;
            case 3:
                for (int i = 0; i < FACE_COUNT; ++i) {
                    items.add(String.valueOf(i + 1));
                }
                break;
            case 0:
                // numbered png files in dir, up to the first missing one
                String prefix = dir + "alice";
                for (int i = 1; ; ++i) {
                    File file = new File(prefix + i + ".png");
                    if (file.exists()) {
                        items.add(file.getAbsolutePath());
                    } else {
                        break;
                    }
                }
                break;
            case 4:
                for (int i = 0; i < SUMMER_COUNT; ++i) {
                    items.add(String.valueOf(i + 1));
                }
                break;
            case 5:
                for (int i = 0; i < ICE_COUNT; ++i) {
                    items.add(String.valueOf(i + 1));
                }
                break;
        }
    }

    @Override
    public StickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_sticker_material, parent, false);
        return new StickerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        StickerViewHolder stickHolder = (StickerViewHolder) holder;
        // -1 is RecyclerView's no-position value, and such a bind is skipped.
        if (position == -1) {
            return;
        }
        String assetName = null;
        switch (type) {
            case 0:
                // Type 0 items are file paths, so Glide loads them from disk and shows the
                // placeholder until the image is decoded.
                Glide.with(fragment).load(new File(items.get(position))).placeholder(R.drawable.icon_alice).into(stickHolder.image);
                break;
            case 1:
                assetName = "emoji/";
                CameraUtils.loadAssetIntoView(fragment.getActivity(), assetName,
                        items.get(position), stickHolder.image, "");
                break;
            case 2:
                assetName = "msg/";
                CameraUtils.loadAssetIntoView(fragment.getActivity(), assetName,
                        items.get(position), stickHolder.image, "");
                break;
            case 3:
                assetName = "face/";
                CameraUtils.loadAssetIntoView(fragment.getActivity(), assetName,
                        items.get(position), stickHolder.image, "");
                break;
            case 4:
                assetName = "summer/";
                CameraUtils.loadAssetIntoView(fragment.getActivity(), assetName,
                        items.get(position), stickHolder.image, "");
                break;
            case 5:
                assetName = "ice/";
                CameraUtils.loadAssetIntoView(fragment.getActivity(), assetName,
                        items.get(position), stickHolder.image, "");
                break;
            default:break;
        }

        // The listener captures position at bind time and is replaced on every bind. listener is
        // read at click time, so setting it after binding still works.
        stickHolder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(items.get(position), type);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class StickerViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;

        public StickerViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.iv_emoji);
        }
    }

    /**
     * Call this only when the adapter is done: fragment becomes null, and a later bind or another
     * release would need it.
     */
    public void release() {
        Glide.get(fragment.getContext()).clearMemory();
        items.clear();
        fragment = null;
        System.gc();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        /**
         * For types 1 to 5, path is the asset number string; for type 0, it is the absolute file
         * path.
         */
        void onItemClick(String path, int type);
    }
}

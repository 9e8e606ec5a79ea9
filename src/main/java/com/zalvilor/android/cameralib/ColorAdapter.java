/*
 * Shows an array of colors as RecyclerView items, each an image view filled with its color, and
 * reports taps by position to an OnColorClickListener. The value -1 is drawn 30 dp square with its
 * background view shown; every other color is 32 dp square with that view hidden. The adapter
 * keeps no selection of its own and rebinds all items after each tap.
 */
package com.zalvilor.android.cameralib;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zalvilor.android.cameralib.utils.CameraUtils;

/**
 * 背景颜色选择适配器
 *
 */
public class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.ColorViewHolder> {

    /**
     * 颜色定义
     */
    private int[] colors = null;

    /**
     * 工具
     */
    private LayoutInflater inflater = null;

    private Context context = null;

    /**
     * 回调
     */
    private OnColorClickListener listener;

    /**
     * Static, so every instance sees the value set by the most recent constructor.
     */
    private static int itemSize;


    public ColorAdapter(Context context, int[] colors) {
        this.context = context;
        this.colors = colors;
        itemSize = CameraUtils.dpToPx(context, 24);
        inflater = LayoutInflater.from(context);
    }

    /**
     * 创建颜色ViewHolder
     */
    @Override
    public ColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the root layout parameters from item_color are not
        // applied.
        View view = inflater.inflate(R.layout.item_color, null);
        ColorViewHolder holder = new ColorViewHolder(view);
        holder.colorView = (ImageView)view.findViewById(R.id.iv_color);
        holder.colorFrame = (FrameLayout)view.findViewById(R.id.fl_color);
        holder.background= view.findViewById(R.id.ll_bg);
        return holder;
    }

    @Override
    public void onBindViewHolder(ColorViewHolder holder, final int position) {
        final int i = position;
        int color = colors[i];
        // Reset on every bind because holders are recycled; only the white item turns the view
        // back on.
        holder.background.setVisibility(View.GONE);

        int whiteSize = CameraUtils.dpToPx(context, 30);
        int commonSize = CameraUtils.dpToPx(context, 32);

        // The cast requires the image view's parent in item_color to be a FrameLayout.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)holder.colorView.getLayoutParams();
        // -1 即白色
        if( colors[position] == -1 ) {
            holder.background.setVisibility(View.VISIBLE);
            params.width = whiteSize;
            params.height = whiteSize;
        } else {
            params.width = commonSize;
            params.height = commonSize;
        }
        holder.colorView.setLayoutParams(params);
        // Clears any bitmap so that only the background color shows.
        holder.colorView.setImageBitmap(null);
        holder.colorView.setBackgroundColor(color);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Called without a null check, so setOnColorClickListener must run before any item
                // can be tapped.
                listener.onColorSelected(position);
                notifyDataSetChanged();
            }
        });
    }

    /**
     * 设置颜色选择监听
     */
    public void setOnColorClickListener(OnColorClickListener listener) {
        this.listener = listener;
    }

    /**
     * Both fields are used when holders are created and bound, so call this only when the list
     * will not be laid out again.
     */
    public void releaseResources() {
        inflater = null;
        context = null;
    }

    @Override
    public int getItemCount() {
        // A null color array shows as an empty list.
        return colors == null ? 0 : colors.length;
    }

    /**
     * 颜色选择事件的ViewHolder
     */
    public static class ColorViewHolder extends RecyclerView.ViewHolder {

        FrameLayout colorFrame;
        ImageView colorView;
        View background;

        ColorViewHolder(View itemView) {
            super(itemView);

        }
    }

    /**
     * 颜色回调监听
     */
    public interface OnColorClickListener {
        void onColorSelected(int position);
    }
}

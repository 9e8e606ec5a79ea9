/*
 * Shows one icon per CollageTemplate and keeps a single selected index, drawn with the template's
 * selectedIconRes while the other items use iconRes. Tapping a different item moves the selection,
 * rebinds the old and new rows, then informs the listener. resetSelection moves the selection to 0
 * or 6 without informing it.
 */
package com.zalvilor.android.cameralib;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * 网格适配器
 *
 */
public class GridTypeAdapter extends RecyclerView.Adapter<GridTypeAdapter.GridTypeViewHolder> {

    /**
     * 网格选择
     */
    private CollageTemplate[] types = null;

    /**
     * 工具
     */
    private LayoutInflater inflater = null;

    /**
     * 当前选择坐标
     */
    private int selectedIndex = 6;

    /**
     * 回调
     */
    private OnTypeClickListener listener;

    /**
     * Starts with index 6 selected, so with fewer than seven templates no item is drawn selected
     * until one is tapped.
     */
    public GridTypeAdapter(Context context, CollageTemplate[] types) {
        this.types = types;
        inflater = LayoutInflater.from(context);
    }

    /**
     * 创建ViewHolder
     */
    @Override
    public GridTypeViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        // Inflated without a parent, so the root layout parameters from grid_type_item are not
        // applied.
        View view = inflater.inflate(R.layout.grid_type_item,null);
        GridTypeViewHolder holder = new GridTypeViewHolder(view);
        holder.icon = (ImageView) view.findViewById(R.id.iv_lattice);
        return holder;
    }

    @Override
    public void onBindViewHolder(GridTypeViewHolder holder, final int i) {
        // Both branches set an icon, so a recycled holder never keeps the other state's image.
        if( selectedIndex == i ) {
            holder.icon.setImageResource(types[i].selectedIconRes);
        } else {
            holder.icon.setImageResource(types[i].iconRes);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the item that is already selected does nothing, and the listener is not
                // called.
                if( selectedIndex == i ) {
                    return;
                }
                int preIndex = selectedIndex;
                selectedIndex = i;
                // Only the old and the new row are rebound, not the whole list.
                notifyItemChanged(preIndex);
                notifyItemChanged(selectedIndex);
                // The listener is optional; the selection still moves when none is set.
                if( listener != null ) {
                    listener.onTypeSelected(i);
                }
            }
        });
    }

    /**
     * 重置当前选中项：小于6时重置为0，否则重置为6
     */
    public void resetSelection() {
        // Every item is rebound afterwards, and no listener is told of the new selection.
        if( selectedIndex < 6 ) {
            selectedIndex = 0;
        } else {
            selectedIndex = 6;
        }
        notifyDataSetChanged();
    }

    /**
     * 设置网格选择监听
     */
    public void setOnTypeClickListener(OnTypeClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // A null template array shows as an empty list.
        return types == null ? 0 : types.length;
    }

    /**
     * 网格选择事件ViewHolder
     */
    public static class GridTypeViewHolder extends RecyclerView.ViewHolder {

        ImageView icon;

        GridTypeViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * 网格选择回调
     */
    public interface OnTypeClickListener {
        void onTypeSelected(int position);
    }
}

/*
 * Backs a RecyclerView of share-target icons from PackeInfoBean items. It uses the item_share
 * layout but fills only the icon. Each bound row passes a tap to the optional ItemClickListener as
 * a position number, leaving the caller to look up the item. The list is stored as given, and a
 * null list becomes an empty one.
 */
package com.zalvilor.android.cameralib;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zalvilor.android.cameralib.utils.CameraUtils;
import com.zalvilor.android.cameralib.utils.PackeInfoBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 分享页面中的适配器
 *
 */

public class ShareTargetAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * Package-visible and stored as given; changes made to it show only after the RecyclerView is
     * notified.
     */
    List<PackeInfoBean> shareItems = null;
    private LayoutInflater inflater = null;
    private Context context = null;
    private ItemClickListener itemClickListener;

    /**
     * 创建适配器对象
     */
    public ShareTargetAdapter(Activity context, List<PackeInfoBean> list) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        if (list != null) {
            shareItems = list;
        } else {
            shareItems = new ArrayList<PackeInfoBean>();
        }
    }

    /**
     * 添加单击事件监听器
     */
    public void setItemClickListener(ItemClickListener itemClickListener) {
        // The click handler reads this field at click time, so setting or replacing it also
        // applies to rows already bound; while it is null, taps are ignored.
        this.itemClickListener = itemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ShareViewHolder) holder, position);
    }

    public ShareViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_share, null);
        ShareViewHolder holder = new ShareViewHolder(view);
        holder.iconView = (ImageView) view.findViewById(R.id.iv_icon);
        return holder;
    }

    /**
     * A static nested class, so it holds no reference to the adapter; only the icon view is looked
     * up.
     */
    public static class ShareViewHolder extends RecyclerView.ViewHolder {
        ImageView iconView;

        ShareViewHolder(View view) {
            super(view);
        }
    }

    public void bindItem(ShareViewHolder holder, final int position) {
        // As in ShareListAdapter: the installed app's icon for a package, else the icon resource.
        PackeInfoBean shareItem = shareItems.get(position);
        // An item with a non-empty packageName shows the installed app's icon; any other item
        // shows its icon resource.
        if (!TextUtils.isEmpty(shareItem.packageName)) {
            holder.iconView.setImageDrawable(CameraUtils.getAppIcon(context, shareItem.packageName));
        } else {
            holder.iconView.setImageResource(shareItem.iconRes);
        }
        // The click reports the position captured at bind time.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return shareItems == null ? 0 : shareItems.size();
    }

    /**
     * Implemented by the caller to act on a tapped share target; it receives only the row number.
     */
    public interface ItemClickListener {
        void onItemClick(int position);
    }


}

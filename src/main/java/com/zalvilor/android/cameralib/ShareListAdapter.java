/*
 * Backs a ListView-style list of share targets, each row showing an icon and a label. Rows come
 * from a PackeInfoBean list that is stored as given; a null list is replaced by an empty one.
 * getView reuses any row view passed back in and keeps that row's child views in a holder stored
 * as its tag, so the lookups run once per inflated row.
 */
package com.zalvilor.android.cameralib;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvilor.android.cameralib.utils.CameraUtils;
import com.zalvilor.android.cameralib.utils.PackeInfoBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 显示分享列表的适配器
 *
 */
public class ShareListAdapter extends BaseAdapter {


    List<PackeInfoBean> shareItems = null;
    private LayoutInflater inflater = null;
    private Context context = null;

    /**
     * 创建适配器对象
     */
    public ShareListAdapter(Activity context, List<PackeInfoBean> list) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        if (list != null) {
            shareItems = list;
        } else {
            shareItems = new ArrayList<PackeInfoBean>();
        }
    }

    @Override
    public int getCount() {
        return shareItems.size();
    }

    @Override
    public Object getItem(int position) {
        return getShareItem(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they do not follow an item if the list changes.
        return position;
    }

    public PackeInfoBean getShareItem(int position) {
        return shareItems.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder holder = null;
        if (convertView == null) {
            // A new row is inflated and its child views are looked up once, then saved in the tag
            // for reuse.
            holder = new ItemViewHolder();
            convertView = inflater.inflate(R.layout.item_share, null);
            holder.iconView = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(holder);
        } else {
            // A recycled row already carries its holder in the tag, so no lookups are needed.
            holder = (ItemViewHolder) convertView.getTag();
        }
        PackeInfoBean shareItem = getShareItem(position);
        // The drawable from getAppIcon is shown when packageName is non-empty. Otherwise the
        // resource id in iconRes is shown.
        Drawable dra = CameraUtils.getAppIcon(context, shareItem.packageName);
        if (!TextUtils.isEmpty(shareItem.packageName)) {
            holder.iconView.setImageDrawable(dra);
        } else {
            holder.iconView.setImageResource(shareItem.iconRes);
        }
        // The label is set on every bind because the row may have shown another item before.
        holder.nameView.setText(shareItem.label);
        return convertView;
    }

    /**
     * Holds the child views of one inflated row; it is stored as that row's tag.
     */
    private class ItemViewHolder {
        ImageView iconView;
        TextView nameView;
    }
}

/*
 * Supplies grid cells for a sticker list, each showing an asset image loaded from the bean's
 * folder and file name and, in delete mode, a delete button. The list is set by reference from
 * outside, so removals made here also change the caller's list. When the current type is "recent",
 * cell 0 is a placeholder that shows a delete-mode toggle icon instead of an image. The caller
 * must call notifyDataSetChanged after changing the list, the type or the mode.
 */
package com.zalvilor.android.hicamera.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zalvilor.android.hicamera.R;
import com.zalvilor.android.hicamera.bean.StickerBean;
import com.zalvilor.android.hicamera.db.camera.StickerDao;
import com.zalvilor.android.hicamera.util.AssetUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 贴纸Adapter
 */
public class StickerAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;

    private String currentType;
    /**
     * When true, every cell except the recent placeholder shows its delete button.
     */
    private boolean deleteMode;
    private List<StickerBean> stickers = new ArrayList<>();

    class ViewHolder {
        ImageView icon;
        ImageView deleteButton;

        public ViewHolder() {

        }
    }

    public StickerAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return stickers.size();
    }

    @Override
    public Object getItem(int position) {
        return stickers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a new cell is inflated and gets its two image views cached; a recycled cell reuses
        // the holder stored in its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_sticker_lyt, parent, false);
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.deleteButton = (ImageView) convertView.findViewById(R.id.iv_delete);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final StickerBean bean = (StickerBean) getItem(position);
        if (deleteMode) {
            holder.deleteButton.setVisibility(View.VISIBLE);

            // Deletes the bean from both the in-memory list and the database. If one item is left
            // it is the recent placeholder, so the list is emptied rather than leaving a lone
            // toggle cell.
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    stickers.remove(bean);
                    StickerDao.delete(context,bean);
                    if (stickers.size() == 1) {
                        stickers.clear();
                    }
                    notifyDataSetChanged();
                }
            });
        } else {
            holder.deleteButton.setVisibility(View.GONE);
        }

        //最近使用的第0项显示删除模式切换按钮
        if (!TextUtils.isEmpty(currentType) && currentType.equals("recent") && position == 0) {
            if (deleteMode) {
                holder.icon.setImageResource(R.drawable.camera_cancel_delete);
            } else {
                holder.icon.setImageResource(R.drawable.camera_icon_delete);
            }
            holder.deleteButton.setVisibility(View.GONE);
        } else {
            AssetUtil.loadAssetImage(context, bean.parentFile, bean.fileName, holder.icon, "");
        }
        return convertView;
    }

    /**
     * Stores the given reference, not a copy. Pass a non-null list, since getCount reads its size.
     */
    public void setStickers(List<StickerBean> stickers) {
        this.stickers = stickers;
    }

    public void setCurrentType(String type) {
        this.currentType = type;
    }

    /**
     * 设置删除模式
     */
    public void setDeleteMode(boolean deleteMode) {
        this.deleteMode = deleteMode;
    }

    public boolean isDeleteMode() {
        return deleteMode;
    }

    public void toggleDeleteMode() {
        deleteMode = !deleteMode;
    }
}

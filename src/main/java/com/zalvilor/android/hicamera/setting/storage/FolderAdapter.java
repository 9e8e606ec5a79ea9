/*
 * Lists folder names for the storage picker, each row with a folder icon and, when selection is
 * shown, a round check that marks the one folder whose full path equals path. The owning activity
 * sets the public path and folder fields and swaps the name list through setItems. getView joins
 * folder with each name to compare against path, and a tap on a check toggles path and redraws.
 * The three icons are decoded on the first row and shared by every row until setItems(null)
 * recycles them.
 */
package com.zalvilor.android.hicamera.setting.storage;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvilor.android.hicamera.R;
import com.zalvilor.android.hicamera.util.CommonUtil;

import java.io.File;
import java.util.ArrayList;

public class FolderAdapter extends BaseAdapter {
    /**
     * Absolute path of the chosen folder without a trailing slash, or an empty string once the
     * chosen row is tapped again; it is compared as text with folder plus slash plus a row name.
     */
    public String path;
    /**
     * Directory whose child names are listed; it must be set before the first getView, which calls
     * getAbsolutePath on it for every row.
     */
    public File folder;
    private ArrayList<String> names;
    private boolean showSelection = true;

    private Bitmap folderBitmap;
    private Bitmap selectedBitmap;
    private Bitmap unselectedBitmap;

    @Override
    public Object getItem(int i) {
        return getName(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public int getCount() {

        return names == null ? 0 : names.size();
    }

    public String getName(int position) {
        return names.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_filelist, parent, false);

            holder = new ViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_item_filename);
            holder.iconView = (ImageView) convertView.findViewById(R.id.iv_folder);
            holder.checkView = (ImageView) convertView.findViewById(R.id.iv_folder_selected);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A null folderBitmap means the icons are not decoded, so after setItems(null) recycles
        // them the next row decodes fresh copies instead of drawing recycled ones.
        if(folderBitmap == null){
            folderBitmap = CommonUtil.decodeRawBitmap(parent.getContext(), R.drawable.icon_folder);
            selectedBitmap = CommonUtil.decodeRawBitmap(parent.getContext(),R.drawable.icon_circle_selected);
            unselectedBitmap = CommonUtil.decodeRawBitmap(parent.getContext(), R.drawable.icon_circle_unselected);
        }

        holder.iconView.setImageBitmap(folderBitmap);

        String fileName = names.get(position);
        String fullpath = this.folder.getAbsolutePath() + "/" + fileName;

        holder.nameView.setText(fileName);

        if (showSelection) {
            holder.checkView.setVisibility(View.VISIBLE);

            if (fullpath.equals(path)) {
                holder.checkView.setImageBitmap(selectedBitmap);
            } else {
                holder.checkView.setImageBitmap(unselectedBitmap);
            }
            // The row name travels in the view tag because convertView is reused for other
            // positions; the listener reads the tag at click time, so a recycled row toggles its
            // current name.
            holder.checkView.setTag(fileName);
            holder.checkView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String path = folder.getAbsolutePath() + "/" + (String) v.getTag();
                    // Tapping the selected row clears path and any other row replaces it, e.g.
                    // path .../DCIM/Camera plus a tap on Camera gives an empty path; the redraw
                    // moves the check mark.
                    if (path.equals(FolderAdapter.this.path)) {
                        FolderAdapter.this.path = "";
                    } else {
                        FolderAdapter.this.path = path;
                    }
                    notifyDataSetChanged();
                }
            });
        } else {
            holder.checkView.setVisibility(View.GONE);
        }
        return convertView;
    }

    public void setItems(ArrayList<String> files) {
        // The list is kept by reference, so later changes to it by the caller show up on the next
        // notifyDataSetChanged.
        this.names = files;
        if(files == null) {
            if (folderBitmap != null && !folderBitmap.isRecycled()) {
                folderBitmap.recycle();
                folderBitmap = null;
            }
            if (selectedBitmap != null && !selectedBitmap.isRecycled()) {
                selectedBitmap.recycle();
                selectedBitmap = null;
            }
            if (unselectedBitmap != null && !unselectedBitmap.isRecycled()) {
                unselectedBitmap.recycle();
                unselectedBitmap = null;
            }
        }
        notifyDataSetChanged();
    }

    public void setShowSelection(boolean show) {
        showSelection = show;
        notifyDataSetChanged();
    }

    static class ViewHolder {
        ImageView iconView;
        TextView nameView;
        ImageView checkView;
    }
}

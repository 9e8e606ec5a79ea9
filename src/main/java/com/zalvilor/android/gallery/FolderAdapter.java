/*
 * Shows a list of FolderInfo entries in a RecyclerView, one text row per folder, and passes row
 * taps on to a FolderClickListener. setFolders sorts the incoming list by name and swaps it in,
 * bindFolderViewHolder writes each row's name, and FolderViewHolder turns a click into an adapter
 * position for the listener. A folder whose path equals the external-storage root is labelled
 * "../" instead of its own name. title and currentPath are only stored here, through their setters
 * or directly, for callers to read.
 */
package com.zalvilor.android.gallery;

import android.app.Activity;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvilor.android.cameralib.utils.CameraUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
* @description Folder Adapter
*/

public class FolderAdapter extends RecyclerView.Adapter {
    /** 根路径 */
    public static final String ROOT_PATH = Environment.getExternalStorageDirectory().getPath();

    /** 返回上一级 */
    public static final String PARENT_PATH = "../";
    /** 文件夹名称比较器 */
    private static Comparator<FolderInfo> NAME_COMPARATOR = new Comparator<FolderInfo>() {
        @Override
        public int compare(FolderInfo o1, FolderInfo o2) {
            return compareNames(o1, o2);
        }

        public int compareNames(FolderInfo f1, FolderInfo f2) {
            // String.compareTo is case-sensitive, so uppercase sorts first: "Zoo" comes before
            // "apple" because 'Z' has a lower code point than 'a'.
            return f1.name.compareTo(f2.name);
        }
    };
    private FolderClickListener listener;
    /** 文件夹列表 */
    private List<FolderInfo> folders = new ArrayList<>();

    /** 标题 */
    public String title = "Alice";
    /** 当前路径 */
    public String currentPath;

    private int thumbnailSize;
    private Activity activity;

    public FolderAdapter(FolderClickListener listener, Activity activity) {
        this.listener = listener;
        this.activity = activity;
        thumbnailSize = CameraUtils.dpToPx(activity, 80.0F);
    }

    public FolderViewHolder createFolderViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is still
        // passed so the layout's params apply.
        View view = LayoutInflater.from(activity).inflate(R.layout.adapter_folder, parent, false);
        return new FolderViewHolder(view);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCurrentPath(String path) {
        this.currentPath = path;
    }

    public void bindFolderViewHolder(FolderViewHolder holder, int position) {
        FolderInfo folder = folders.get(position);
        // Only the row whose path exactly equals ROOT_PATH gets the "../" label; every other row
        // shows its name.
        if (ROOT_PATH.equals(folder.path)) {
            holder.nameView.setText(PARENT_PATH);
        } else {
            holder.nameView.setText(folder.name);
        }
    }

    @Override
    public int getItemCount() {
        return folders == null ? 0 : folders.size();
    }

    public FolderInfo getFolder(int position) {
        // Returns null only when the list is empty; a position past the end of a non-empty list
        // still throws from List.get.
        return (folders != null && folders.size() != 0) ? folders.get(position) : null;
    }

    public void setFolders(List<FolderInfo> folders) {
        // A null or empty argument keeps the current list but still notifies, so the view redraws
        // the old folders.
        if (folders != null && folders.size() > 0) {
            // Sorts the caller's list in place and keeps that same reference, so later changes the
            // caller makes to it show up here.
            Collections.sort(folders, NAME_COMPARATOR);
            this.folders = folders;
        }
        notifyDataSetChanged();
    }

    public int indexOfFolder(String title) {
        int length = folders.size();
        for (int i = 0; i < length; i++) {
            // Matching is exact and case-sensitive, and the first matching row wins.
            if (folders.get(i).name.equals(title)) {
                return i;
            }
        }
        // No match also returns 0, so it can't be told apart from a match at the first row:
        // folders [A, B] and title "C" give 0.
        return 0;
    }

    private void loadThumbnail(String path, ImageView view) {
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createFolderViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindFolderViewHolder((FolderViewHolder)holder, position);
    }

    /** 点击事件监听器 */
    public interface FolderClickListener {
        void onItemClick(View view, int position);
    }

    /** 文件夹视图持有者 */
    class FolderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView nameView;

        public FolderViewHolder(View view) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.tv_folderName);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            // getAdapterPosition gives -1 (NO_POSITION) while the row is being removed or a data
            // change is pending layout, so such clicks are dropped.
            if(null == listener || -1 == position) return;

            listener.onItemClick(view, position);
        }
    }
}

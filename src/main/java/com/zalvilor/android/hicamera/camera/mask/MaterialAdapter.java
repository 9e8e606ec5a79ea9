/*
 * Adapts a shared Material list to grid cells, drawing each item's icon, download status and
 * selection, plus a delete button while delete mode is on. The list is held by reference, so the
 * owner changes it and asks for a refresh. Selection is a single position, with -1 for none, and
 * is drawn only on a DOWNLOADED item. deleteMode is a plain flag that the owner sets and then
 * refreshes. Deletion is handed to the MaterialClickListener set through setOnDeleteListener.
 */
package com.zalvilor.android.hicamera.camera.mask;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.zalvilor.android.app.HiApplication;
import com.zalvilor.android.hicamera.R;
import com.zalvilor.android.hicamera.camera.mask.data.model.Material;

import java.io.File;
import java.util.ArrayList;

public class MaterialAdapter extends BaseAdapter {

    public ArrayList<Material> materials;

    private MaterialClickListener listener;

    /**
     * The selection is stored as a position, so if the list shifts it points at whatever item now
     * sits there.
     */
    private int selectedPosition = -1;

    private boolean deleteMode = false;

    public MaterialAdapter(ArrayList<Material> materials) {
        this.materials = materials;
    }

    /**
     * Redraws at once, unlike setDeleteMode, whose caller must refresh.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setOnDeleteListener(MaterialClickListener listener) {
        this.listener = listener;
    }

    public void setDeleteMode(boolean deleteMode) {
        this.deleteMode = deleteMode;
    }

    public boolean isDeleteMode() {
        return deleteMode;
    }

    @Override
    public int getCount() {
        return materials.size();
    }

    @Override
    public Object getItem(int position) {
        return materials.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, not material ids, so they change when the list is reloaded.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Views are recycled through a ViewHolder tag, so the branches below set each child's
        // visibility explicitly to clear what the previous item left.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.mask_animator_material_item, parent, false);
            holder.iconView = (ImageView) convertView.findViewById(R.id.mask_icon);
            holder.selectedView = (ImageView) convertView.findViewById(R.id.mask_selected);
            holder.deleteView = (ImageView) convertView.findViewById(R.id.mask_del);
            holder.statusView = (ImageView) convertView.findViewById(R.id.mask_download_status);
            holder.progressView = (ProgressBar) convertView.findViewById(R.id.mask_progress);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final Material material = (Material) getItem(position);
        // Cancels any Glide load still bound to a recycled icon so it cannot overwrite this item's
        // image.
        Glide.clear(holder.iconView);
        if (deleteMode) {
            // The typeId -100001 item never gets a delete button or a file icon. With no iconUrl
            // its image stays mask_commit in delete mode and mask_del otherwise.
            if (material.typeId != -100001) {
                holder.deleteView.setVisibility(View.VISIBLE);
                holder.deleteView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Deleting the selected item clears the selection before the listener
                        // removes it.
                        if (position == selectedPosition) {
                            selectedPosition = -1;
                        }
                        if (listener != null) {
                            listener.onMaterialClick(material);
                        }
                    }
                });
            } else {
                holder.deleteView.setVisibility(View.GONE);
            }
            holder.iconView.setImageResource(R.drawable.mask_commit);
        } else {
            holder.deleteView.setVisibility(View.GONE);
            holder.iconView.setImageResource(R.drawable.mask_del);
        }
        if (material.iconUrl != null) {
            Glide
                    .with(parent.getContext())
                    .load(material.iconUrl)
                    .placeholder(R.drawable.mask_material_default)
                    .into(holder.iconView);
        } else {
            if (material.typeId != -100001) {
                // Category 0 reads from mask/ and any other category from frame/; for example,
                // frame id 200010 loads cacheDirPath/frame/200010/icon.
                String category = material.category == 0 ? "mask/" : "frame/";
                File file = new File(HiApplication.cacheDirPath, category + material.id + "/icon");
                Glide
                        .with(parent.getContext())
                        .load(file)
                        .placeholder(R.drawable.mask_material_default)
                        .into(holder.iconView);
            }
        }
        // WAIT shows the spinner like DOWNLOADING, INIT and FAILED show their own icons, and other
        // statuses such as DOWNLOADED show neither.
        if (material.status.equals(DownloadStatus.DOWNLOADING) || material.status.equals(DownloadStatus.WAIT)) {
            holder.progressView.setVisibility(View.VISIBLE);
            holder.statusView.setVisibility(View.GONE);
        } else {
            if (material.status.equals(DownloadStatus.INIT)) {
                holder.progressView.setVisibility(View.GONE);
                holder.statusView.setVisibility(View.VISIBLE);
                holder.statusView.setImageResource(R.drawable.mask_material_download);
            } else if (material.status.equals(DownloadStatus.FAILED)) {
                holder.progressView.setVisibility(View.GONE);
                holder.statusView.setVisibility(View.VISIBLE);
                holder.statusView.setImageResource(R.drawable.mask_material_failed);
            } else {
                holder.progressView.setVisibility(View.GONE);
                holder.statusView.setVisibility(View.GONE);
            }
        }
        if (selectedPosition == position && material.status.equals(DownloadStatus.DOWNLOADED)) {
            holder.selectedView.setVisibility(View.VISIBLE);
        } else {
            holder.selectedView.setVisibility(View.GONE);
        }
        return convertView;
    }

    static class ViewHolder {
        ImageView iconView;
        ProgressBar progressView;
        ImageView statusView;
        ImageView selectedView;
        ImageView deleteView;
    }
}

/*
 * A fragment pager adapter over face material types, in which each page is a MaterialPage fragment
 * showing that type's materials in a GridView. While its view exists, each page listens on the
 * NotificationCenter for FaceMateriaEvent. It uses FaceMaterialMgr to start downloads and
 * FaceMaterialUtil to check whether a pack is installed. A usable material goes to the shared
 * SwapFaceListener either when tapped or when its download event shows it installed. Download
 * status is kept on the FaceMaterial objects themselves.
 */
package com.zalvilor.android.swapface.component;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.ralsadex.framework.notification.NotificationCenter;
import com.ralsadex.framework.notification.Subscriber;
import com.briteria.wink.request.DownloadState;
import com.briteria.wink.request.DownloadTask;
import com.zalvilor.android.hicamera.R;
import com.zalvilor.android.hicamera.camera.TripleStringUtils;
import com.zalvilor.android.hicamera.camera.mask.DownloadStatus;
import com.zalvilor.android.swapface.SwapFaceListener;
import com.zalvilor.android.swapface.material.FaceMaterial;
import com.zalvilor.android.swapface.material.FaceMaterialMgr;
import com.zalvilor.android.swapface.material.data.FaceMaterialUtil;
import com.zalvilor.android.swapface.material.FaceMaterialType;
import com.zalvilor.android.swapface.material.event.FaceMateriaEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * One page per face material type (titled with its name): a grid of its materials. Tapping an installed
 * material hands it to the listener; tapping another downloads it, and it is handed on once installed.
 */
public class TextIconTypeAdapter extends FragmentStatePagerAdapter {
    /**
     * setData replaces this list but does not notify, so callers must follow it with
     * notifyDataSetChanged.
     */
    private final List<FaceMaterialType> types = new ArrayList<>();
    private final SwapFaceListener listener;

    public TextIconTypeAdapter(FragmentManager fm, List<FaceMaterialType> types, SwapFaceListener listener) {
        super(fm);
        this.listener = listener;
        setData(types);
    }

    public void setData(List<FaceMaterialType> data) {
        types.clear();
        types.addAll(data);
    }

    @Override
    public Fragment getItem(int position) {
        // Each call builds a new fragment and gives it its type and listener through fields.
        MaterialPage page = new MaterialPage();
        page.type = types.get(position);
        page.listener = listener;
        return page;
    }

    @Override
    public int getCount() {
        return types.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes notifyDataSetChanged recreate every page, so a changed type list
        // replaces the pages whose type moved or was removed.
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return types.get(position).name;
    }

    /** The grid of one type's materials. */
    public static class MaterialPage extends Fragment implements AdapterView.OnItemClickListener {
        FaceMaterialType type;
        SwapFaceListener listener;
        /**
         * Set in onCreateView; onItemClick and the subscriber use it to redraw the grid.
         */
        private BaseAdapter adapter;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            GridView grid = (GridView) inflater.inflate(R.layout.page_face_material, container, false);
            adapter = new BaseAdapter() {
                @Override
                public int getCount() {
                    // The grid has no items until a type is set.
                    return type != null ? type.materials.size() : 0;
                }

                @Override
                public FaceMaterial getItem(int position) {
                    return type.materials.get(position);
                }

                @Override
                public long getItemId(int position) {
                    return getItem(position).id;
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    ImageView icon = convertView != null ? (ImageView) convertView
                            : (ImageView) LayoutInflater.from(parent.getContext()).inflate(R.layout.item_face_material, parent, false);
                    FaceMaterial material = getItem(position);
                    // A material that isn't installed shows at half opacity, so each redraw after
                    // a status change updates how it looks.
                    icon.setAlpha(DownloadStatus.DOWNLOADED.equals(material.status) ? 1f : 0.5f);
                    if (!TextUtils.isEmpty(material.iconUrl)) {
                        Glide.with(parent.getContext()).load(material.iconUrl).into(icon);
                    }
                    return icon;
                }
            };
            grid.setAdapter(adapter);
            grid.setOnItemClickListener(this);
            // A subscription is made with each new view and removed in onDestroyView, so each view
            // holds one subscription and a page without a view gets no events.
            NotificationCenter.getInstance().subscribe(FaceMateriaEvent.class, installed);
            return grid;
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            NotificationCenter.getInstance().unsubscribe(FaceMateriaEvent.class, installed);
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // There are three cases: an installed material goes straight to the listener, a tap on
            // one that is downloading is ignored, and any other status (such as INIT or FAILED)
            // starts a download.
            FaceMaterial material = type.materials.get(position);
            if (DownloadStatus.DOWNLOADED.equals(material.status)) {
                listener.onSwapFace(material);
            } else if (!DownloadStatus.DOWNLOADING.equals(material.status)) {
                FaceMaterialMgr.getInstance().download(getContext(), material);
                // Redraws so that the new status (DOWNLOADING, FAILED or DOWNLOADED) shows at
                // once.
                adapter.notifyDataSetChanged();
                // download installs a pack Wink already holds right away, so such a material can
                // be used without waiting for an event.
                if (DownloadStatus.DOWNLOADED.equals(material.status)) {
                    listener.onSwapFace(material);
                }
            }
        }

        private final Subscriber<FaceMateriaEvent> installed = new Subscriber<FaceMateriaEvent>() {
            @Override
            public void onEvent(FaceMateriaEvent event) {
                // Only action 3 events that carry a Wink event are handled, and only after the
                // page has a type.
                if (event.action != 3 || event.winkEvent == null || type == null) {
                    return;
                }
                DownloadTask task = event.winkEvent.entity;
                for (FaceMaterial material : type.materials) {
                    // Finds the task by the same key FaceMaterialMgr.download gave it; every
                    // matching material is updated.
                    if (task.getKey().equals(TripleStringUtils.formatTriple(FaceMaterialMgr.CATEGORY, material.typeId, material.id))) {
                        // The screen deletes the task once it has tried to install the pack, often before this
                        // event arrives: the installed picture tells whether it succeeded.
                        if (FaceMaterialUtil.getMaterialPath(material) != null) {
                            material.status = DownloadStatus.DOWNLOADED;
                            listener.onSwapFace(material);
                        } else if (task.getState() == DownloadState.stopped.value() || task.getState() == DownloadState.paused.value()
                                || task.getState() == DownloadState.deleted.value()) {
                            // A task that is stopped, paused or deleted without an installed
                            // picture counts as failed; in any other state the status is left for
                            // a later event.
                            material.status = DownloadStatus.FAILED;
                        }
                        // Redraws after every match, whether or not the material was installed.
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        };
    }
}

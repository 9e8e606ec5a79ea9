/*
 * Shows one category and type slice of materials in a grid and turns taps into selection, download
 * or deletion. The list comes from MaterialDataCenter when the activity is created and is reloaded
 * whenever a MaterialEvent with action 4 for this type arrives. Status and collect changes are
 * written to MaterialDao and redrawn through footerAdapter. When mode is MODE_EDIT, the first item
 * toggles the adapter's delete mode and other taps reselect an item; in any other mode a tap
 * applies a downloaded material, copies it in from bundled assets, or starts a Wink download.
 * Fragments of the same category publish and subscribe to MaterialEvent through NotificationCenter
 * to keep selection, delete mode and lists in step across tabs.
 */
package com.zalvilor.android.hicamera.camera.mask;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.zalvilor.android.app.HiApplication;
import com.zalvilor.android.cameralib.analytics.Analytics;
import com.zalvilor.android.download.support.WinkEvent;
import com.zalvilor.android.hicamera.R;
import com.zalvilor.android.hicamera.camera.TripleStringUtils;
import com.zalvilor.android.hicamera.camera.mask.data.MaterialDataCenter;
import com.zalvilor.android.hicamera.camera.mask.data.db.MaterialDao;
import com.zalvilor.android.hicamera.camera.mask.data.model.Material;
import com.zalvilor.android.hicamera.camera.mask.event.MaterialEvent;
import com.zalvilor.android.hicamera.view.FooterGridView;
import com.zalvilor.android.ui.base.BaseFragment;
import com.ralsadex.framework.log.DebugLog;
import com.ralsadex.framework.notification.NotificationCenter;
import com.ralsadex.framework.notification.Subscriber;
import com.briteria.wink.Wink;
import com.briteria.wink.request.DownloadState;
import com.briteria.wink.request.DownloadTask;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MaskMaterialFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    /**
     * onItemClick compares mode only against MODE_EDIT, so any other value takes the download and
     * apply path.
     */
    public static final int MODE_EDIT = 0;
    public static final int MODE_BROWSE = 1;
    private FooterGridView gridView;
    private MaterialAdapter adapter;
    private FooterGridView.HeaderViewListAdapter footerAdapter;
    private MaterialDownloadListener listener;
    private int type;
    private int category;
    private int mode;
    /**
     * Shared by reference with MaterialAdapter. It is only cleared, refilled or trimmed in place
     * and never reassigned, which keeps the adapter looking at the same list.
     */
    private ArrayList<Material> materials = new ArrayList<>();

    /**
     * Bound to the thread that constructs the fragment, and used only for the delayed failure mark
     * after a -6 download result.
     */
    private Handler handler = new Handler();

    /**
     * init must run before onActivityCreated, because category and type decide which list is
     * loaded and which events are accepted.
     */
    public static MaskMaterialFragment newInstance(int category, int mode, int type) {
        MaskMaterialFragment fragment = new MaskMaterialFragment();
        fragment.init(category, mode, type);
        return fragment;
    }

    public void init(int category, int mode, int type) {
        this.category = category;
        this.mode = mode;
        this.type = type;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // If the activity does not implement MaterialDownloadListener, the cast throws. The
        // exception is only logged when DebugLog.isDebug() is true, and listener stays null.
        try {
            this.listener = (MaterialDownloadListener) activity;
        } catch (Exception e) {
            if (DebugLog.isDebug()) {
                DebugLog.logException(e);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A null result leaves the list empty rather than failing. The same reload runs again on
        // action-4 events.
        List<Material> tmp = MaterialDataCenter.getInstance().getMaterials(context, category, type);
        if (tmp != null) {
            this.materials.clear();
            this.materials.addAll(tmp);
        }

        adapter = new MaterialAdapter(materials);
        // The adapter is wrapped, so every refresh goes through footerAdapter.notifyDataSetChanged
        // so the wrapper sees list changes.
        footerAdapter = new FooterGridView.HeaderViewListAdapter(new ArrayList<>(), adapter);
        View footerView = LayoutInflater.from(getContext()).inflate(R.layout.lyt_gridview_footer, null);
        gridView.addHeaderView(footerView);
        gridView.setAdapter(footerAdapter);
        gridView.setOnItemClickListener(this);
        // The delete handler removes the item from the local list, marks it uncollected in the
        // database and drops it from MaterialDataCenter's custom list before the grid redraws.
        adapter.setOnDeleteListener(new MaterialClickListener() {

            @Override
            public void onMaterialClick(Material material) {
                materials.remove(material);
                material.collect = 0;
                MaterialDao.updateStatusOrCollect(context, material);
                MaterialDataCenter.getInstance().deleteFromCustomList(context, category, material);
                footerAdapter.notifyDataSetChanged();
            }
        });

        // The stored selection is restored for this category and type. The subscription starts
        // last, so no event reaches the listener before adapter and footerAdapter exist.
        int position = MaterialDataCenter.getInstance().getSelectPosition(category, type);
        adapter.setSelectedPosition(position);
        NotificationCenter.getInstance().subscribe(MaterialEvent.class, materialListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (materialListener != null) {
            NotificationCenter.getInstance().unsubscribe(MaterialEvent.class, materialListener);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // Only the grid is looked up here; the adapters and header view are attached in
        // onActivityCreated, which runs after this.
        View view = inflater.inflate(R.layout.fragment_camera_mask_animator, null);
        gridView = (FooterGridView) view.findViewById(R.id.grid_view);
        return view;
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps past the end of materials are ignored.
        if (position >= materials.size()) {
            return;
        }
        final Material material = materials.get(position);
        if (mode == MODE_EDIT) {
            // In edit mode position 0 is the delete-mode toggle. Entering delete mode clears the
            // selection, leaving it only redraws, and in both cases no material is applied.
            if (position == 0) {
                if (adapter.isDeleteMode()) {
                    adapter.setDeleteMode(false);
                    Analytics.getInstance().logEvent(context, "funcam_chartlet_my_finish");
                } else {
                    adapter.setSelectedPosition(-1);
                    adapter.setDeleteMode(true);
                    Analytics.getInstance().logEvent(context, "funcam_chartlet_my_delete");
                }
                footerAdapter.notifyDataSetChanged();
                return;
            }
            // While delete mode is on, other taps do nothing, and removal goes through the
            // adapter's delete button.
            if (adapter.isDeleteMode()) {
                return;
            }
            // Reselecting in edit mode skips all download checks. It reports the item to the
            // activity, tells other tabs (action 1) to drop their selection, stores the item and
            // position, and then asks the type -3 list, the my id from MaskDataProvider, to reload
            // with action 4.
            adapter.setSelectedPosition(position);
            listener.onMaterialDownloaded(material);
            NotificationCenter.getInstance().publish(new MaterialEvent(1, category, type));
            MaterialDataCenter.getInstance().addToCustomList(context, category, type, material);
            MaterialDataCenter.getInstance().setSelectedPosition(category, type, position);
            NotificationCenter.getInstance().publish(new MaterialEvent(4, category, -3));
            return;
        }
        if (DownloadStatus.DOWNLOADING.equals(material.status)) {
            return;
        }
        // A downloaded item is applied at once if the b.b check (category 0) or the b.d check
        // (category 1) on the cache path passes; any other category leaves hasFiles false.
        if (DownloadStatus.DOWNLOADED.equals(material.status)) {
            boolean hasFiles = false;
            if (category == 0) {
                hasFiles = jp.co.cyberagent.android.gpuimage.mask.controller.b.b(HiApplication.cacheDirPath, material.id);
            } else if (category == 1) {
                hasFiles = jp.co.cyberagent.android.gpuimage.mask.controller.b.d(HiApplication.cacheDirPath, material.id);
            }

            if (hasFiles) {
                applyMaterial(material, position);
            } else {
                // Otherwise the files are copied in from a bundled path picked by id range: id
                // 200010 copies frame/200010 to cacheDirPath/frame/200010, and id 100015 uses
                // mask/100015. Ids above 200000 are also above 100000, so the frame test must come
                // first. Ids up to 100000, or a false result from b.a, mark the item failed.
                if (material.id > 200000) {
                    boolean copyDir = jp.co.cyberagent.android.gpuimage.mask.controller.b
                            .a(context, "frame/" + material.id,
                                    HiApplication.cacheDirPath + "/frame/" + material.id);
                    if (copyDir) {
                        applyMaterial(material, position);
                    } else {
                        markFailed(material);
                    }
                } else if (material.id > 100000) {
                    boolean copyDir = jp.co.cyberagent.android.gpuimage.mask.controller.b
                            .a(context, "mask/" + material.id,
                                    HiApplication.cacheDirPath + "/mask/" + material.id);
                    if (copyDir) {
                        applyMaterial(material, position);
                    } else {
                        markFailed(material);
                    }
                } else {
                    markFailed(material);
                }
            }
        } else {
            // An item that is not downloaded needs a URL; without one the tap does nothing and
            // nothing is written.
            if (material.url == null) {
                return;
            }
            // The key from formatTriple of category, typeId and id is passed to Wink together with
            // the URL, and the branches below react to the integer it returns.
            String tripleUrl = TripleStringUtils
                    .formatTriple(category, material.typeId, material.id);
            int result = Wink.getInstance().download(material.url, tripleUrl);
            // On 4096 the item is marked DOWNLOADED, selected and collected. The file of every
            // Wink task with the same URL is unzipped for category 0 or copied for category 1
            // before the activity is notified.
            if (result == 4096) {
                material.status = DownloadStatus.DOWNLOADED;
                NotificationCenter.getInstance().publish(new Object());
                // 默认选中已下载的
                adapter.setSelectedPosition(position);
                // 收藏前端素材
                material.collect = 1;
                MaterialDao.updateStatusOrCollect(context, material);
                // In edit mode this action-4 reload of the current type is skipped.
                if (mode != MODE_EDIT) {
                    NotificationCenter.getInstance().publish(new MaterialEvent(4, category, type));
                }
                List<DownloadTask> tasks = Wink.getInstance().getTasks();
                if (tasks != null) {
                    for (DownloadTask task : tasks) {
                        if (task.getUrl().equals(material.url)) {
                            File file = new File(task.getFilePath()); // 保存路径
                            if (category == 0) {
                                MaskLoader.unzipMask(context, file, String.valueOf(material.id));
                            } else if (category == 1) {
                                MaskLoader.copyFrameToMaterial(task.getFilePath(), material);
                            }
                        }
                    }
                }
                listener.onMaterialDownloaded(material);
                reportChosen(material);
                NotificationCenter.getInstance().publish(new MaterialEvent(1, category, type));
                MaterialDataCenter.getInstance().addToCustomList(context, category, type, material);
                MaterialDataCenter.getInstance().setSelectedPosition(category, type, position);
                NotificationCenter.getInstance().publish(new MaterialEvent(4, category, -3));
            } else if (result == 0) {
                if (DownloadStatus.INIT.equals(material.status)) {
                    Analytics.getInstance().logEvent(context, "funcam_chartlet_download");
                } else if (DownloadStatus.FAILED.equals(material.status)) {
                    reportDownload("restart");
                }
                material.status = DownloadStatus.DOWNLOADING;
            } else if (result == -6) {
                material.status = DownloadStatus.DOWNLOADING;
                MaterialDao.updateStatusOrCollect(context, material);
                footerAdapter.notifyDataSetChanged();
                final int materialId = material.id;
                final int pos = position;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The list may have been reloaded or shortened in the meantime, so the
                        // delayed mark applies only if the same id is still at that position.
                        if (pos >= materials.size()) {
                            return;
                        }
                        Material m = materials.get(pos);
                        if (materialId != m.id) {
                            return;
                        }
                        m.status = DownloadStatus.FAILED;
                        MaterialDao.updateStatusOrCollect(context, m);
                        footerAdapter.notifyDataSetChanged();
                    }
                }, 300);
            }
            // Every branch for a non-downloaded item ends here, so the status set above is saved
            // and redrawn. An unhandled result code saves the material unchanged.
            MaterialDao.updateStatusOrCollect(context, material);
            footerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Both downloaded-item paths share this method. The action-2 event comes first so the edit tab
     * of this category leaves delete mode. Then the item is selected, collected, reported and
     * added to the custom list, followed by reloads of this type (outside edit mode) and of type
     * -3.
     */
    private void applyMaterial(Material material, int position) {
        NotificationCenter.getInstance().publish(new MaterialEvent(2, category, type));
        adapter.setSelectedPosition(position);
        material.collect = 1;
        MaterialDao.updateStatusOrCollect(context, material);
        if (mode != MODE_EDIT) {
            NotificationCenter.getInstance().publish(new MaterialEvent(4, category, type));
        }
        listener.onMaterialDownloaded(material);
        reportChosen(material);
        NotificationCenter.getInstance().publish(new MaterialEvent(1, category, type));
        MaterialDataCenter.getInstance().addToCustomList(context, category, type, material);
        MaterialDataCenter.getInstance().setSelectedPosition(category, type, position);
        NotificationCenter.getInstance().publish(new MaterialEvent(4, category, -3));
    }

    /**
     * The item becomes FAILED and uncollected, so the adapter shows the failed icon and the next
     * tap takes the download branch.
     */
    private void markFailed(Material material) {
        material.status = DownloadStatus.FAILED;
        material.collect = 0;
        MaterialDao.updateStatusOrCollect(context, material);
        footerAdapter.notifyDataSetChanged();
    }

    private Subscriber<MaterialEvent> materialListener = new Subscriber<MaterialEvent>() {

        @Override
        public void onEvent(MaterialEvent event) {
            // Only events of this fragment's category are handled. The sender's own type is
            // excluded from action 1: a selection made in type -2 clears the one in type -1 but
            // keeps the one in type -2, unless the event type is -100.
            if (event != null && category == event.category) {
                switch (event.action) {
                    // 只要选中的type和当前的type不一致，就取消选中
                    case 1:
                        if (adapter.getSelectedPosition() != -1) {
                            if (type != event.type || event.type == -100) {
                                adapter.setSelectedPosition(-1);
                                if (adapter.getSelectedPosition() != -1) {
                                    adapter.setSelectedPosition(-1);
                                    footerAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                        break;
                    // 我的tab取消删除模式
                    case 2:
                        if (mode == MODE_EDIT) {
                            if (adapter.isDeleteMode()) {
                                adapter.setDeleteMode(false);
                                footerAdapter.notifyDataSetChanged();
                            }
                        }
                        break;
                    // Action 3 carries the Wink entity, and events without one are dropped.
                    case 3:
                        WinkEvent winkEvent = event.winkEvent;
                        if (winkEvent != null && winkEvent.entity != null) {
                            updateDownloadState(winkEvent.entity);
                        }
                        break;
                    case 4:
                        // 只刷新当前type的列表
                        if (type != event.type) {
                            return;
                        }
                        List<Material> tmp =
                                MaterialDataCenter.getInstance().getMaterials(context, category, type);
                        if (tmp != null) {
                            materials.clear();
                            materials.addAll(tmp);
                        }
                        footerAdapter.notifyDataSetChanged();
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Sends the material id and typeId as strings with the chartlet choose event.
     */
    private void reportChosen(Material material) {
        HashMap<String, String> reportMap = new HashMap<>();
        reportMap.put("funcam_charlet_id",
                String.valueOf(material.id));
        reportMap.put("funcam_charlet_type",
                String.valueOf(material.typeId));
        Analytics.getInstance().logEventWithParams(context, "funcam_chartlet_choose", reportMap);
    }

    /**
     * reportVaule is the status value, which the calls in this class set to restart, success or
     * fail.
     */
    private void reportDownload(String reportVaule) {
        HashMap<String, String> reportMap = new HashMap<String, String>();
        reportMap.put("status", reportVaule);
        Analytics.getInstance().logEventWithParams(context, "funcam_chartlet_download", reportMap);
    }

    /**
     * Runs for action-3 events and updates every material whose URL matches the task, so entries
     * that share a URL all change. Completed maps to DOWNLOADED, stopped or paused to FAILED, and
     * active to DOWNLOADING. Any other state keeps the status but still saves and redraws, with no
     * report.
     */
    private void updateDownloadState(DownloadTask task) {
        DebugLog.debug("FrameAnimatorFragment", "status : %d, progress : %d",
                task.getState(), task.getProgress());
        // A copy: the status fan-out below reloads this type's list (action 4) while it runs.
        for (final Material material : new ArrayList<>(materials)) {
            if (task.getUrl().equals(material.url)) {
                int state = task.getState();
                String reportVaule = null;
                if (state == DownloadState.completed.value()) {
                    material.status = DownloadStatus.DOWNLOADED;
                    reportVaule = "success";
                } else if (state == DownloadState.stopped.value()
                        || state == DownloadState.paused.value()) {
                    material.status = DownloadStatus.FAILED;
                    reportVaule = "fail";
                } else if (state == DownloadState.active.value()) {
                    material.status = DownloadStatus.DOWNLOADING;
                }
                // The database write goes through runOnIoThread, while the list redraw happens
                // immediately.
                runOnIoThread(new Runnable() {
                    @Override
                    public void run() {
                        MaterialDao.updateStatusOrCollect(context, material);
                    }
                });
                // MaterialDataCenter is told of the change too, because action-4 reloads take
                // their list from it.
                MaterialDataCenter.getInstance().updateDownloadStatus(category, material);
                footerAdapter.notifyDataSetChanged();
                if (reportVaule != null) {
                    reportDownload(reportVaule);
                }
            }
        }
    }
}

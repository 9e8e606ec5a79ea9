/*
 * Caches sticker (type 0) and frame (type 1) categories and materials in memory for the camera UI.
 * The first request for a list builds it from built-in entries from MaskDataProvider and database
 * rows, returns it at once, and starts a background network fetch. Fetched data is applied on the
 * main thread through mHandler, announced as a MaterialEvent on NotificationCenter, and written
 * back to the database. Each kind also keeps a collected list whose index 0 is a placeholder, with
 * user picks inserted at index 1. destroy() drops every cache, so the next getter call reloads
 * from scratch.
 */
package com.zalvilor.android.hicamera.camera.mask.data;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import com.zalvilor.android.app.HiApplication;
import com.zalvilor.android.base.LooperCenter;
import com.zalvilor.android.cameralib.utils.ThreadUtil;
import com.zalvilor.android.hicamera.camera.mask.DownloadStatus;
import com.zalvilor.android.hicamera.camera.mask.MaskDataProvider;
import com.zalvilor.android.hicamera.camera.mask.data.db.MaterialDao;
import com.zalvilor.android.hicamera.camera.mask.data.db.TypeDao;
import com.zalvilor.android.hicamera.camera.mask.data.model.Material;
import com.zalvilor.android.hicamera.camera.mask.data.model.Type;
import com.zalvilor.android.hicamera.camera.mask.data.network.chartlet.material.ChartletMgr;
import com.zalvilor.android.hicamera.camera.mask.data.network.chartlet.type.ChartletTypeMgr;
import com.zalvilor.android.hicamera.camera.mask.data.network.frame.material.FrameMgr;
import com.zalvilor.android.hicamera.camera.mask.data.network.frame.type.FrameTypeMgr;
import com.zalvilor.android.hicamera.camera.mask.event.MaterialEvent;
import com.ralsadex.framework.log.DebugLog;
import com.ralsadex.framework.notification.NotificationCenter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import jp.co.cyberagent.android.gpuimage.mask.controller.b;

/**
 * A single process-wide instance holds all state; the holder class is initialised on the first
 * getInstance call, so class initialisation makes creation lazy and thread-safe.
 */
public class MaterialDataCenter {
    private MaterialDataCenter() {
    }

    public static MaterialDataCenter getInstance() {
        return NotifySourceHolder.INSTANCE;
    }

    private static class NotifySourceHolder {
        static final MaterialDataCenter INSTANCE = new MaterialDataCenter();
    }

    /**
     * Only returns the singleton; creating it runs the field initialisers, which create the
     * main-looper Handler.
     */
    public static MaterialDataCenter init() {
        return MaterialDataCenter.getInstance();
    }

    /** Sticker Selected Position, idx 0 is Type, idx 1 is Group, idx 2 is Position  */
    private int[] selected = new int[3];

    /**
     * Null until the first getTypeList call and again after destroy(); the fetch callbacks test
     * for null to skip applying results to a dropped cache.
     */
    private List<Type> mChartletTypeList = null;
    private List<Type> mFrameTypeList = null;

    private List<Material> mChartletCustomList = null;
    private List<Material> mFrameCustomList = null;

    /**
     * Background loaders post their results here so the cached lists are only replaced on the main
     * thread; destroy() removes posts still waiting.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Maps a typeId to the list shown for it. getMaterials returns before storing for typeId -3,
     * so that key is never filled here.
     */
    private SparseArray<ArrayList<Material>> mChartletList = new SparseArray<ArrayList<Material>>();
    private SparseArray<ArrayList<Material>> mFrameList = new SparseArray<ArrayList<Material>>();

    /**
     * Any type other than 0 or 1 yields null. A non-empty cached list is returned as is; otherwise
     * it is rebuilt from defaults plus TypeDao rows and a network refresh starts. Callers should
     * fetch again after the type-5 MaterialEvent, because the refresh points the field at a new
     * list.
     */
    public List<Type> getTypeList(Context context, int type) {
        switch (type) {
            case 0:
                if (mChartletTypeList == null || mChartletTypeList.isEmpty()) {
                    mChartletTypeList = MaskDataProvider.getAllTypes();
                    List<Type> types = TypeDao.query(context, type);
                    // If MaskDataProvider returns null, the field stays null, database rows are
                    // not used, and the next call tries the rebuild again.
                    if (null != mChartletTypeList && null != types) {
                        mChartletTypeList.addAll(types);
                    }
                    // Starts on every rebuild, so repeated calls while the list stays empty each
                    // start another fetch.
                    loadChartletType(context);
                }
                return mChartletTypeList;
            case 1:
                if (mFrameTypeList == null || mFrameTypeList.isEmpty()) {
                    mFrameTypeList = MaskDataProvider.getDefaultTypes();
                    List<Type> types = TypeDao.query(context, type);
                    if (null != mFrameTypeList && null != types) {
                        mFrameTypeList.addAll(types);
                    }
                    loadFrameType(context);
                }
                return mFrameTypeList;
        }

        return null;
    }


    /**
     * The placeholder makes the list non-empty after the first load, so later calls return the
     * same cached object without reading the database.
     */
    public List<Material> getCustomList(Context context, int type, int typeId) {
        switch (type) {
            case 0:
                if (mChartletCustomList == null || mChartletCustomList.isEmpty()) {
                    mChartletCustomList = getCustomMaterials(context, type);
                }
                return mChartletCustomList;
            case 1:
                if (mFrameCustomList == null || mFrameCustomList.isEmpty()) {
                    mFrameCustomList = getCustomMaterials(context, type);
                }
                return mFrameCustomList;
        }

        return null;
    }

    //Users click to add a sticker
    public void addToCustomList(Context context, int type, int typeId, Material material) {
        // -3 is the typeId for which getMaterials serves this custom list itself, so no reordering
        // happens for it.
        if (typeId == -3) {
            return;
        }
        switch (type) {
            case 0:
                if (null != mChartletCustomList) {
                    //Move the material to the front, right after the empty entry at index 0
                    if (mChartletCustomList.size() == 1) {
                        mChartletCustomList.add(material);
                    } else {
                        // Matches by id rather than equals, so a different object with the same id
                        // is replaced. Example: [empty, A(7), B(9)] plus B gives remove(2), then
                        // add(1, B), leaving [empty, B, A].
                        int index = -1;
                        for (int i = 0; i < mChartletCustomList.size(); i++) {
                            Material instance = mChartletCustomList.get(i);
                            if (instance != null && instance.id == material.id) {
                                index = i;
                                break;
                            }
                        }

                        if (index != -1) {
                            mChartletCustomList.remove(index);
                        }
                        mChartletCustomList.add(1, material);
                    }
                    // The database write stores whatever status and collect values the material
                    // already carries.
                    MaterialDao.updateStatusOrCollect(context, material);
                }
                break;
            case 1:
                if (null != mFrameCustomList) {
                    //Move the material to the front, right after the empty entry at index 0
                    if (mFrameCustomList.size() == 1) {
                        mFrameCustomList.add(material);
                    } else {
                        int index = -1;
                        for (int i = 0; i < mFrameCustomList.size(); i++) {
                            Material instance = mFrameCustomList.get(i);
                            if (instance != null && instance.id == material.id) {
                                index = i;
                                break;
                            }
                        }
                        if (index != -1) {
                            mFrameCustomList.remove(index);
                        }
                        mFrameCustomList.add(1, material);
                    }
                    MaterialDao.updateStatusOrCollect(context, material);
                }
                break;
        }
    }

    /**
     * Unlike addToCustomList, removal uses List.remove(Object) and so depends on Material.equals,
     * not on the id.
     */
    public void deleteFromCustomList(Context context, int type, Material material) {
        switch (type) {
            case 0:
                if (null != mChartletCustomList) {
                    mChartletCustomList.remove(material);
                    MaterialDao.updateStatusOrCollect(context, material);
                }
                break;
            case 1:
                if (null != mFrameCustomList) {
                    mFrameCustomList.remove(material);
                    MaterialDao.updateStatusOrCollect(context, material);
                }
                break;
        }
    }

    /**
     * Long.compare avoids the overflow that subtracting two long times into an int result could
     * cause; for example, times 5, 9 and 7 come out as 9, 7, 5.
     */
    Comparator<Material> sort = new Comparator<Material>() {
        public int compare(Material hot1, Material hot2) {
            // The larger updateTime sorts first.
            return Long.compare(hot2.updateTime, hot1.updateTime); //相反
        }
    };

    /**
     * Reads the collected rows for the kind, removes duplicate ids, and sorts them newest first.
     * It then drops each entry whose file check reports false. Finally it puts the placeholder at
     * index 0.
     */
    private List<Material> getCustomMaterials(Context context, int type) {
        ArrayList<Material> all = new ArrayList<>();
        all.addAll(removeDuplicate(MaterialDao.queryCollects(context, type)));
        Collections.sort(all, sort);

        //check if material is deleted
        ArrayList<Material> willDelete = new ArrayList<>();
        for (Material material : all) {
            boolean exists = false;
            if (type == 0) {
                // Uses b.b with the cache directory for stickers and b.d for every other type; a
                // false result marks the entry for removal.
                exists = b.b(HiApplication.cacheDirPath, material.id);
            } else {
                exists = b.d(HiApplication.cacheDirPath, material.id);
            }
            if (!exists) {
                willDelete.add(material);
                // Only ids below the base (100000 for stickers, 200000 for frames) get their
                // database row reset to INIT with collect 0. For example, a missing sticker 500 is
                // reset, while a missing sticker 150000 is dropped from the list with its row
                // unchanged.
                int baseId = 100000;
                if (type != 0) {
                    baseId = 200000;
                }
                if (material.id < baseId) {
                    material.status = DownloadStatus.INIT;
                    material.collect = 0;
                    MaterialDao.updateStatusOrCollect(context, material);
                }
            }

        }
        // Removing after the loop avoids the ConcurrentModificationException that removing inside
        // the for-each would raise.
        all.removeAll(willDelete);

        // addToCustomList inserts at index 1 on the assumption that this DOWNLOADED entry with
        // typeId -100001 sits at index 0.
        Material empty = new Material();
        empty.typeId = -100001;
        empty.status = DownloadStatus.DOWNLOADED;
        all.add(0, empty);
        return all;
    }

    /**
     * A null source gives an empty list. The TreeSet keeps the first material added for each id
     * and orders by the string form, so ids 9, 10 and 100 come out as 10, 100, 9;
     * getCustomMaterials re-sorts by updateTime afterwards.
     */
    public ArrayList<Material> removeDuplicate(ArrayList<Material> source) {
        //create one TreeSet that compares materials by id instead of equals
        Set<Material> set = new TreeSet<Material>(new Comparator<Material>() {
            @Override
            public int compare(Material o1, Material o2) {
                return String.valueOf(o1.id).compareTo(String.valueOf(o2.id));
            }
        });
        if (source != null) {
            set.addAll(source);
        }
        return new ArrayList<Material>(set);
    }

    /**
     * Any type other than 0 or 1 yields null. The returned list is not updated in place by the
     * later fetch: loadChartlet and loadFrame put a new list in the SparseArray, so callers must
     * call again after the type-4 event.
     */
    public List<Material> getMaterials(Context context, int type, int typeId) {
        switch (type) {
            case 0:
                ArrayList<Material> materials = mChartletList.get(typeId);
                if (null != materials && !materials.isEmpty()) {
                    return materials;
                }
                if (typeId == -3) {
                    return getCustomList(context, type, typeId);
                }
                // Here materials is either null or empty, because a non-empty cached list was
                // returned above; an empty cached list is refilled by appending to it.
                if (materials == null) {
                    materials = new ArrayList<Material>();
                }
                ArrayList<Material> list = MaterialDao.query(context, type, typeId);
                if (list != null) {
                    ArrayList<Material> willRemove = new ArrayList<>();
                    for (Material m : list) {
                        // Database rows with ids above 100000 are left out of sticker lists;
                        // frames use 200000 at the same step below.
                        if (m.id > 100000) willRemove.add(m);
                    }
                    list.removeAll(willRemove);
                    if (list.size() > 0)
                        materials.addAll(list);
                }
                // Only typeId -2 gets the built-in mask materials from the database path; the
                // network path adds them for every typeId.
                if (typeId == -2) {
                    materials.addAll(MaskDataProvider.getMaskMaterials(context));
                }
                // Stored before the fetch so the next call can serve it; if it is still empty,
                // that call repeats the database query and the fetch.
                mChartletList.put(typeId, materials);
                loadChartlet(context, typeId);
                return materials;
            case 1:
                ArrayList<Material> frames = mFrameList.get(typeId);
                if (null != frames && !frames.isEmpty()) {
                    return frames;
                }
                if (typeId == -3) {
                    return getCustomList(context, type, typeId);
                }
                if (frames == null) {
                    frames = new ArrayList<Material>();
                }
                ArrayList<Material> list2 = MaterialDao.query(context, type, typeId);
                if (list2 != null) {
                    ArrayList<Material> willRemove = new ArrayList<>();
                    for (Material m : list2) {
                        if (m.id > 200000) willRemove.add(m);
                    }
                    list2.removeAll(willRemove);
                    if (list2.size() > 0)
                        frames.addAll(list2);
                }
                if (typeId == -2) {
                    frames.addAll(MaskDataProvider.getFrameMaterials(context));
                }
                mFrameList.put(typeId, frames);
                loadFrame(context, typeId);
                return frames;
        }

        return null;
    }

    /**
     * Runs the network fetch off the main thread and leaves the cache untouched if the result is
     * null or empty. The list is rebuilt on the main thread, and the database copy is replaced on
     * the "io" looper. Delete and insert share one runnable, so they run in that order, with no
     * fixed order against the main-thread update.
     */
    private void loadChartletType(final Context context) {
        ThreadUtil.runInBackground(new Runnable() {
            @Override
            public void run() {
                final ArrayList<Type> types = ChartletTypeMgr.getTypes();
                if (null == types || types.isEmpty()) {
                    return;
                }
                if (mHandler == null) {
                    return;
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mChartletTypeList == null) {
                            return;
                        }
                        // Clearing empties the list object that earlier getTypeList callers hold,
                        // before the field moves to a new list of defaults plus fetched types.
                        mChartletTypeList.clear();
                        mChartletTypeList = MaskDataProvider.getAllTypes();
                        mChartletTypeList.addAll(types);
                        NotificationCenter.getInstance().publish(new MaterialEvent(5, 0));
                    }
                });

                LooperCenter.getInstance().post("io", new Runnable() {
                    @Override
                    public void run() {
                        TypeDao.delete(context, 0);
                        TypeDao.insert(context, types);
                    }
                });
            }
        });
    }

    /**
     * The frame counterpart of loadChartletType: it rebuilds from getDefaultTypes and publishes
     * MaterialEvent(5, 1).
     */
    private void loadFrameType(final Context context) {
        ThreadUtil.runInBackground(new Runnable() {
            @Override
            public void run() {
                final ArrayList<Type> types = FrameTypeMgr.getTypes();
                if (null == types || types.isEmpty()) {
                    return;
                }
                if (mHandler == null) {
                    return;
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mFrameTypeList == null) {
                            return;
                        }
                        mFrameTypeList.clear();
                        mFrameTypeList = MaskDataProvider.getDefaultTypes();
                        mFrameTypeList.addAll(types);
                        NotificationCenter.getInstance().publish(new MaterialEvent(5, 1));
                    }
                });

                LooperCenter.getInstance().post("io", new Runnable() {
                    @Override
                    public void run() {
                        TypeDao.delete(context, 1);
                        TypeDao.insert(context, types);
                    }
                });
            }
        });
    }

    /**
     * The type parameter is a typeId. An empty non-null result still replaces the cache. The
     * replacement is the fetched list followed by every mask material, published as
     * MaterialEvent(4, 0, typeId). The combined list is then inserted into the database on the
     * main thread.
     */
    private void loadChartlet(final Context context, final int type) {
        ThreadUtil.runInBackground(new Runnable() {
            @Override
            public void run() {
                final ArrayList<Material> materials = ChartletMgr.getMaterials(type);
                if (null == materials) {
                    return;
                }
                if (mHandler == null) {
                    return;
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mChartletList == null) {
                            return;
                        }
                        ArrayList<Material> all = new ArrayList<>();
                        all.addAll(materials);
                        all.addAll(MaskDataProvider.getMaskMaterials(context));
                        mChartletList.put(type, all);
                        NotificationCenter.getInstance().publish(new MaterialEvent(4, 0, type));
                        MaterialDao.insert(context, all);
                    }
                });

            }
        });
    }

    /**
     * Works like loadChartlet, except the database insert receives only the fetched frames, not
     * the appended built-in frame materials.
     */
    private void loadFrame(final Context context, final int type) {
        ThreadUtil.runInBackground(new Runnable() {
            @Override
            public void run() {
                final ArrayList<Material> materials = FrameMgr.getMaterials(type);
                if (null == materials) {
                    return;
                }
                if (mHandler == null) {
                    return;
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mFrameList == null) {
                            return;
                        }
                        ArrayList<Material> all = new ArrayList<>();
                        all.addAll(materials);
                        all.addAll(MaskDataProvider.getFrameMaterials(context));
                        mFrameList.put(type, all);
                        NotificationCenter.getInstance().publish(new MaterialEvent(4, 1, type));
                        MaterialDao.insert(context, materials);
                    }
                });
            }
        });
    }

    public void setSelectedPosition(int type, int typePosition, int position) {
        selected[0] = type;
        selected[1] = typePosition;
        selected[2] = position;
    }

    /**
     * Returns the stored position only when both type and typePosition match the last call to
     * setSelectedPosition. Example: after set(0, 2, 5), get(0, 2) is 5 and get(1, 2) is -1.
     */
    public int getSelectPosition(int type, int typePosition) {
        int position = -1;

        if (type != selected[0]) {
            return position;
        }
        if (typePosition != selected[1]) {
            return position;
        }

        position = selected[2];
        return position;
    }

    /**
     * Copies the status onto every cached material with the same id across all typeIds of that
     * kind. One event is published per match, so a material listed under two typeIds produces two
     * events. The custom lists are separate objects and are not updated here.
     */
    public void updateDownloadStatus(int type, Material material) {
        DebugLog.debug("DATA", "updateDownloadStatus %d", material.status.value());
        switch (type) {
            case 0:
                if (mChartletList == null) {
                    return;
                }
                for (int i = 0; i < mChartletList.size(); i++) {
                    ArrayList<Material> chartlets = mChartletList.valueAt(i);
                    for (Material material2 : chartlets) {
                        if (material2.id == material.id) {
                            material2.status = material.status;
                            NotificationCenter.getInstance().publish(new MaterialEvent(4, 0, material2.typeId));
                            DebugLog.debug("DATA", "updateDownloadStatus type %d", material2.typeId);
                        }
                    }
                }
                break;
            case 1:
                if (mFrameList == null) {
                    return;
                }
                for (int i = 0; i < mFrameList.size(); i++) {
                    ArrayList<Material> frames = mFrameList.valueAt(i);
                    for (Material material2 : frames) {
                        if (material2.id == material.id) {
                            material2.status = material.status;
                            NotificationCenter.getInstance().publish(new MaterialEvent(4, 1, material2.typeId));
                        }
                    }
                }
                break;
        }
    }

    /**
     * Type-list results posted after this find null fields and are skipped. Material-list results
     * from fetches still running are still put into the cleared SparseArrays.
     */
    public void destroy() {
        mHandler.removeCallbacksAndMessages(null);
        selected[0] = -1;
        selected[1] = -1;
        selected[2] = -1;
        mChartletTypeList = null;
        mFrameTypeList = null;
        mChartletCustomList = null;
        mFrameCustomList = null;
        mChartletList.clear();
        mFrameList.clear();
    }
}

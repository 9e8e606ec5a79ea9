package com.zalvilor.android.swapface.material;

import android.content.Context;

import com.briteria.wink.Wink;
import com.briteria.wink.request.DownloadTask;
import com.ralsadex.framework.notification.NotificationCenter;
import com.zalvilor.android.app.HiApplication;
import com.zalvilor.android.base.ApiConfig;
import com.zalvilor.android.base.bean.BaseBean;
import com.zalvilor.android.cameralib.net.ApiClient;
import com.zalvilor.android.hicamera.camera.TripleStringUtils;
import com.zalvilor.android.hicamera.camera.mask.DownloadStatus;
import com.zalvilor.android.hicamera.camera.mask.MaskLoader;
import com.zalvilor.android.swapface.material.data.FaceMaterialUtil;
import com.zalvilor.android.swapface.material.event.FaceMateriaEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;

/**
 * The face materials (category 3): their types, each with its materials, from the material server
 * (GET /api/v1/face/type on the portal), fetched on the first call; a material is downloaded when its
 * face.png is installed. The packs download through Wink under the key "3|typeId|id".
 */
public class FaceMaterialMgr {
    public static final int CATEGORY = 3;
    private static final FaceMaterialMgr INSTANCE = new FaceMaterialMgr();
    private final List<FaceMaterialType> types = new ArrayList<>();
    private boolean fetched;

    interface Api {
        @GET("/api/v1/face/type")
        Call<TypesBean> getTypes();
    }

    static class TypesBean extends BaseBean {
        ArrayList<FaceMaterialType> data;
    }

    public static FaceMaterialMgr getInstance() {
        return INSTANCE;
    }

    /** The types known so far; the first call fetches them and publishes action 5 once they are in. */
    public synchronized List<FaceMaterialType> getTypeList() {
        if (!fetched) {
            fetched = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    fetch();
                }
            }).start();
        }
        return new ArrayList<>(types);
    }

    private void fetch() {
        ArrayList<FaceMaterialType> list = null;
        try {
            TypesBean bean = ApiConfig.checkResponse(ApiClient.getInstance(HiApplication.getAppContext(),
                    ApiConfig.getPortalUrl()).getRetrofit().create(Api.class).getTypes().execute().body());
            list = bean != null ? bean.data : null;
        } catch (Exception ignored) {
        }
        synchronized (this) {
            if (list == null) {
                fetched = false;
                return;
            }
            for (FaceMaterialType type : list) {
                for (FaceMaterial material : type.materials) {
                    material.typeId = type.id;
                    material.status = FaceMaterialUtil.getMaterialPath(material) != null
                            ? DownloadStatus.DOWNLOADED : DownloadStatus.INIT;
                }
            }
            types.clear();
            types.addAll(list);
        }
        FaceMateriaEvent event = new FaceMateriaEvent();
        event.category = CATEGORY;
        event.action = 5;
        NotificationCenter.getInstance().publish(event);
    }

    /**
     * Starts the pack's download (the swap-face screen installs it when Wink reports it completed); a
     * pack Wink already holds is installed at once.
     */
    public void download(Context context, FaceMaterial material) {
        String key = TripleStringUtils.formatTriple(CATEGORY, material.typeId, material.id);
        int result = Wink.getInstance().download(material.url, key);
        if (result == 4096) {
            for (DownloadTask task : Wink.getInstance().getTasks()) {
                if (task.getKey().equals(key)) {
                    material.status = MaskLoader.unzipMask(context, new File(task.getFilePath()), String.valueOf(material.id))
                            ? DownloadStatus.DOWNLOADED : DownloadStatus.FAILED;
                }
            }
        } else {
            material.status = result == 0 ? DownloadStatus.DOWNLOADING : DownloadStatus.FAILED;
        }
    }
}

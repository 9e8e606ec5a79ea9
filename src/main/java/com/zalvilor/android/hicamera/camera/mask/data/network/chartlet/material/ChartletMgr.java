package com.zalvilor.android.hicamera.camera.mask.data.network.chartlet.material;

import com.zalvilor.android.hicamera.camera.mask.data.model.Material;
import com.zalvilor.android.hicamera.camera.mask.data.network.MaterialServer;

import java.util.ArrayList;

/** The chartlets of a type on the material server. */
public class ChartletMgr {

    /** Blocking; null when the server can't be had. */
    public static ArrayList<Material> getMaterials(int typeId) {
        return MaterialServer.getMaterials("chartlet", 0, typeId);
    }
}

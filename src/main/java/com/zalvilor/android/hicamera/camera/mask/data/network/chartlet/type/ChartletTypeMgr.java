package com.zalvilor.android.hicamera.camera.mask.data.network.chartlet.type;

import com.zalvilor.android.hicamera.camera.mask.data.model.Type;
import com.zalvilor.android.hicamera.camera.mask.data.network.MaterialServer;

import java.util.ArrayList;

/** The chartlet types on the material server. */
public class ChartletTypeMgr {

    /** Blocking; null when the server can't be had. */
    public static ArrayList<Type> getTypes() {
        return MaterialServer.getTypes("chartlet", 0);
    }
}

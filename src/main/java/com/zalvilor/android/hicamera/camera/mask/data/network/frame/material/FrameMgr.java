package com.zalvilor.android.hicamera.camera.mask.data.network.frame.material;

import com.zalvilor.android.hicamera.camera.mask.data.model.Material;
import com.zalvilor.android.hicamera.camera.mask.data.network.MaterialServer;

import java.util.ArrayList;

/** The frames of a type on the material server. */
public class FrameMgr {

    /** Blocking; null when the server can't be had. */
    public static ArrayList<Material> getMaterials(int typeId) {
        return MaterialServer.getMaterials("frame", 1, typeId);
    }
}

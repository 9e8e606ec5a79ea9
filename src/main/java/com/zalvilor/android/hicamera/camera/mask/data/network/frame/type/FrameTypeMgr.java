package com.zalvilor.android.hicamera.camera.mask.data.network.frame.type;

import com.zalvilor.android.hicamera.camera.mask.data.model.Type;
import com.zalvilor.android.hicamera.camera.mask.data.network.MaterialServer;

import java.util.ArrayList;

/** The frame types on the material server. */
public class FrameTypeMgr {

    /** Blocking; null when the server can't be had. */
    public static ArrayList<Type> getTypes() {
        return MaterialServer.getTypes("frame", 1);
    }
}

package com.zalvilor.android.swapface.material.data;

import com.zalvilor.android.app.HiApplication;
import com.zalvilor.android.swapface.material.FaceMaterial;

import java.io.File;

/** Where an installed face material's picture lies: face.png in its pack's folder (mask/<id> in the cache). */
public class FaceMaterialUtil {

    /** The picture's path, null while the pack isn't installed. */
    public static String getMaterialPath(FaceMaterial material) {
        File file = new File(HiApplication.cacheDirPath, "mask/" + material.id + "/face.png");
        return file.isFile() ? file.getAbsolutePath() : null;
    }
}

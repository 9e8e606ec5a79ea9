package com.zalvilor.android.cameralib.utils;

import android.content.Context;
import android.os.Environment;

import com.zalvilor.android.cameralib.app.BaseApplication;

import java.io.File;

/**
 * Roots of the phone storage and of a removable sd card.
 */
public class StorageHelper {

    public static String getInternalRoot() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * The root of the removable sd card, or "" when there is none.
     */
    public static String getSdcardRoot() {
        Context context = BaseApplication.getAppContext();
        if (context == null) {
            return "";
        }
        File[] dirs = context.getExternalFilesDirs(null);
        for (int i = 1; i < dirs.length; i++) {
            if (dirs[i] != null) {
                String path = dirs[i].getAbsolutePath();
                int end = path.indexOf("/Android/");
                return end > 0 ? path.substring(0, end) : path;
            }
        }
        return "";
    }

    /**
     * True when the app can write to the sd card root directly, without tree access.
     */
    public static boolean isValidSdcardRoot(String root) {
        return new File(root).canWrite();
    }
}

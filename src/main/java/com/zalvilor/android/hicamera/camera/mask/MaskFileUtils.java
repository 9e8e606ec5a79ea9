package com.zalvilor.android.hicamera.camera.mask;

import java.io.File;

/** Checks on downloaded material files. */
public class MaskFileUtils {

    /** True for a non-empty file whose name ends with one of the extensions (ignoring case). */
    public static boolean isValidFile(String path, String[] extensions) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        if (!file.isFile() || file.length() == 0) {
            return false;
        }
        for (String extension : extensions) {
            if (file.getName().toLowerCase().endsWith(extension.toLowerCase())) {
                return true;
            }
        }
        return false;
    }
}

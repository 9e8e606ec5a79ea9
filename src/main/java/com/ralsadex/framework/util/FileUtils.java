package com.ralsadex.framework.util;

import java.io.File;

public class FileUtils {

    /**
     * Deletes the file or directory (with its contents) at path.
     *
     * @return true if nothing is left at path
     */
    public static boolean delete(String path) {
        return path != null && delete(new File(path));
    }

    private static boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete() || !file.exists();
    }
}

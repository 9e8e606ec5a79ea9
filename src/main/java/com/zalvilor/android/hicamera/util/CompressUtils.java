/*
 * Walks a folder depth first and stores each regular file found under it in a new zip next to the
 * folder; zipFile creates the stream and closes it in finally, and add recurses with the path
 * prefix built so far.
 */
package com.zalvilor.android.hicamera.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Zips a folder into "<folder>.zip" beside it; entries are named by their path inside the folder.
 */
public class CompressUtils {

    public static File zipFile(File dir) throws IOException {
        File zip = new File(dir.getParentFile(), dir.getName() + ".zip");
        // Creating the stream replaces any zip of that name already there.
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        try {
            add(out, dir, "");
        } finally {
            out.close();
        }
        return zip;
    }

    private static void add(ZipOutputStream out, File dir, String prefix) throws IOException {
        File[] files = dir.listFiles();
        // listFiles gives null when the folder can't be read or isn't a folder, so nothing is
        // added.
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                // A file at sub/a.jpg gets the prefix "sub/" here; a folder with no files gets no
                // entry at all.
                add(out, file, prefix + file.getName() + "/");
            } else {
                out.putNextEntry(new ZipEntry(prefix + file.getName()));
                InputStream in = new FileInputStream(file);
                try {
                    FileUtils.copyStream(in, out);
                } finally {
                    in.close();
                }
                out.closeEntry();
            }
        }
    }
}

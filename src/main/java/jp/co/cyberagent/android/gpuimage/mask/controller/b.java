package jp.co.cyberagent.android.gpuimage.mask.controller;

import android.content.Context;
import android.content.res.AssetManager;

import com.ralsadex.framework.util.IoUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Mask and frame packs in the cache folder: a mask pack is <dir>/mask/<id>/ with data.json and its
 * images, a frame pack is the image <dir>/frame/<id>/frame. The built-in packs ship in the app's
 * assets as mask/<id>/ and frame/<id>/.
 */
public class b {

    /** The text of the file, or null when it is null or can't be read. */
    public static String a(File file) {
        if (file == null) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            return out.toString("UTF-8");
        } catch (IOException e) {
            return null;
        } finally {
            IoUtils.closeQuietly(in);
        }
    }

    /** Whether mask pack id is installed under dir. */
    public static boolean b(String dir, int id) {
        return new File(dir, "mask/" + id + "/data.json").exists();
    }

    /** Whether frame pack id is installed under dir. */
    public static boolean d(String dir, int id) {
        return new File(dir, "frame/" + id + "/frame").exists();
    }

    /** Copies the files of the asset folder assetDir into destDir; false when it holds none or a copy fails. */
    public static boolean a(Context context, String assetDir, String destDir) {
        AssetManager assets = context.getAssets();
        try {
            String[] names = assets.list(assetDir);
            if (names == null || names.length == 0) {
                return false;
            }
            File dest = new File(destDir);
            dest.mkdirs();
            for (String name : names) {
                InputStream in = assets.open(assetDir + "/" + name);
                OutputStream out = null;
                try {
                    out = new FileOutputStream(new File(dest, name));
                    copy(in, out);
                } finally {
                    IoUtils.closeQuietly(in);
                    IoUtils.closeQuietly(out);
                }
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Installs the built-in mask packs into dir/mask. */
    public static void a(Context context, String dir) {
        install(context, "mask", dir);
    }

    /** Installs the built-in frame packs into dir/frame. */
    public static void b(Context context, String dir) {
        install(context, "frame", dir);
    }

    private static void install(Context context, String kind, String dir) {
        String[] names;
        try {
            names = context.getAssets().list(kind);
        } catch (IOException e) {
            return;
        }
        if (names == null) {
            return;
        }
        // Some hosts list the files below as "<id>/<file>": the pack id is the first segment.
        Set<String> ids = new LinkedHashSet<>();
        for (String name : names) {
            ids.add(name.split("/")[0]);
        }
        for (String id : ids) {
            File pack = new File(dir, kind + "/" + id);
            if (!new File(pack, "mask".equals(kind) ? "data.json" : "frame").exists()) {
                a(context, kind + "/" + id, pack.getPath());
            }
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }
}

package com.zalvilor.android.cameralib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.provider.DocumentFile;
import android.text.TextUtils;

import com.zalvilor.android.blur.GaussBlur;
import com.zalvilor.android.cameralib.utils.CameraUtils;
import com.zalvilor.android.cameralib.utils.PrefsUtils;
import com.zalvilor.android.cameralib.utils.ThreadUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

import jp.co.cyberagent.android.gpuimage.GPUBackImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Bitmap work of the camera and the editors: rotate, crop, scale, effects, decode and save.
 */
public class ImageUtils {

    public interface BitmapListener {
        /** Called on the main thread with the saved bitmap, or null when saving failed. */
        void onBitmap(Bitmap bitmap);
    }

    /**
     * Rotates a camera picture upright, mirrors a front-camera picture, crops it to the w:h ratio
     * and scales it to the size of the photo quality level.
     */
    public static Bitmap cropAndRotate(Activity activity, Bitmap bitmap, String quality, int rotation,
                                       int cameraId, int w, int h) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            matrix.postScale(-1, 1);
        }
        Bitmap upright = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        int width = upright.getWidth();
        int height = upright.getHeight();
        if (width * h > height * w) {
            width = height * w / h;
        } else {
            height = width * h / w;
        }
        Bitmap cropped = Bitmap.createBitmap(upright, (upright.getWidth() - width) / 2,
                (upright.getHeight() - height) / 2, width, height);
        return rotateAndScale(cropped, CameraUtils.getMaxSizeForLevel(quality), 0);
    }

    /**
     * Rotates by the given degrees and scales down so that the longer side is at most maxSize.
     */
    public static Bitmap rotateAndScale(Bitmap bitmap, int maxSize, int rotate) {
        if (bitmap == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        float scale = Math.min(1f, (float) maxSize / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        matrix.postScale(scale, scale);
        matrix.postRotate(rotate);
        if (scale == 1f && rotate % 360 == 0) {
            return bitmap;
        }
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** Scales to fit inside width x height, keeping the aspect ratio. */
    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height, boolean filter) {
        float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), filter);
    }

    public static Bitmap resizeTo(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * A square of the bitmap's longer side: the bitmap centred on a blurred, centre-cropped copy
     * of itself. A radius of 0 leaves the background sharp.
     */
    public static Bitmap cropSquareThumbnail(Context context, Bitmap bitmap, int radius) {
        int side = Math.max(bitmap.getWidth(), bitmap.getHeight());
        int min = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Rect crop = new Rect((bitmap.getWidth() - min) / 2, (bitmap.getHeight() - min) / 2, 0, 0);
        crop.right = crop.left + min;
        crop.bottom = crop.top + min;
        Bitmap result = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(bitmap, crop, new Rect(0, 0, side, side), null);
        if (radius > 0) {
            Bitmap blurred = GaussBlur.blurCopy(result, radius);
            if (blurred != result) {
                result.recycle();
                result = blurred;
                canvas = new Canvas(result);
            }
        }
        canvas.drawBitmap(bitmap, (side - bitmap.getWidth()) / 2f, (side - bitmap.getHeight()) / 2f, null);
        return result;
    }

    /** The bitmap scaled to the given width and pixelated into blocks of mosaicSize pixels. */
    public static Bitmap applyMosaic(Bitmap bitmap, int mosaicSize, int width) {
        int height = Math.max(1, bitmap.getHeight() * width / bitmap.getWidth());
        int block = Math.max(1, mosaicSize);
        Bitmap small = Bitmap.createScaledBitmap(bitmap, Math.max(1, width / block), Math.max(1, height / block), true);
        return Bitmap.createScaledBitmap(small, width, height, false);
    }

    /**
     * Decodes an image from a content or file uri, sampled down to the size of the memory level.
     */
    public static Bitmap loadBitmapFromUri(Context context, Uri uri, String memoryLevel) {
        int maxSize = CameraUtils.getMaxSizeForLevel(memoryLevel);
        InputStream stream = null;
        try {
            stream = context.getContentResolver().openInputStream(uri);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(stream, null, options);
            stream.close();
            options.inJustDecodeBounds = false;
            options.inSampleSize = CameraUtils.calculateInSampleSize(options.outWidth, options.outHeight, maxSize);
            stream = context.getContentResolver().openInputStream(uri);
            return rotateAndScale(BitmapFactory.decodeStream(stream, null, options), maxSize, 0);
        } catch (Exception e) {
            return null;
        } finally {
            try {
                if (stream != null) {
                    stream.close();
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Opens the file for writing. Under the removable sd card root it goes through the document
     * tree the user granted, elsewhere through the file system.
     */
    public static OutputStream openOutputStream(Context context, String path) throws FileNotFoundException {
        String extraRoot = PrefsUtils.getString(context, CameraUtils.KEY_EXTRA_SDCARD_ROOT, "");
        if (Build.VERSION.SDK_INT > 19 && !TextUtils.isEmpty(extraRoot) && path.startsWith(extraRoot)) {
            DocumentFile file = getDocumentFile(context, path, false);
            if (file != null) {
                return context.getContentResolver().openOutputStream(file.getUri());
            }
        }
        return new FileOutputStream(path);
    }

    /**
     * The document of a path under the sd card root, made (with its folders) when missing; null
     * without a granted tree.
     */
    public static DocumentFile getDocumentFile(Context context, String path, boolean isDirectory) {
        String treeUri = PrefsUtils.getString(context, CameraUtils.KEY_EXTRA_SDCARD_URI, "");
        String root = PrefsUtils.getString(context, CameraUtils.KEY_EXTRA_SDCARD_ROOT, "");
        if (TextUtils.isEmpty(treeUri) || !path.startsWith(root)) {
            return null;
        }
        DocumentFile document = DocumentFile.fromTreeUri(context, Uri.parse(treeUri));
        String[] parts = path.substring(root.length()).split("/");
        for (int i = 0; i < parts.length && document != null; i++) {
            if (parts[i].isEmpty()) {
                continue;
            }
            DocumentFile next = document.findFile(parts[i]);
            if (next == null) {
                boolean last = i == parts.length - 1;
                next = last && !isDirectory ? document.createFile("image/jpeg", parts[i])
                        : document.createDirectory(parts[i]);
            }
            document = next;
        }
        return document;
    }

    /**
     * Writes the bitmap as a JPEG file name in directory dir; returns its path, or null on failure.
     */
    public static String saveJpeg(Context context, String dir, String name, Bitmap bitmap) {
        String path = dir.endsWith("/") ? dir + name : dir + "/" + name;
        OutputStream out = null;
        try {
            new File(dir).mkdirs();
            out = openOutputStream(context, path);
            boolean ok = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            return ok ? path : null;
        } catch (Exception e) {
            return null;
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * The collage: the shots laid row by row into a row x col grid the size of the first shot,
     * each centre-cropped to its cell, with the emoji shown while it was taken (asset "N.png"
     * for index N) in the cell's lower left corner, as the preview shows it. The shots come from
     * the renderer with the filter chain already applied, so the chain is not run again.
     */
    public static Bitmap composeGridFilter(Context context, GPUImageFilter filter, List<Bitmap> bitmaps,
                                           List<Integer> emojiIndexes, int row, int col, String name) {
        int width = bitmaps.get(0).getWidth();
        int height = bitmaps.get(0).getHeight();
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        for (int i = 0; i < bitmaps.size() && i < row * col; i++) {
            Bitmap shot = bitmaps.get(i);
            Rect cell = new Rect(i % col * width / col, i / col * height / row,
                    (i % col + 1) * width / col, (i / col + 1) * height / row);
            int cropWidth = shot.getWidth();
            int cropHeight = cropWidth * cell.height() / cell.width();
            if (cropHeight > shot.getHeight()) {
                cropHeight = shot.getHeight();
                cropWidth = cropHeight * cell.width() / cell.height();
            }
            int left = (shot.getWidth() - cropWidth) / 2;
            int top = (shot.getHeight() - cropHeight) / 2;
            canvas.drawBitmap(shot, new Rect(left, top, left + cropWidth, top + cropHeight), cell, null);
            // The list holds one index per shot since the last single photo; the collage's are its last.
            int index = emojiIndexes.size() - bitmaps.size() + i;
            Bitmap emoji = index >= 0 && index < emojiIndexes.size()
                    ? CameraUtils.loadAssetBitmap(context, "", String.valueOf(emojiIndexes.get(index))) : null;
            if (emoji != null) {
                int size = cell.width() / 6;
                int margin = cell.width() / 50;
                canvas.drawBitmap(emoji, null, new Rect(cell.left + margin, cell.bottom - margin - size,
                        cell.left + margin + size, cell.bottom - margin), null);
                emoji.recycle();
            }
        }
        return result;
    }

    /** saveJpeg on a background thread; the listener hears the result on the main thread. */
    public static void saveBitmapAsync(final Bitmap bitmap, final Context context, final String dir,
                                       final String name, final BitmapListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        ThreadUtil.runInBackground(new Runnable() {
            @Override
            public void run() {
                final boolean saved = saveJpeg(context, dir, name, bitmap) != null;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onBitmap(saved ? bitmap : null);
                    }
                });
            }
        });
    }

    /**
     * Renders the bitmap through the filter chain offscreen on a background thread and, when a
     * name is given, saves the result as a JPEG in dir; the listener hears the filtered bitmap on
     * the main thread, or null when rendering or saving failed.
     */
    public static void saveFilteredAsync(final Bitmap bitmap, final Context context, final String dir,
                                         final String name, final GPUImageFilter filter,
                                         final BitmapListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        ThreadUtil.runInBackground(new Runnable() {
            @Override
            public void run() {
                Bitmap result = null;
                try {
                    GPUBackImage renderer = new GPUBackImage(context);
                    renderer.a(filter);
                    result = renderer.getBitmapWithFilterApplied(bitmap);
                    if (!TextUtils.isEmpty(name) && saveJpeg(context, dir, name, result) == null) {
                        result.recycle();
                        result = null;
                    }
                } catch (Exception | OutOfMemoryError e) {
                    result = null;
                }
                final Bitmap filtered = result;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onBitmap(filtered);
                    }
                });
            }
        });
    }
}

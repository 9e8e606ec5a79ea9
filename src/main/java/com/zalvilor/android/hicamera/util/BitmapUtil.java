/*
 * Decodes, scales, resizes, saves and serializes bitmaps. getBitmapFromUri reads an image from a
 * content URI in two passes: first only the bounds, which feed calculateInSampleSize to pick a
 * downsampling factor, then the pixels at that factor. The other methods work on bitmaps already
 * in memory or on files on disk. Failures are logged when debug logging is on and surface to
 * callers as null or a silent return.
 */
package com.zalvilor.android.hicamera.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;

import com.zalvilor.android.app.HiApplication;
import com.ralsadex.framework.log.DebugLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class BitmapUtil {

    private final static String TAG = "c";

    /**
     * Scales both axes by the same factor through a matrix, with filtering on, e.g. 400x300 at 0.5
     * gives 200x150. Returns null when the source has zero width or height.
     */
    public static Bitmap scaleBitmap(Context context, Bitmap bitmap, float scalefactor) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Bitmap resizedBitmap = null;
        if (width > 0 && height > 0) {
            Matrix matrix = new Matrix();
            matrix.postScale(scalefactor, scalefactor); // 长和宽放大缩小的比例
            resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height,
                    matrix, true);
        }
        return resizedBitmap;
    }

   /**
    * 计算图片的缩放值
    */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // 图片原始尺寸
        final int width = options.outWidth;
        final int height = options.outHeight;
        // Stays 1 (no downsampling) when the image already fits within the requested width and
        // height.
        int inSampleSize = 1;
        // 图片原始尺寸大于要求宽高
        if (width > reqWidth || height > reqHeight) {
            // 计算出实际宽高和目标宽高的比例
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            // Takes the larger rounded ratio so the tighter dimension decides, e.g. 4000x3000
            // against 1000x1000 gives ratios 4 and 3, so 4. Rounding means the result can still
            // exceed the target, e.g. a 2.4 ratio rounds to 2.
            inSampleSize = Math.max(widthRatio, heightRatio);
        }
        return inSampleSize;
    }
   /**
   * 通过URI获取图片
   */
    public static Bitmap getBitmapFromUri(Uri uri, int reqWidth, int reqHeight) {

        InputStream in = null;
        Bitmap bitmap = null;
        try {
            Context context = HiApplication.getAppContext();
            in = context.getContentResolver().openInputStream(uri);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // This first decode reads only the header, filling outWidth and outHeight without
            // allocating pixels. That consumes the stream, so it is closed and the URI is opened
            // again for the real decode.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(in, null, options);
            in.close();

            // A failed bounds decode leaves the out sizes at -1, which skips the second pass and
            // yields null.
            if (options.outWidth >= 0 && options.outHeight >= 0) {
                //计算缩放比例
                options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
                options.inJustDecodeBounds = false;
                in = context.getContentResolver().openInputStream(uri);
                // The stream opened for this pass is closed by the finally block, whether decoding
                // succeeds or throws.
                bitmap = BitmapFactory.decodeStream(in, new Rect(), options);
                return bitmap;
            }
        } catch (Exception e) {
            if (DebugLog.isDebug()) {
                DebugLog.debug(TAG, "-->::getBitmapFromUri " + e.getMessage(), new Object[0]);
            }
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {

                }
            }
        }
        return null;
    }

   /**
   * 保存图片
   */
    public static void saveBitmap(File photofile, Bitmap bitmap, int compressQuality) {
        // Writes JPEG data over any existing file content; a missing file is created first, and
        // errors are only logged.
        if (bitmap == null) {
            return;
        }
        FileOutputStream fos = null;
        try {
            if (!photofile.exists()) {
                photofile.createNewFile();
            }

            fos = new FileOutputStream(photofile);
            // compressQuality goes straight to compress, which accepts 0 to 100.
            bitmap.compress(Bitmap.CompressFormat.JPEG, compressQuality, fos);
        } catch (Exception e) {
            if (DebugLog.isDebug()) {
                DebugLog.debug(TAG, "-->::" + e.getMessage(), new Object[0]);
            }
        } finally {
            if (fos != null) {
                try {
                    fos.flush();
                    fos.close();
                } catch (Exception e) {

                }
            }
        }
    }

    /**
     * 改变bitmap的宽高
     * @param bitmap
     * @param newWidth
     * @param newHeight
     * @return Bitmap
     */
    public static Bitmap resizeBitmap(Bitmap bitmap, double newWidth,
                                      double newHeight) {
        float width = bitmap.getWidth();
        float height = bitmap.getHeight();

        Matrix matrix = new Matrix();   // 宽和高放大的比例
        // Each axis gets its own factor of target over current size, so the aspect ratio can
        // change, e.g. 200x100 to 100x100 gives factors 0.5 and 1.0.
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        matrix.postScale(scaleWidth, scaleHeight);   //长和宽放大缩小的比例

        return Bitmap.createBitmap(bitmap, 0, 0, (int) width, (int) height, matrix, true);
    }

    /**
     * 将bitmap图片转换成二进制数组并返回
     * @param path
     * @return byte[]
     */
    public static byte[] bitmapFileToBytes(String path) {
        if (!(new File(path)).exists()) {
            return null;
        }
        // Returns null when the file is missing or cannot be decoded. The image is re-encoded as
        // PNG, so the returned bytes are not the file's own bytes.
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
        try {
            bos.flush();
            bos.close();
        } catch (Exception e) {
            if (DebugLog.isDebug()) DebugLog.logException(e);
        }
        // toByteArray still works after close, because closing a ByteArrayOutputStream has no
        // effect on its buffer.
        return bos.toByteArray();
    }
}

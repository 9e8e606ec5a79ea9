/*
 * Applies a native oil-paint effect synchronously. The source pixels are transformed in an int
 * array and then written into a mutable ARGB_8888 copy, leaving source unchanged. Null comes back
 * for a null source or when the copy fails or throws. Errors from the native call itself are not
 * caught.
 */
package com.zalvilor.android.blur;

import android.graphics.Bitmap;

import com.ralsadex.framework.log.DebugLog;

public class OilBlur {


    private native static void oil(int[] data, int width, int height, int step);

    public static Bitmap oilPaint(final Bitmap source, final int step) {
        if(source == null){
            return null;
        }
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        oil(pixels,width,height,step);
        Bitmap result = null;
        try {
            result = source.copy(Bitmap.Config.ARGB_8888, true);
            if(result != null){
                result.setPixels(pixels, 0, width, 0, 0, width, height);
            }
        } catch (Throwable e) {
            System.gc();
            if (DebugLog.isDebug()) { DebugLog.logException(e); }
        }
        return result;
    }
}

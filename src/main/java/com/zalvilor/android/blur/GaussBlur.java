/*
 * Blurs bitmaps with a native routine from the library loaded in the static block. blurCopy always
 * works on a mutable ARGB_8888 copy, so the caller's bitmap is not written to. blurAsync runs
 * blurCopy on the AsyncTask thread pool and passes the result to the callback from onPostExecute
 * on the main thread. Each call starts an independent task that is not kept anywhere for
 * cancelling.
 */
package com.zalvilor.android.blur;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.zalvilor.android.cameralib.utils.BitmapCallback;
import com.ralsadex.framework.log.DebugLog;

public class GaussBlur {

    static {
        // Runs once, when the class is first used, so the native method is linked before any blur
        // call.
        System.loadLibrary("native-lib");
    }

    private native static void blurBitmap(Bitmap bitmap, int radius);

    public static void blurAsync(final Bitmap source, final int radius, final BitmapCallback<Bitmap> callback) {
        AsyncTask<Bitmap, Void, Object> asyncTask = new AsyncTask<Bitmap, Void, Object>() {
            @Override
            protected Object doInBackground(Bitmap... params) {
                return blurInBackground(params);
            }

            @Override
            protected void onPostExecute(Object o) {
                deliverResult((Bitmap)o);
            }

            protected Bitmap blurInBackground(Bitmap... params) {
                return blurCopy(params[0], radius);
            }

            protected void deliverResult(Bitmap result) {
                super.onPostExecute(result);
                callback.onResult(result);
            }
        };
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, source);
    }

    public static Bitmap blurCopy(Bitmap source, int radius) {
        Bitmap src = null;
        try {
            src = source.copy(Bitmap.Config.ARGB_8888, true);
            blurBitmap(src, radius);
        } catch (Throwable e) {
            if (DebugLog.isDebug()) { DebugLog.logException(e); }
        }
        // If the copy succeeds but the native blur throws, the unblurred copy is returned. If
        // copying throws, src stays null and the original source comes back.
        return src != null ? src : source;
    }
}

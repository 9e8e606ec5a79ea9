/*
 * Runs a native radial blur on a background AsyncTask and hands the result to a RadialBlurCallback
 * on the main thread. A single static task is shared across calls: starting a new blur cancels the
 * previous one, and cancelTask cancels a running one and forgets it. Pixels are blurred in an
 * array and written into a fresh ARGB_8888 copy, so source keeps its own pixels.
 */
package com.zalvilor.android.blur;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.ralsadex.framework.log.DebugLog;

/**
 * This class has methods for doing the blur
 * algorithm on a {@link Bitmap} object.
 * 该库使用jni方法调用c++底层代码
 */

public class RadialBlur {

    /**
     * The call back interface for the blur that this library provides.
     * 本地回调
     */
    public interface RadialBlurCallback {
        void onResult(final Bitmap result);
    }

    private native static void blur(int[] pixels, int w, int h, int radius);

    private static AsyncTask task;

    public static void blurAsync(final Bitmap source, final int radius, final RadialBlurCallback callback) {
        if (task != null && !task.isCancelled()) { //判断是否有任务，有的话直接取消
            // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so the old callback
            // is skipped.
            task.cancel(true);
        }

        task = new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                return blurPixels(params);
            }

            @Override
            protected void onPostExecute(Object o) {
                deliverResult((Bitmap) o); //回调结果出去
            }

            protected Bitmap blurPixels(Object... params) {
                // Null is delivered in five cases: the task was cancelled before work began,
                // source is null, source is recycled, the copy returns null, or an
                // OutOfMemoryError reaches the outer catch.
                if (isCancelled()) return null;
                if(source != null){
                    try {
                        int w = source.getWidth();  //宽
                        int h = source.getHeight(); //高
                        int[] pix = new int[w * h]; //像素组
                        if(source.isRecycled()){
                            return null;
                        }
                        source.getPixels(pix, 0, w, 0, 0, w, h);  //获取像素
                        blur(pix, w, h, radius);//具体调用变换的地方
                        Bitmap bitmap = source.copy(Bitmap.Config.ARGB_8888, true);
                        if (bitmap == null) return null;
                        // An OutOfMemoryError here is swallowed and the copy is still returned,
                        // holding source's unblurred pixels.
                        try{
                            bitmap.setPixels(pix, 0, w, 0, 0, w, h);
                        }catch (OutOfMemoryError e){
                            System.gc();
                            DebugLog.isDebug();
                        }
                        return bitmap;
                    } catch (OutOfMemoryError e) {
                        System.gc();
                        DebugLog.isDebug();
                    }
                }


                return null;
            }

            protected void deliverResult(Bitmap result) {
                super.onPostExecute(result);
                callback.onResult(result);
            }
        };
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public static void cancelTask() {
        // A PENDING task is not cancelled, only forgotten, so it may still run and call back.
        if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
            task.cancel(true);
        }
        task = null;
    }
}

/*
 * Runs a native motion blur on a bitmap's pixels in a background AsyncTask and reports the bitmap
 * to a callback on the main thread. The static task field holds the newest job: blurAsync cancels
 * the previous one before starting another, and cancelTask drops it. The blurred pixels are
 * written back into the caller's own bitmap, so the callback receives the same object as source.
 * An OutOfMemoryError leaves it unblurred.
 */
package com.zalvilor.android.blur;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.ralsadex.framework.log.DebugLog;

public class MotionBlur {

    private static AsyncTask task;

    private native static void blurBitmap(int[] bmp, int width, int height, int radius);

    public interface MotionBlurCallback{
        void onResult(Bitmap result);
    }

    public static void blurAsync(final Bitmap source, final int radius, final MotionBlurCallback callback){
        if(task != null && !task.isCancelled()){
            // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so this task's
            // callback is never called.
            task.cancel(true);
        }
        task = new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                return blurPixels(params);
            }

            @Override
            protected void onPostExecute(Object o) {
                deliverResult((Bitmap) o);
            }

            protected Bitmap blurPixels(Object... params) {
                // A task cancelled before it starts, or with no source copy, delivers null.
                if(isCancelled() || source == null) return null;
                try{
                    int w = source.getWidth();
                    int h = source.getHeight();
                    int[] pix = new int[w * h];
                    source.getPixels(pix, 0, w, 0, 0, w, h);
                    blurBitmap(pix,w,h,radius);
                    source.setPixels(pix,0,w,0,0,w,h);
                }catch (OutOfMemoryError e){
                    System.gc();
                    DebugLog.isDebug();
                }
                return source;
            }

            protected void deliverResult(Bitmap result) {
                super.onPostExecute(result);
                callback.onResult(result);
            }
        };
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public static void cancelTask(){
        // Only a RUNNING task is cancelled. A PENDING one is just forgotten and still runs and
        // calls back.
        if(task != null && task.getStatus() == AsyncTask.Status.RUNNING){
            task.cancel(true);
        }
        task = null;
    }

}

package com.zalvilor.android.cameralib.utils;

/**
 * Receives the result of an asynchronous bitmap operation, on the main thread.
 */
public interface BitmapCallback<T> {
    void onResult(T result);
}

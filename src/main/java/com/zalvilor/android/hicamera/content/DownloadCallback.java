package com.zalvilor.android.hicamera.content;

/**
 * FileDownloader's result: onSuccess with the saved file, or onComplete alone when it failed.
 */
public interface DownloadCallback<T> {

    void onSuccess(T result);

    void onComplete();
}

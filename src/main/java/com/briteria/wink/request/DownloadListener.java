package com.briteria.wink.request;

/**
 * Hears of a download's state changes (with the error that stopped it, if any) and progress.
 */
public interface DownloadListener {
    void onStateChanged(DownloadTask task, Throwable error);

    void onProgress(DownloadTask task);
}

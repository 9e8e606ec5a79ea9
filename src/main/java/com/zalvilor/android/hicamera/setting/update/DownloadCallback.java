package com.zalvilor.android.hicamera.setting.update;

/**
 * The DownloadManager status of one download, by its id.
 */
public interface DownloadCallback {

    void Success(long id);

    void fail(long id);

    void cancel(long id);

    void running(long id);

    void paused(long id);

    void pending(long id);
}

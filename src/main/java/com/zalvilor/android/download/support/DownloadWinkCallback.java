package com.zalvilor.android.download.support;

import com.briteria.wink.request.DownloadListener;
import com.briteria.wink.request.DownloadTask;
import com.ralsadex.framework.notification.NotificationCenter;

/**
 * Puts every download's state changes and progress on the app's event bus, as a WinkEvent and a
 * WinkTypeEvent.
 */
public class DownloadWinkCallback implements DownloadListener {
    @Override
    public void onStateChanged(DownloadTask task, Throwable error) {
        NotificationCenter.getInstance().publish(WinkEvent.statusChanged(task, error));
        NotificationCenter.getInstance().publish(new WinkTypeEvent(1, task));
    }

    @Override
    public void onProgress(DownloadTask task) {
        NotificationCenter.getInstance().publish(new WinkEvent(2, task, null));
        NotificationCenter.getInstance().publish(new WinkTypeEvent(2, task));
    }
}

/*
 * Implements wink's stats handler with an empty handle, so each task's download stats are dropped.
 */
package com.zalvilor.android.download.support;

import com.briteria.wink.DownloadStatHandler;
import com.briteria.wink.request.DownloadStats;
import com.briteria.wink.request.DownloadTask;

public class DownloadStat implements DownloadStatHandler {
    @Override
    public void handle(DownloadTask task, DownloadStats stats) {
    }
}

package com.briteria.wink;

import com.briteria.wink.request.DownloadStats;
import com.briteria.wink.request.DownloadTask;

/**
 * Receives each download's figures when it ends.
 */
public interface DownloadStatHandler {
    void handle(DownloadTask task, DownloadStats stats);
}

package com.briteria.wink;

import com.briteria.wink.request.DownloadListener;

/**
 * The components a WinkModule registers: the callback every download reports to.
 */
public class WinkRegistry {
    private DownloadListener callback;

    public void registerCallback(DownloadListener callback) {
        this.callback = callback;
    }

    DownloadListener getCallback() {
        return callback;
    }
}

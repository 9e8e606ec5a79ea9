package com.zalvilor.android.download.support;

import com.briteria.wink.request.DownloadTask;

/**
 * A download's news on the event bus: event 1 when its state changed (error says why it
 * stopped, if it failed), 2 when its progress moved.
 */
public class WinkEvent {
    public final int event;
    public final DownloadTask entity;
    public final Throwable error;

    public WinkEvent(int event, DownloadTask entity, Throwable error) {
        this.event = event;
        this.entity = entity;
        this.error = error;
    }

    public static WinkEvent statusChanged(DownloadTask entity, Throwable error) {
        return new WinkEvent(1, entity, error);
    }
}

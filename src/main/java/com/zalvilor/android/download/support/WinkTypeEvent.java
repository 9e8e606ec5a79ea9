package com.zalvilor.android.download.support;

import com.briteria.wink.request.DownloadTask;

/**
 * The same news for screens that follow one kind of download: its type is the task's tag.
 */
public class WinkTypeEvent {
    public final int event;
    public final DownloadTask entity;

    public WinkTypeEvent(int event, DownloadTask entity) {
        this.event = event;
        this.entity = entity;
    }

    public String getType() {
        return entity.getTag();
    }
}

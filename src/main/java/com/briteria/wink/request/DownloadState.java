package com.briteria.wink.request;

/**
 * The states of a download, as callers read them through value().
 */
public enum DownloadState {
    intialized, active, paused, stopped, completed, deleted;

    public int value() {
        return ordinal();
    }
}

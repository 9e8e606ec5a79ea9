/*
 * Plain counters a download fills in; its speeds are bytes per second and its times and durations
 * are stored as given.
 */
package com.briteria.wink.request;

/**
 * The history of one download: how often and when it ran, and its speeds (bytes per second).
 */
public class DownloadRecord {
    public int startCount;
    public long startTime;
    public long lastTime;
    /**
     * activeSeconds and totalSeconds are separate counters, so time spent running can be told
     * apart from the whole span.
     */
    public int activeSeconds;
    public int totalSeconds;
    /**
     * Kept as a long here; DownloadItem.getPeakSpeed casts it to int.
     */
    public long peakSpeed;
    public long averageSpeed;
    public long currentSpeed;

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }

    public void setActiveSeconds(int activeSeconds) {
        this.activeSeconds = activeSeconds;
    }

    public void setTotalSeconds(int totalSeconds) {
        this.totalSeconds = totalSeconds;
    }

    public void setPeakSpeed(long peakSpeed) {
        this.peakSpeed = peakSpeed;
    }

    public void setAverageSpeed(long averageSpeed) {
        this.averageSpeed = averageSpeed;
    }

    public void setCurrentSpeed(long currentSpeed) {
        this.currentSpeed = currentSpeed;
    }
}

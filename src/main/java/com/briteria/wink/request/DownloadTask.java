/*
 * Wraps one DownloadItem with its runtime state: status, progress, cancel flag, listener and a
 * DownloadStats. The download loop calls begin(), then addBytes() for each read, polling
 * shouldNotify() to throttle progress callbacks, then update() with the outcome and finish().
 * begin(), update() and finish() copy the figures from DownloadStats into the item's
 * DownloadRecord, when one exists. The initial DownloadState comes from the item's stored status,
 * and the initial peak speed from the item.
 */
package com.briteria.wink.request;

import android.content.Context;

import com.briteria.wink.ResumeChecker;
import com.briteria.wink.Wink;
import com.briteria.wink.util.CompareUtils;

public class DownloadTask {
    public final static int PROGRESS_START = 0;
    public final static int PROGRESS_MAX = 100;
    public final static int PROGRESS_HALF = 50;
    private final Context context;
    private final DownloadItem item;
    public final DownloadStats stats;
    private int status;
    private boolean counted;
    private DownloadListener listener;
    private int progress = PROGRESS_START;
    private int peakSpeed;
    private DownloadState state;
    /**
     * -1 means no checkpoint yet; the first addBytes() sets it to the item's current byte count.
     */
    private long lastCheckpoint = -1;
    private boolean cancelled = false;
    /**
     * Minimum growth of 2048 bytes between progress notifications.
     */
    private static final int MIN_UPDATE_BYTES = 2 * 1024;
    private String key;
    private String tag;
    private int id;

    /**
     * A request to download url under the caller's key; tag names the caller's kind of download.
     */
    public DownloadTask(String url, String key, String tag) {
        // Takes the context and the DownloadItem for url from the Wink singleton, so that
        // singleton must already be set up.
        this(Wink.getInstance().getContext(), Wink.getInstance().getItem(url));
        this.key = key;
        this.tag = tag;
    }

    public DownloadTask(Context context, DownloadItem item) {
        this.context = context;
        this.item = item;
        this.stats = new DownloadStats();
        this.peakSpeed = item.getPeakSpeed();
        state = stateOf(item);
    }

    /**
     * Item status 0 maps to intialized, 1 to 3 map to paused and 4 maps to stopped. Any other
     * value falls through to deleted.
     */
    private static DownloadState stateOf(final DownloadItem item) {
        DownloadState state = DownloadState.deleted;
        switch (item.getStatus()) {
            case 0:
                state = DownloadState.intialized;
                break;
            case 1:
            case 2:
            case 3:
                state = DownloadState.paused;
                break;
            case 4:
                state = DownloadState.stopped;
                break;
        }
        return state;
    }

    public boolean canResume() {
        return ResumeChecker.isResumable(item.getResumeKey());
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    public void setCounted(boolean counted) {
        this.counted = counted;
    }

    public boolean isCounted() {
        return counted;
    }

    public Context getContext() {
        return context;
    }

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    public void clearListener() {this.listener = null;}

    public DownloadListener getListener() {
        return listener;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    /**
     * Synchronized so that a cancel() from another thread is seen by the download loop polling
     * this method.
     */
    public synchronized boolean isCancelled() {
        return cancelled;
    }

    public synchronized void cancel() {
        cancelled = true;
    }

    public int getState() {
        return state.value();
    }

    public void setState(DownloadState state) {
        this.state = state;
    }

    public DownloadItem getItem() {
        return item;
    }

    public DownloadStats getStats() {
        return stats;
    }

    /**
     * startCount rises on every begin() when a record exists. The record's start time is only set
     * when the task is counted.
     */
    public void begin() {
        stats.begin(item.getCurrentBytes());
        DownloadRecord r = item.getRecord();
        if (r != null) {
            r.startCount++;
        }
        if (counted && r != null) {
            r.setStartTime(stats.startTime);
        }
    }

    /**
     * Passes the outcome to DownloadStats.complete(), which computes the seconds and speeds, then
     * copies them to the record. It does nothing more when the item has no record.
     */
    public void update(final int status) {
        stats.complete(status);
        DownloadRecord r = item.getRecord();
        if (r == null) {
            return;
        }
        r.setLastTime(System.currentTimeMillis());
        r.setActiveSeconds(stats.activeSeconds);
        r.setTotalSeconds(stats.totalSeconds);
        r.setPeakSpeed(stats.peakSpeed);
        r.setAverageSpeed(stats.averageSpeed);
        r.setCurrentSpeed(stats.currentSpeed);
    }

    /**
     * Takes one more sample before copying the speeds. After complete() has run, that sample
     * changes nothing.
     */
    public void finish() {
        stats.sample();
        DownloadRecord r = item.getRecord();
        if (r != null) {
            r.setAverageSpeed(stats.averageSpeed);
            r.setPeakSpeed(stats.peakSpeed);
            r.setCurrentSpeed(stats.currentSpeed);
        }
    }

    public void addBytes(final int read) {
        stats.addBytes(read);
        if (lastCheckpoint == -1) {
            lastCheckpoint = item.getCurrentBytes();
        }
    }

    /**
     * Example: with a checkpoint of 10000 and 12100 bytes now, diff is 2100, which is at least
     * 2048. The method returns true and moves the checkpoint to 12100. At 11000 bytes it returns
     * false and the checkpoint stays. Before any addBytes(), diff counts from -1.
     */
    public boolean shouldNotify() {
        final int diff = (int) (item.getCurrentBytes() - lastCheckpoint);
        if (diff >= MIN_UPDATE_BYTES) {
            lastCheckpoint = item.getCurrentBytes();
            return true;
        } else {
            return false;
        }
    }

    public int getPeakSpeed() {
        return peakSpeed;
    }

    public void setPeakSpeed(int peakSpeed) {
        this.peakSpeed = peakSpeed;
    }

    /**
     * Orders by progress first; ties are ordered by the earlier startTime.
     */
    public int compareByProgress(final DownloadTask another) {
        int result = CompareUtils.compareInts(progress, another.progress);
        if (result != 0) {
            return result;
        }
        return CompareUtils.compareLongs(stats.startTime, another.stats.startTime);
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public String getTag() {
        return tag;
    }

    public String getUrl() {
        return item.getUrl();
    }

    public String getFilePath() {
        return Wink.getInstance().getFilePath(this);
    }
}

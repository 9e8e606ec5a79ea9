/*
 * Tracks timing, byte counts and speeds for one download, and records the first result code. The
 * call order is begin(), then addBytes() for each read, then complete() with a status. begin()
 * stamps startTime. complete() stamps finishTime once, records the result, derives the second
 * counts and takes a last speed sample. sample() only computes figures while sampleTime is
 * non-zero, which is from the moment a result is first recorded until complete() clears it.
 */
package com.briteria.wink.request;

import android.os.Bundle;

/**
 * Timing and speed figures for a download. averageSpeed is measured from startTime. activeSeconds
 * and totalSeconds are measured from finishTime, which the first complete() call sets.
 */
public class DownloadStats {

    /**
     * Integer.MAX_VALUE marks "no result yet"; hasResult() compares against it, so a real code of
     * that value would read as no result.
     */
    public int resultCode = Integer.MAX_VALUE;
    public Bundle extras;

    public long startTime;
    public long finishTime;
    public long bytesTotal;
    public long offset;
    public long lastActivity;
    public int totalSeconds;
    public int activeSeconds;
    public int elapsedSeconds;
    public long averageSpeed;
    public long currentSpeed;//bytes per seconds
    public long peakSpeed;

    /**
     * Bytes added since the last sample() and the time of that sample; together they give
     * currentSpeed.
     */
    private int bytesSinceSample;
    private long sampleTime;

    void begin(final long offset) {
        startTime = System.currentTimeMillis();
        this.offset = offset;
    }

    void finish() {
        this.finishTime = System.currentTimeMillis();
        this.elapsedSeconds = (int) ((finishTime - startTime) / 1000);
    }

    boolean hasResult() {
        return resultCode != Integer.MAX_VALUE;
    }

    /**
     * Records success only when no result exists yet. It also starts the sampling window, so a
     * later sample() measures from this moment.
     */
    void markSuccess() {
        if (hasResult()) {
            return;
        }
        resultCode = 0;
        this.lastActivity = System.currentTimeMillis();
        this.sampleTime = lastActivity;
        this.activeSeconds = (int) ((lastActivity - finishTime) / 1000);
    }

    void setResult(int code, Bundle extras) {
        if (hasResult()) {
            resultCode = code;
            this.extras = extras;
        } else {
            resultCode = code;
            this.extras = extras;
            this.lastActivity = System.currentTimeMillis();
            this.sampleTime = lastActivity;
            this.activeSeconds = (int) ((lastActivity - finishTime) / 1000);
        }
    }

    /**
     * Synchronized with addBytes() and sample(), so the byte counters are not changed while a
     * sample reads them. A zero code goes through markSuccess() and any other code through
     * setResult(). An existing result is overwritten by a different code, but its activeSeconds is
     * kept.
     */
    synchronized void complete(final int resultCode) {
        if (finishTime == 0) {
            finish();
        }
        if (!hasResult()) {
            if (resultCode != 0) {
                setResult(resultCode, null);
            } else {
                markSuccess();
            }
        } else if (this.resultCode != resultCode) {
            this.resultCode = resultCode;
        }

        totalSeconds = (int) ((System.currentTimeMillis() - finishTime) / 1000);

        sample();
        // Clearing sampleTime makes every later sample() return at once, so the figures stay as
        // they were at completion.
        sampleTime = 0;
    }

    synchronized void addBytes(final int count) {
        bytesTotal += count;
        bytesSinceSample += count;
        lastActivity = System.currentTimeMillis();
    }

    /**
     * Example: 500000 bytes in total, 2000 ms after startTime, gives averageSpeed 500000*1000/2000
     * = 250000. If no time has passed since the last sample, the current and peak speeds keep
     * their old values.
     */
    public synchronized void sample() {
        if (sampleTime == 0) {
            return;
        }

        final long currentTime = System.currentTimeMillis();
        //average
        final long elapsedMillis = currentTime - startTime;
        if (elapsedMillis > 0) {
            averageSpeed = bytesTotal * 1000 / elapsedMillis;
        }
        //current
        final long diffMillsec = currentTime - sampleTime;
        if (diffMillsec == 0) {
            return;
        }
        // Example: 40000 bytes over 500 ms gives 40000*1000/500 = 80000 bytes per second.
        // peakSpeed only ever rises.
        currentSpeed = bytesSinceSample * 1000L / diffMillsec;
        if (currentSpeed > peakSpeed) {
            peakSpeed = currentSpeed;
        }

        sampleTime = currentTime;
        bytesSinceSample = 0;
    }
}

/*
 * Enumerates a download's states, each with a fixed integer code that value() returns and
 * valueOf(int) maps back to the constant.
 */
package com.zalvilor.android.hicamera.camera.mask;

import android.support.annotation.Keep;

@Keep
public enum DownloadStatus {
    INIT(0),//什么也没做
    WAIT(1),//等待下载
    DOWNLOADING(2),//正在下载
    DOWNLOADED(3),//已下载
    FAILED(4);//下载失败

    private int value = 0;

    private DownloadStatus(int value) {
        this.value = value;
    }

    /**
     * Overloads the enum's built-in valueOf(String). Any code outside 0 to 4, such as -1 or 7,
     * falls back to INIT.
     */
    public static DownloadStatus valueOf(int value) {
        switch (value) {
            case 0:
                return INIT;
            case 1:
                return WAIT;
            case 2:
                return DOWNLOADING;
            case 3:
                return DOWNLOADED;
            case 4:
                return FAILED;
            default:
                return INIT;
        }
    }

    public int value() {
        return this.value;
    }
}

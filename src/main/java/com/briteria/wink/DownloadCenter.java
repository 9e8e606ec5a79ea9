package com.briteria.wink;

/**
 * Holds the settings Wink was initialised with.
 */
public class DownloadCenter {
    private static final DownloadCenter INSTANCE = new DownloadCenter();
    WinkBuilder settings = new WinkBuilder();

    public static DownloadCenter getInstance() {
        return INSTANCE;
    }

    public WinkBuilder getSettings() {
        return settings;
    }
}

package com.zalvilor.android.cameralib.utils;

import com.zalvilor.android.hicamera.BuildConfig;

/**
 * Channel checks. The Google Play flavours (names ending in "GP") are the global channel; the
 * others are China channels.
 */
public class CompatUtils {

    public static boolean isChinaChannel() {
        return !BuildConfig.FLAVOR.endsWith("GP");
    }

    /**
     * True on the global channel, where the game entries, the update dialog and the generic share
     * entry are offered.
     */
    public static boolean isSupported() {
        return !isChinaChannel();
    }
}

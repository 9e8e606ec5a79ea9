package com.zalvilor.android.hicamera.config;

/**
 * The app's region flag: "N" where watermark removal is not offered.
 */
public class RegionConfig {

    private static final String REGION = "N";

    public static String getRegion() {
        return REGION;
    }
}

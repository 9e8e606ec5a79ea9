package com.zalvilor.android.hicamera.config;

/**
 * Switches for optional features.
 */
public class FeatureSwitch {

    private static final boolean FACEBOOK_POST_ENABLED = true;

    public static boolean isFacebookPostEnabled() {
        return FACEBOOK_POST_ENABLED;
    }
}

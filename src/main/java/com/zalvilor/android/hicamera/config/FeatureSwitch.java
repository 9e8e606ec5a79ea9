package com.zalvilor.android.hicamera.config;

/**
 * Switches for optional features.
 */
public class FeatureSwitch {

    private static final boolean FACEBOOK_POST_ENABLED = true;
    private static final boolean PREVIEW_AD_SHOWN = true;

    public static boolean isFacebookPostEnabled() {
        return FACEBOOK_POST_ENABLED;
    }

    /** Whether the result screen shows its native ad. */
    public static boolean isPreViewShowAd() {
        return PREVIEW_AD_SHOWN;
    }
}

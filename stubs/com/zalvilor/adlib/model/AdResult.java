package com.zalvilor.adlib.model;

import com.zalvilor.android.adsdk.ads.HKNativeAd;

/** Stand-in for the ad library's load result: the native ad that was loaded. */
public class AdResult {
    public HKNativeAd nativeAd;

    public AdResult(HKNativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }
}

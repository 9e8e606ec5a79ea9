package com.zalvilor.android.ad;

import com.zalvilor.android.adsdk.ads.HKNativeAd;

/** A screen that holds a native ad for its fragments to show. */
public interface NativeAdProvider {
    HKNativeAd getNativeAd();
}

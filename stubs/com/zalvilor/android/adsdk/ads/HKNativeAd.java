package com.zalvilor.android.adsdk.ads;

import android.content.Context;

/** Stand-in for the in-house ad SDK's native ad (see HkAd); adlib's NativeAdViews lays it out. */
public class HKNativeAd extends HkAd {

    public HKNativeAd(Context context, String unitId) {
        super(context, unitId);
    }

    public void destory() {
        release();
    }
}

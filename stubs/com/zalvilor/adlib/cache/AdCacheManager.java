package com.zalvilor.adlib.cache;

import com.zalvilor.android.adsdk.ads.HKNativeAd;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the ad library's ad cache: keeps one loaded native ad per ad unit until a screen takes it. */
public class AdCacheManager {
    private static final AdCacheManager INSTANCE = new AdCacheManager();
    private final Map<String, HKNativeAd> ads = new HashMap<>();

    public static AdCacheManager getInstance() {
        return INSTANCE;
    }

    public synchronized void put(String unitId, HKNativeAd ad) {
        release(unitId);
        ads.put(unitId, ad);
    }

    /** The ad kept for the unit, no longer kept; null when there is none. */
    public synchronized HKNativeAd take(String unitId) {
        return ads.remove(unitId);
    }

    /** Destroys the ad kept for the unit. */
    public synchronized void release(String unitId) {
        HKNativeAd ad = ads.remove(unitId);
        if (ad != null) {
            ad.destory();
        }
    }
}

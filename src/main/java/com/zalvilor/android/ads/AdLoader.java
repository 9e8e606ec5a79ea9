package com.zalvilor.android.ads;

import android.content.Context;

import com.zalvilor.adlib.cache.AdCacheManager;
import com.zalvilor.android.adsdk.ads.HKNativeAd;
import com.zalvilor.android.adsdk.ads.HkAdListener;

/**
 * Preloads a native ad for a unit into the ad cache, where the next screen of that unit
 * (ads.AdViewModel) takes it. The placement ("[1]": one ad) is the ad platforms' concern; one ad is loaded.
 */
public class AdLoader {

    public static void loadAd(Context context, final String unitId, String placement) {
        final HKNativeAd ad = new HKNativeAd(context, unitId);
        ad.setAdListener(new HkAdListener() {
            @Override
            public void onAdLoaded() {
                AdCacheManager.getInstance().put(unitId, ad);
            }

            @Override
            public void onAdFailed(int errorCode) {
            }

            @Override
            public void onAdShow() {
            }

            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdClosed() {
            }
        });
        ad.loadAd();
    }
}

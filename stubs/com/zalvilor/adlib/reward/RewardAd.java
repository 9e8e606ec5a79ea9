package com.zalvilor.adlib.reward;

import com.zalvilor.android.adsdk.ads.HkRewardVideoAd;

/** Stand-in for the ad library's rewarded-video holder: the SDK's video ad and whether it was shown. */
public class RewardAd {
    public final HkRewardVideoAd ad;
    public boolean used;

    public RewardAd(HkRewardVideoAd ad) {
        this.ad = ad;
    }
}

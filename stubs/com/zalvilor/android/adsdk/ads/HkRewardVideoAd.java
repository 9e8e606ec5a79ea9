package com.zalvilor.android.adsdk.ads;

import android.content.Context;

/**
 * Stand-in for the in-house ad SDK's rewarded video (see HkAd): show opens HkInterstitialActivity, where
 * the "video" runs VIDEO_MILLIS; the reward is reported when it has run to its end, and leaving the page
 * reports closed (with no reward if it is left earlier).
 */
public class HkRewardVideoAd extends HkInterstitialAd {
    public static final long VIDEO_MILLIS = 5000;
    private RewardListener rewardListener;

    public interface RewardListener {
        void onRewarded();
    }

    public HkRewardVideoAd(Context context, String unitId) {
        super(context, unitId);
    }

    public void setRewardListener(RewardListener rewardListener) {
        this.rewardListener = rewardListener;
    }

    public boolean isAdLoaded() {
        return isLoaded();
    }

    void reward() {
        if (rewardListener != null && !destroyed) {
            rewardListener.onRewarded();
        }
    }
}

package com.zalvilor.android.ad;

import android.app.Activity;

import com.ralsadex.framework.notification.NotificationCenter;
import com.zalvilor.adlib.reward.RewardAd;
import com.zalvilor.android.ad.event.AdEvent;
import com.zalvilor.android.adsdk.ads.HkAdListener;
import com.zalvilor.android.adsdk.ads.HkRewardVideoAd;
import com.zalvilor.android.hicamera.R;
import com.zalvilor.android.hicamera.analytics.FacebookEventLogger;

import java.util.Collections;

/**
 * The app's rewarded video: loadRewardAd loads one (one load at a time), getRewardAd hands it out once
 * loaded and until removed. What the video does is published as an AdEvent: ad_load when it is ready,
 * ad_show, ad_complete when it has earned its reward, ad_close.
 */
public class RewardAdManager implements HkAdListener, HkRewardVideoAd.RewardListener {
    private static final RewardAdManager INSTANCE = new RewardAdManager();
    private RewardAd rewardAd;
    private HkRewardVideoAd loading;
    private String adType = "type_default";

    public static RewardAdManager getInstance() {
        return INSTANCE;
    }

    /** The screen that asks for videos, reported with each request. */
    public void setAdType(String adType) {
        this.adType = adType;
    }

    public RewardAd getRewardAd() {
        return rewardAd != null && !rewardAd.used && rewardAd.ad.isAdLoaded() ? rewardAd : null;
    }

    public void loadRewardAd(Activity activity) {
        if (loading != null) {
            return;
        }
        FacebookEventLogger.logEventWithParams("video_ad_request", Collections.singletonMap("type", adType));
        loading = new HkRewardVideoAd(activity, activity.getString(R.string.reward_ad_unitid_store));
        loading.setAdListener(this);
        loading.setRewardListener(this);
        loading.loadAd();
    }

    public void removeRewardAd() {
        rewardAd = null;
    }

    @Override
    public void onAdLoaded() {
        rewardAd = new RewardAd(loading);
        loading = null;
        publish("ad_load");
    }

    @Override
    public void onAdFailed(int errorCode) {
        loading = null;
    }

    @Override
    public void onAdShow() {
        publish("ad_show");
    }

    @Override
    public void onRewarded() {
        publish("ad_complete");
    }

    @Override
    public void onAdClicked() {
    }

    @Override
    public void onAdClosed() {
        publish("ad_close");
    }

    private static void publish(String action) {
        NotificationCenter.getInstance().publish(new AdEvent(action));
    }
}

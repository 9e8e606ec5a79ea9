/*
 * Wraps the Vungle publisher SDK singleton as a reward-video adapter. loadAd registers an event
 * listener and asks the SDK to load the placement given in the server extras. The listener later
 * sets the isAdLoaded flag when the SDK reports that the placement is available, and clears it
 * when playback ends. isAdLoaded() combines that flag with the SDK's own playable check, show
 * plays the stored placement, and the lifecycle methods forward pause and resume and remove the
 * listener on destroy. SDK callbacks are posted to the UI thread before the ad listener is
 * notified.
 */
package com.zalvilor.android.adsdk.ads.mediator.implAdapter.vungle;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.zalvilor.android.adsdk.ads.log.AdLog;
import com.zalvilor.android.adsdk.ads.mediator.HawkAdPlatform;
import com.zalvilor.android.adsdk.ads.mediator.core.thread.UiThreadRunner;
import com.zalvilor.android.adsdk.ads.mediator.iadapter.RewardVideoAdapter;
import com.vungle.publisher.VungleAdEventListener;
import com.vungle.publisher.VunglePub;

import java.util.Map;

public class VungleRewardVedioAdapter extends RewardVideoAdapter {
    final VunglePub vunglePub = VunglePub.getInstance();
    private String mUnitId;
    private boolean isAdLoaded = false;



    @Override
    protected void loadAd(Context context, Map<String, Object> serverExtras) {
        // The key is the lowercase "placementid"; when it is absent, failure code 1 is reported
        // and nothing is loaded.
        if (serverExtras.containsKey("placementid")) {
            mUnitId  =  (String) serverExtras.get("placementid");
            AdLog.e(  "VungleRewardVedioAdapter loadAd........." );
            // The listener is registered before loadAd so that the availability callback for this
            // load reaches this adapter.
            vunglePub.addEventListeners(mVungleAdEventListener);
            // Reset so that the next availability update for this load fires onAdLoaded again.
            isAdLoaded = false;
            vunglePub.loadAd(mUnitId);
        } else {
            if (getAdListener() != null) {
                getAdListener().onAdFailedLoad(1);
            }
            AdLog.e("激励视频 unid 为空");
        }

    }


    @Override
    public void show() {
        if (vunglePub != null) {
            vunglePub.playAd(mUnitId, null);
        }

    }

    @Override
    public boolean isUseable() {
        boolean isUseable = false;
        try {
            isUseable = VunglePub.class != null;
        } catch (Exception e) {
            AdLog.e("没有集成 VunglePub 原生广告Sdk");
        } catch (NoClassDefFoundError error) {

        }

        return isUseable;
    }


    @Override
    public boolean isAdLoaded() {
        // All four conditions must hold: a placement id is set, the SDK exists, the flag was set
        // by an availability update, and the SDK still reports the ad playable. After onAdEnd
        // clears the flag, this returns false even if the SDK still says playable.
        return !TextUtils.isEmpty(mUnitId) && vunglePub != null && isAdLoaded && vunglePub.isAdPlayable(mUnitId);
    }

    @Override
    public String getSdkName() {
        return HawkAdPlatform.RewardVedioPlatForms.Vungle.name();
    }

    @Override
    public int getSdkType() {
        return HawkAdPlatform.RewardVedioPlatForms.Vungle.id;
    }


    public void onResume() {
        vunglePub.onResume();
    }

    public void onPause() {
        vunglePub.onPause();
    }

    @Override
    public void onDestroy() {
        // Only the listener is removed; the shared SDK singleton itself stays in place.
        vunglePub.removeEventListeners(mVungleAdEventListener);
    }


    private VungleAdEventListener mVungleAdEventListener = new VungleAdEventListener() {
        // The flag is cleared at once on the calling thread, so isAdLoaded() is already false
        // before the UI-thread callbacks run.
        public void onAdEnd(@NonNull String placementId, boolean wasSuccessfulView, final boolean wasCallToActionClicked) {
            isAdLoaded = false;
            UiThreadRunner.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Exactly one event is reported per ad end: a call-to-action click is reported
                    // as a click with no close, and any other end is reported as a close.
                    if (wasCallToActionClicked && getAdListener() != null) {
                        getAdListener().onAdClicked();//点击事件
                    }
                    if (!wasCallToActionClicked && getAdListener() != null) {
                        getAdListener().onAdClosed();//关闭事件
                    }
                }
            });
        }

        public void onAdStart(@NonNull String placementId) {
            UiThreadRunner.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (getAdListener() != null) {
                        getAdListener().onAdShow();
                    }
                }
            });
        }

        public void onUnableToPlayAd(@NonNull String placementId, String reason) {
            AdLog.e("onUnableToPlayAd error,placementId :" + placementId + " reason: " + reason);
            UiThreadRunner.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (getAdListener() != null) {
                        // A play failure is reported through onAdFailedLoad with code 3.
                        getAdListener().onAdFailedLoad(3);
                    }
                }
            });
        }

        public void onAdAvailabilityUpdate(@NonNull final String placementId, final boolean isAdAvailable) {
            UiThreadRunner.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The !isAdLoaded guard makes onAdLoaded fire at most once per loadAd even
                    // when several availability updates arrive; the playable check uses the stored
                    // mUnitId rather than the callback's placementId argument.
                    if (!isAdLoaded && isAdAvailable && vunglePub.isAdPlayable(mUnitId) && getAdListener() != null) {
                        isAdLoaded = true;
                        getAdListener().onAdLoaded();
                    }
                }
            });
        }
    };


}

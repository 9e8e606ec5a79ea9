/*
 * Adapts Flurry interstitial ads to InterstitialAdapter using two fields: mFetchingAd holds the
 * instance whose fetch is in progress, and mAdInterstitial holds the one Flurry reports as
 * fetched. requestInterstitialAd destroys any earlier instances before creating a new one and
 * calling fetchAd. The inner InterstitialAdListener moves the fetched ad into mAdInterstitial and
 * relays fetch, display, close, click and error events to the Hawk listener. showInterstitial and
 * isLoaded depend on mAdInterstitial being set and ready, and onDestroy destroys and clears both
 * fields.
 */
package com.zalvilor.android.adsdk.ads.mediator.implAdapter.flurry;

import android.content.Context;
import android.os.Bundle;

import com.flurry.android.ads.FlurryAdErrorType;
import com.flurry.android.ads.FlurryAdInterstitial;
import com.flurry.android.ads.FlurryAdInterstitialListener;
import com.zalvilor.android.adsdk.ads.util.AdLog;
import com.zalvilor.android.adsdk.ads.mediator.HawkAdPlatform;
import com.zalvilor.android.adsdk.ads.mediator.HawkAdRequest;
import com.zalvilor.android.adsdk.ads.mediator.iadapter.InterstitialAdapter;

public class FlurryAdapter extends InterstitialAdapter {

    private FlurryAdInterstitial mAdInterstitial = null;
    private String mPlacementId;
    /**
     * Non-null from fetchAd until onFetched returns that same instance, or until the next request
     * or onDestroy destroys it.
     */
    private FlurryAdInterstitial mFetchingAd = null;

    public void onResume() {

    }

    public void onPause() {

    }

    @Override
    public void onDestroy() {
        if (mAdInterstitial != null) {
            mAdInterstitial.destroy();
            mAdInterstitial = null;
        }
        if (mFetchingAd != null) {
            mFetchingAd.destroy();
            mFetchingAd = null;
        }
    }

    @Override
    public int getSdkType() {
        return HawkAdPlatform.PlatForms.FLURRY.id;
    }

    @Override
    public String getSdkName() {
        return HawkAdPlatform.PlatForms.FLURRY.name();
    }

    @Override
    public boolean isUseable() {
        return FlurryAdInterstitial.class != null;
    }

    @Override
    public void requestInterstitialAd(Context context, Bundle serverParameters, HawkAdRequest mediationAdRequest,
                                      Bundle customEventExtras) {
        // Discarding both earlier ads first means a new request throws away a ready ad, and
        // isLoaded returns false until the new fetch completes.
        if (mAdInterstitial != null) {
            mAdInterstitial.destroy();
        }
        if (mFetchingAd != null) {
            mFetchingAd.destroy();
            mFetchingAd = null;
        }
        mAdInterstitial = null;

        try {
            mPlacementId = (String) serverParameters.get("placementId");
            // Held as mFetchingAd until onFetched hands back the fetched instance.
            FlurryAdInterstitial ad = new FlurryAdInterstitial(context, mPlacementId);
            mFetchingAd = ad;
            ad.setListener(new InterstitialAdListener());
            ad.fetchAd();

        } catch (Throwable e) {
            // Failures in construction or fetchAd, including a null serverParameters, are reported
            // as a load failure with code 0 and then logged.
            if (getHawkAdapterListener() != null)
                getHawkAdapterListener().onAdFailedToLoad(FlurryAdapter.this, 0);
            AdLog.error(e);
        }
    }

    @Override
    public boolean showInterstitial() {
        boolean result = false;
        if (mAdInterstitial != null && mAdInterstitial.isReady()) {
            mAdInterstitial.displayAd();
            result = true;
        }
        return result;
    }

    @Override
    public boolean isLoaded() {
        return mAdInterstitial != null ? mAdInterstitial.isReady() : false;
    }

    class InterstitialAdListener implements FlurryAdInterstitialListener {

        @Override
        public void onFetched(FlurryAdInterstitial adInterstitial) {
            // Stores whichever instance Flurry hands back, and clears mFetchingAd only when it
            // refers to that same instance.
            mAdInterstitial = adInterstitial;
            if (mFetchingAd == adInterstitial)
                mFetchingAd = null;
            if (getHawkAdapterListener() != null)
                getHawkAdapterListener().onAdLoaded(FlurryAdapter.this);
        }

        @Override
        public void onRendered(FlurryAdInterstitial adInterstitial) {

        }

        @Override
        public void onDisplay(FlurryAdInterstitial adInterstitial) {
            if (getHawkAdapterListener() != null)
                getHawkAdapterListener().onAdOpened(FlurryAdapter.this);
        }

        @Override
        public void onClose(FlurryAdInterstitial adInterstitial) {
            if (getHawkAdapterListener() != null)
                getHawkAdapterListener().onAdClosed(FlurryAdapter.this);
        }

        @Override
        public void onAppExit(FlurryAdInterstitial adInterstitial) {

        }

        @Override
        public void onClicked(FlurryAdInterstitial adInterstitial) {
            if (getHawkAdapterListener() != null) {
                // A single click is reported both as a click and as leaving the application.
                getHawkAdapterListener().onAdClicked(FlurryAdapter.this);
                getHawkAdapterListener().onAdLeftApplication(FlurryAdapter.this);
            }
        }

        @Override
        public void onVideoCompleted(FlurryAdInterstitial adInterstitial) {

        }

        @Override
        public void onError(FlurryAdInterstitial adInterstitial, FlurryAdErrorType flurryAdErrorType, int errorCode) {
            // Every Flurry error is reported as a load failure with Flurry's error code, whatever
            // the error type argument is.
            if (getHawkAdapterListener() != null)
                getHawkAdapterListener().onAdFailedToLoad(FlurryAdapter.this, errorCode);
        }
    }

}

/*
 * Adapts an interstitial ad SDK to the mediator's InterstitialAdapter contract.
 * requestInterstitialAd reads a numeric placement from the server parameters, replaces any earlier
 * ad object and starts a load. The inner listener then relays the SDK's load, no-fill, display,
 * click and dismiss callbacks to the adapter listener. showInterstitial displays the last ad
 * object created, and onDestroy releases it, so that one field is the state shared by request,
 * show and destroy.
 */
package com.zalvilor.android.adsdk.ads.mediator.implAdapter.ruvk;

import android.content.Context;
import android.os.Bundle;

import com.zalvilor.android.adsdk.ads.log.AdLog;
import com.zalvilor.android.adsdk.ads.mediator.HawkAdPlatform;
import com.zalvilor.android.adsdk.ads.mediator.HawkAdRequest;
import com.zalvilor.android.adsdk.ads.mediator.iadapter.AdapterHolder;
import com.zalvilor.android.adsdk.ads.mediator.iadapter.InterstitialAdapter;
import com.my.target.ads.InterstitialAd;

public class RuVkAdapter extends InterstitialAdapter {

    /**
     * Key under which the server parameters carry the placement id as a string.
     */
    private static final String AD_UNIT_KEY = "placementId";

    private int mPlacementId;

    /**
     * Current SDK ad object; replaced on each request and destroyed before replacement and in
     * onDestroy.
     */
    private InterstitialAd mInterstitialAd;


    @Override
    public void requestInterstitialAd(Context context, Bundle serverParameters, HawkAdRequest request, Bundle extras) {
        try {
            // The value must be a String holding a decimal integer, e.g. "12345" becomes 12345; a
            // null or non-numeric value throws NumberFormatException and a non-String value throws
            // ClassCastException, and both land in the catch below.
            mPlacementId = Integer.valueOf((String) serverParameters.get(AD_UNIT_KEY));
            // Destroy the previous instance first so it is not left alive once the field stops
            // referring to it.
            if (mInterstitialAd != null) {
                mInterstitialAd.destroy();
            }
            // The application context is passed so the ad object does not keep the caller's
            // context.
            mInterstitialAd = new InterstitialAd(mPlacementId, context.getApplicationContext());
            mInterstitialAd.setListener(new InterstitialListenerForwarder<>());
            mInterstitialAd.load();
        } catch (Throwable throwable) {
            AdLog.logThrowable(throwable);
            if (getHawkAdapterListener() != null) {
                getHawkAdapterListener().onAdFailedToLoad(this, 2001);
            }
        }
    }


    @Override
    public boolean showInterstitial() {
        // Returns true as soon as an ad object exists, whether or not it has finished loading; the
        // result only says that show was attempted.
        if (mInterstitialAd != null) {
            mInterstitialAd.show();
            return true;
        }
        return false;
    }

    public void onPause() {

    }

    public void onResume() {

    }

    @Override
    public void onDestroy() {
        if (mInterstitialAd != null) {
            mInterstitialAd.destroy();
        }
    }



    @Override
    public String getSdkName() {
        return HawkAdPlatform.PlatForms.RUVK.name();
    }

    @Override
    public int getSdkType() {
        return HawkAdPlatform.PlatForms.RUVK.id;
    }

    @Override
    public boolean isUseable() {
        return InterstitialAd.class != null;
    }

    @Override
    public boolean isLoaded() {
        return false;
    }

    /**
     * Relays each SDK event to the mediator listener with the outer adapter as the source; every
     * callback checks for a null listener because none may be attached.
     */
    private class InterstitialListenerForwarder<T extends AdapterHolder>
            implements InterstitialAd.InterstitialAdListener {

        @Override
        public void onLoad(com.my.target.ads.InterstitialAd ad) {
            if (getHawkAdapterListener() != null) {
                getHawkAdapterListener().onAdLoaded(RuVkAdapter.this);
            }
        }

        @Override
        public void onNoAd(String reason, com.my.target.ads.InterstitialAd ad) {
            AdLog.e("ruvk request interstitial fail : " + reason);
            if (getHawkAdapterListener() != null) {
                // A no-fill is reported with code 3, which keeps it apart from the 2001 code used
                // for setup errors.
                getHawkAdapterListener().onAdFailedToLoad(RuVkAdapter.this, 3);
            }
        }

        @Override
        public void onDismiss(com.my.target.ads.InterstitialAd ad) {
            if (getHawkAdapterListener() != null)
                getHawkAdapterListener().onAdClosed(RuVkAdapter.this);
        }

        @Override
        public void onDisplay(com.my.target.ads.InterstitialAd ad) {
            if (getHawkAdapterListener() != null) {
                getHawkAdapterListener().onAdOpened(RuVkAdapter.this);
            }
        }

        @Override
        public void onClick(com.my.target.ads.InterstitialAd ad) {
            if (getHawkAdapterListener() != null) {
                getHawkAdapterListener().onAdClicked(RuVkAdapter.this);
            }
        }

        @Override
        public void onVideoCompleted(com.my.target.ads.InterstitialAd ad) {

        }
    }
}

/*
 * Bridges the Etap interstitial SDK into the mediator's InterstitialAdapter contract.
 * requestInterstitialAd reads the placement id, builds a load request with an anonymous listener
 * and passes it to EtapLib.load. That listener stores the loaded EtapInterstitial in
 * interstitialAd and relays load, error, show, close and click events to the Hawk adapter
 * listener. showInterstitial and isLoaded act only once that field is set and the SDK reports the
 * ad loaded, and onDestroy releases it.
 */
package com.zalvilor.android.adsdk.ads.mediator.implAdapter.batmobi;

import android.content.Context;
import android.os.Bundle;

import com.etap.AdError;
import com.etap.EtapAdType;
import com.etap.EtapBuild;
import com.etap.EtapInterstitial;
import com.etap.EtapLib;
import com.etap.IAdListener;
import com.zalvilor.android.adsdk.ads.mediator.HawkAdPlatform;
import com.zalvilor.android.adsdk.ads.mediator.HawkAdRequest;
import com.zalvilor.android.adsdk.ads.mediator.iadapter.InterstitialAdapter;

public class EtapAdapter extends InterstitialAdapter {
    /**
     * Set only by onAdLoadFinish and null until a load succeeds, so showInterstitial and isLoaded
     * return false before then.
     */
    private EtapInterstitial interstitialAd;
    private Context mContext;

    public void onResume() {

    }

    public void onPause() {

    }

    @Override
    public void onDestroy() {
        if (null != interstitialAd) {
            interstitialAd.onDestory();
        }
    }

    @Override
    public int getSdkType() {
        return HawkAdPlatform.PlatForms.BATMOBI.id;
    }

    @Override
    public String getSdkName() {
        return HawkAdPlatform.PlatForms.BATMOBI.name();
    }

    @Override
    public boolean isUseable() {
        return EtapInterstitial.class != null;
    }

    @Override
    public void requestInterstitialAd(Context mContext, Bundle serverParameters, HawkAdRequest mediationAdRequest,
                                      Bundle customEventExtras) {
        try {
            this.mContext = mContext;
            // serverParameters must hold a String under "placementId"; a null bundle or a value of
            // another type throws and ends in the catch below.
            String placementid = (String) serverParameters.get("placementId");
            EtapBuild.Builder builder = new EtapBuild.Builder(this.mContext, placementid,
                    EtapAdType.INTERSTITIAL_320X480.getType(), new IAdListener() {
                @Override
                public void onAdLoadFinish(Object o) {
                    // A result of any other type is dropped with no loaded or failed event, so the
                    // mediator hears nothing for that request.
                    if (o instanceof EtapInterstitial) {
                        interstitialAd = (EtapInterstitial) o;
                        if (getHawkAdapterListener() != null)
                            getHawkAdapterListener().onAdLoaded(EtapAdapter.this);
                    }
                }

                @Override
                public void onAdError(AdError adError) {
                    if (getHawkAdapterListener() != null) {
                        getHawkAdapterListener().onAdFailedToLoad(EtapAdapter.this, adError.getErrorCode());
                    }
                }

                @Override
                public void onAdShowed() {
                    if (getHawkAdapterListener() != null)
                        getHawkAdapterListener().onAdOpened(EtapAdapter.this);
                }

                @Override
                public void onAdClosed() {
                    if (getHawkAdapterListener() != null)
                        getHawkAdapterListener().onAdClosed(EtapAdapter.this);
                }

                @Override
                public void onAdClicked() {
                    // A single click is reported twice, first as a click and then as leaving the
                    // application.
                    if (getHawkAdapterListener() != null) {
                        getHawkAdapterListener().onAdClicked(EtapAdapter.this);
                        getHawkAdapterListener().onAdLeftApplication(EtapAdapter.this);
                    }
                }
            });
            EtapLib.load(builder.build());
        } catch (Throwable e) {
            if (getHawkAdapterListener() != null) {
                getHawkAdapterListener().onAdFailedToLoad(EtapAdapter.this, 0);
            }
        }
    }

    @Override
    public boolean showInterstitial() {
        boolean result = false;
        // Checks both the reference and the SDK's loaded flag, so an ad that is not ready is not
        // shown and the method returns false.
        if (null != interstitialAd && interstitialAd.isAdLoaded()) {
            interstitialAd.show();
            result = true;
        }
        return result;

    }

    @Override
    public boolean isLoaded() {
        return interstitialAd == null ? false : interstitialAd.isAdLoaded();
    }
}

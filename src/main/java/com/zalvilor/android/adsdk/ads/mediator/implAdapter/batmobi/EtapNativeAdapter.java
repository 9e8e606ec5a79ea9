/*
 * Adapts the Etap native ad SDK to HawkNativeAdapter, with the adapter acting as its own
 * IAdListener. loadNativeAdOfProxy starts an asynchronous load and returns straight away. The
 * outcome arrives in onAdLoadFinish or onAdError, which store the EtapNative in nativeAd and
 * notify the base class. getHawkNativeAd exposes the stored ad, and onDestroy cleans it.
 */
package com.zalvilor.android.adsdk.ads.mediator.implAdapter.batmobi;

import android.content.Context;
import android.view.View;

import com.etap.Ad;
import com.etap.AdError;
import com.etap.EtapAdType;
import com.etap.EtapBuild;
import com.etap.EtapLib;
import com.etap.EtapNative;
import com.etap.IAdListener;
import com.zalvilor.android.adsdk.ads.mediator.HawkAdPlatform;
import com.zalvilor.android.adsdk.ads.mediator.iadapter.HawkNativeAdapter;

import java.util.Map;

public class EtapNativeAdapter extends HawkNativeAdapter implements IAdListener {
    private EtapNative nativeAd;
    @Override
    protected boolean loadNativeAdOfProxy(Context context, Map extras) {
        // The key here is lowercase "placementid", unlike the interstitial adapter's
        // "placementId"; extras must not be null.
        String placementid = (String) extras.get("placementid");
        EtapBuild.Builder builder = new EtapBuild.Builder(context, placementid,
                EtapAdType.NATIVE.getType(), this).setCreatives(Ad.AD_CREATIVE_SIZE_320X200, Ad.AD_CREATIVE_SIZE_1200x627);
        EtapLib.load(builder.build());
        // True means only that the request was started, not that an ad has loaded.
        return true;
    }

    @Override
    public boolean registerViewForInteraction(View view) {
        return false;
    }

    @Override
    public void unregisterView() {

    }

    @Override
    public void onDestroy() {
        if (nativeAd != null) {
            nativeAd.clean();
        }
    }

    @Override
    public Object getHawkNativeAd() {
        return nativeAd;
    }

    @Override
    public HawkAdPlatform.NativePlatForms getPlatForm() {
        return HawkAdPlatform.NativePlatForms.BATMOBI;
    }

    @Override
    public String getSdkName() {
        return HawkAdPlatform.NativePlatForms.BATMOBI.name();
    }

    @Override
    public String generateDigits() {
        return null;
    }

    @Override
    public boolean isUseable() {
        return EtapNative.class != null;
    }

    @Override
    public void onAdLoadFinish(Object o) {

        // A null or non-EtapNative result clears nativeAd and is reported as a failure with the
        // NO_OFFERS code, so each load callback yields exactly one loaded-or-failed notification.
        if (null != o && o instanceof EtapNative) {
            nativeAd = (EtapNative) o;
            notifyNativeAdLoaded(nativeAd);
        } else {
            nativeAd = null;
            notifyNativeAdFailed(AdError.NO_OFFERS.getErrorCode());
        }
    }

    @Override
    public void onAdError(AdError adError) {
        notifyNativeAdFailed(adError.getErrorCode());
    }

    @Override
    public void onAdShowed() {

    }

    @Override
    public void onAdClosed() {

    }

    @Override
    public void onAdClicked() {
        // Passes this adapter, not the native ad, to the click notification.
        notifyNativeAdClick(this);
    }
}

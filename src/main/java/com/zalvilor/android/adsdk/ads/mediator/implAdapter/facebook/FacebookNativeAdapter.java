/*
 * Connects Facebook Audience Network native ads to HawkNativeAdapter. loadNativeAdOfProxy saves
 * the context and placement id from extras, registers test devices and calls loadAd. loadAd
 * creates a fresh NativeAd with this adapter as its listener and starts loading it. Load, error
 * and click callbacks are relayed through the base class's notify methods. View registration,
 * unregistration and destroy are delegated to the current NativeAd, and generateDigits encodes the
 * ad title through DigitsHelper.
 */
package com.zalvilor.android.adsdk.ads.mediator.implAdapter.facebook;

import android.content.Context;
import android.support.annotation.z;
import android.view.View;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSettings;
import com.facebook.ads.NativeAd;
import com.zalvilor.android.adsdk.ads.util.AdLog;
import com.zalvilor.android.adsdk.ads.mediator.HawkAdPlatform;
import com.zalvilor.android.adsdk.ads.mediator.util.DigitsHelper;
import com.zalvilor.android.adsdk.ads.mediator.iadapter.HawkNativeAdapter;

import java.util.ArrayList;
import java.util.Map;

public class FacebookNativeAdapter extends HawkNativeAdapter implements AdListener {

    /**
     * Replaced by each loadAd call; the previous instance is not destroyed at that point.
     */
    private NativeAd mNativeAd;
    private Context mContext;
    private Map mExtras;
    private String mPlacementId;
    int mRequestAdSize = 1;

    @Override
    protected boolean loadNativeAdOfProxy(@z Context context, @z Map extras) {
        mContext = context;
        mExtras = extras;
        mPlacementId = (String) mExtras.get("placementid");
        mRequestAdSize = 1;
        // "deviceIds" must be an ArrayList; a value of another type throws here, outside loadAd's
        // try block.
        ArrayList testId = (ArrayList) mExtras.get("deviceIds");
        AdSettings.addTestDevices(testId);
        return loadAd();
    }

    private String errorCodeUrl = "https://developers.facebook.com/docs/audience-network/testing 中错误码部分 (此网站需翻墙)";

    public boolean loadAd() {
        boolean result = false;

        try {

            // Errors from creating or starting the ad are reported with code 2001, and the method
            // then returns false instead of true.
            mNativeAd = new NativeAd(mContext, mPlacementId);
            mNativeAd.setAdListener(this);
            mNativeAd.loadAd();
            result = true;

        } catch (Throwable e) {
            AdLog.error(e);
            notifyNativeAdFailed(2001);
        }

        return result;
    }

    @Override
    public boolean registerViewForInteraction(View view) {
        boolean result = false;

        // Returns false only for a null view; a non-null view returns true even when no ad exists
        // to register it with.
        if (view == null) return result;
        result = true;
        if (mNativeAd != null) {
            mNativeAd.registerViewForInteraction(view);
        }
        return result;
    }

    @Override
    public void unregisterView() {
        if (mNativeAd != null) {
            mNativeAd.unregisterView();
        }
    }

    @Override
    public Object getHawkNativeAd() {
        if (mNativeAd != null) {
            return mNativeAd;
        }
        return null;
    }

    @Override
    public HawkAdPlatform.NativePlatForms getPlatForm() {
        return HawkAdPlatform.NativePlatForms.FACEBOOK;
    }

    @Override
    public String getSdkName() {
        return HawkAdPlatform.NativePlatForms.FACEBOOK.name();
    }

    @Override
    public void onDestroy() {
        if (mNativeAd != null) {
            mNativeAd.destroy();
        }
    }

    @Override
    public String generateDigits() {
        // The title goes through a StringBuffer, so a null title becomes the text "null" before
        // encoding; returns null when no ad has been created.
        String result = mNativeAd != null ? DigitsHelper.encode(new StringBuffer().append(mNativeAd.getAdTitle()).toString()) : null;
        return result;
    }

    @Override
    public boolean isUseable() {
        return NativeAd.class != null;
    }

    @Override
    public void onAdLoaded(Ad ad) {
        // Hands the SDK's Ad object to the base class as the loaded ad.
        notifyNativeAdLoaded(ad);
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        notifyNativeAdFailed(adError.getErrorCode());
    }

    @Override
    public void onAdClicked(Ad ad) {
        notifyNativeAdClick(this);
    }

    @Override
    public void onLoggingImpression(Ad ad) {
        AdLog.debug("facebook onLoggingImpression ");
    }
}

/*
 * Exposes the home interstitial to a screen through two LiveData values: a status string at each
 * step, and the ad object once it has loaded. loadAd builds a fresh ad and registers this view
 * model as its listener, so the ad's callbacks drive both values. setValue requires the main
 * thread, so loadAd and the callbacks must run there.
 */
package com.zalvilor.android.ad;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import android.content.Context;

import com.zalvilor.android.adsdk.ads.HkAdListener;
import com.zalvilor.android.adsdk.ads.HkInterstitialAd;
import com.zalvilor.android.app.HiApplication;
import com.zalvilor.android.hicamera.R;

/**
 * The home interstitial: loadAd loads it and hands it on once loaded; the result follows the ad:
 * ad_start, ad_success or ad_faile (with getErrorCode), ad_show, ad_click, ad_close.
 */
public class InterstitialAdViewModel extends ViewModel implements HkAdListener {
    private final MutableLiveData<HkInterstitialAd> adLiveData = new MutableLiveData<>();
    private final MutableLiveData<String> adResult = new MutableLiveData<>();
    /**
     * Latest ad from loadAd; each call replaces it, and onAdLoaded publishes whichever one is
     * current.
     */
    private HkInterstitialAd ad;
    private int errorCode;

    public LiveData<HkInterstitialAd> getAdLiveData() {
        return adLiveData;
    }

    public LiveData<String> getAdResult() {
        return adResult;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void loadAd() {
        Context context = HiApplication.getAppContext();
        ad = new HkInterstitialAd(context, context.getString(R.string.interstitial_ad_unitid_home));
        ad.setAdListener(this);
        // Set before loading starts, so observers see ad_start ahead of any callback.
        adResult.setValue("ad_start");
        ad.loadAd();
    }

    @Override
    public void onAdLoaded() {
        // The status is set before the ad, so a status observer runs before the ad observer
        // receives the ad.
        adResult.setValue("ad_success");
        adLiveData.setValue(ad);
    }

    @Override
    public void onAdFailed(int code) {
        // Stored before the status changes, so an observer reacting to ad_faile reads the new
        // code.
        errorCode = code;
        adResult.setValue("ad_faile");
    }

    @Override
    public void onAdShow() {
        adResult.setValue("ad_show");
    }

    @Override
    public void onAdClicked() {
        adResult.setValue("ad_click");
    }

    @Override
    public void onAdClosed() {
        adResult.setValue("ad_close");
    }
}

package com.zalvilor.android.ads;

import android.app.Activity;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;

import com.etap.EtapNative;

/**
 * A screen's Etap native ad: loadAd loads one for the placement its BannerAdLoader set and hands it on;
 * the status follows it: ad_init, ad_start, ad_success or ad_faile (with getErrorCode), ad_click.
 */
public class EtapNativeViewModel extends ViewModel implements EtapNative.AdListener {
    private final MutableLiveData<EtapNative> etapNative = new MutableLiveData<>();
    private final MutableLiveData<String> adStatus = new MutableLiveData<>();
    private String placementId;
    private boolean loading;
    private int errorCode;

    public EtapNativeViewModel() {
        adStatus.setValue("ad_init");
    }

    void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public LiveData<EtapNative> getEtapNative() {
        return etapNative;
    }

    public LiveData<String> getAdStatus() {
        return adStatus;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /** Does nothing without a placement, or while a load runs. */
    public void loadAd(Activity activity) {
        if (placementId == null || loading) {
            return;
        }
        loading = true;
        adStatus.setValue("ad_start");
        new EtapNative(activity, placementId).load(this);
    }

    @Override
    public void onAdLoaded(EtapNative ad) {
        loading = false;
        etapNative.setValue(ad);
        adStatus.setValue("ad_success");
    }

    @Override
    public void onAdError(int code) {
        loading = false;
        errorCode = code;
        adStatus.setValue("ad_faile");
    }

    @Override
    public void onAdClicked() {
        adStatus.setValue("ad_click");
    }
}

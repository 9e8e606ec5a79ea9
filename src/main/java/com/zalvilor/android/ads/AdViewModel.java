package com.zalvilor.android.ads;

import android.app.Activity;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;

import com.zalvilor.adlib.cache.AdCacheManager;
import com.zalvilor.adlib.model.AdResult;
import com.zalvilor.android.adsdk.ads.HKNativeAd;
import com.zalvilor.android.adsdk.ads.HkAdListener;

/**
 * A screen's native ad: loadAd loads one for the unit its NativeAdLoader set (taking one kept in the
 * ad cache first) and hands it on as an AdResult; the status follows the ad: ad_init, ad_start,
 * ad_success or ad_faile (with getErrorCode), ad_show, ad_click.
 */
public class AdViewModel extends ViewModel implements HkAdListener {
    private final MutableLiveData<AdResult> adResult = new MutableLiveData<>();
    private final MutableLiveData<String> adStatus = new MutableLiveData<>();
    private String unitId;
    private HKNativeAd loadingAd;
    private int errorCode;

    public AdViewModel() {
        adStatus.setValue("ad_init");
    }

    void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public LiveData<AdResult> getAdResult() {
        return adResult;
    }

    public LiveData<String> getAdStatus() {
        return adStatus;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /** Does nothing without a unit, or while a load runs. */
    public void loadAd(Activity activity) {
        if (unitId == null || loadingAd != null) {
            return;
        }
        adStatus.setValue("ad_start");
        loadingAd = AdCacheManager.getInstance().take(unitId);
        if (loadingAd != null) {
            loadingAd.setAdListener(this);
            onAdLoaded();
            return;
        }
        loadingAd = new HKNativeAd(activity, unitId);
        loadingAd.setAdListener(this);
        loadingAd.loadAd();
    }

    @Override
    public void onAdLoaded() {
        HKNativeAd ad = loadingAd;
        loadingAd = null;
        adResult.setValue(new AdResult(ad));
        adStatus.setValue("ad_success");
    }

    @Override
    public void onAdFailed(int code) {
        loadingAd = null;
        errorCode = code;
        adStatus.setValue("ad_faile");
    }

    @Override
    public void onAdShow() {
        adStatus.setValue("ad_show");
    }

    @Override
    public void onAdClicked() {
        adStatus.setValue("ad_click");
    }

    @Override
    public void onAdClosed() {
    }
}

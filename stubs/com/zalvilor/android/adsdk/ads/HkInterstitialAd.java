package com.zalvilor.android.adsdk.ads;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the in-house ad SDK's interstitial (see HkAd): show opens HkInterstitialActivity over the
 * app with a plain ad view, which reports shown and clicked; leaving it reports closed.
 */
public class HkInterstitialAd extends HkAd {
    static HkInterstitialAd showing;

    public HkInterstitialAd(Context context, String unitId) {
        super(context, unitId);
    }

    public void show() {
        if (!isLoaded()) {
            return;
        }
        loaded = false;
        showing = this;
        context.startActivity(new Intent(context, HkInterstitialActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public void destroy() {
        release();
    }
}

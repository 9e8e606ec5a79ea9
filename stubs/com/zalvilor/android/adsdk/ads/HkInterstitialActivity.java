package com.zalvilor.android.adsdk.ads;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.TextView;

/** Stand-in for the in-house ad SDK's full-screen ad page: shows the interstitial being shown as a plain view. */
public class HkInterstitialActivity extends Activity {
    private HkInterstitialAd ad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ad = HkInterstitialAd.showing;
        HkInterstitialAd.showing = null;
        TextView view = new TextView(this);
        view.setText("AD");
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(Color.DKGRAY);
        setContentView(view);
        if (ad == null) {
            finish();
        } else {
            ad.registerView(view);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (ad != null && ad.listener != null) {
            ad.listener.onAdClosed();
        }
    }
}

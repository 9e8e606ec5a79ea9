package com.zalvilor.adlib;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.zalvilor.android.adsdk.ads.HKNativeAd;

/** Stand-in for the ad library's native ad layout: a loaded native ad as a plain view that reports shown and clicked. */
public class NativeAdViews {

    public static View createView(Context context, HKNativeAd ad) {
        if (ad == null || !ad.isLoaded()) {
            return null;
        }
        TextView view = new TextView(context);
        view.setText("AD");
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(Color.DKGRAY);
        view.setMinimumHeight(100);
        ad.registerView(view);
        return view;
    }
}

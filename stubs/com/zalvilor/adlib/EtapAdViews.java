package com.zalvilor.adlib;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.etap.EtapNative;

/** Stand-in for the ad library's Etap ad layout: a loaded Etap native ad as a plain view that reports clicks. */
public class EtapAdViews {

    public static View createView(Context context, EtapNative ad) {
        TextView view = new TextView(context);
        view.setText("AD");
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(Color.GRAY);
        ad.registerView(view);
        return view;
    }
}

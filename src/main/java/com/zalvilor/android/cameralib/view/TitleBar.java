/*
 * Inflates title_bar into the given container at construction and keeps its back button, right
 * button and title view, which the setters then write to. Each button gets its icon, listener and
 * visibility together through setButton, and release() clears both click listeners.
 */
package com.zalvilor.android.cameralib.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvilor.android.cameralib.R;

/**
 * Fills a screen's toolbar container: a left (back) button, a title and a right (confirm) button.
 */
public class TitleBar {
    private final Context context;
    private ViewGroup container;
    private final ImageView leftButton;
    private final ImageView rightButton;
    private final TextView titleView;

    public TitleBar(Context context, ViewGroup container) {
        this.context = context;
        this.container = container;
        // Passing the container as root attaches the inflated views to it, so the lookups below
        // search the container.
        View.inflate(context, R.layout.title_bar, container);
        leftButton = (ImageView) container.findViewById(R.id.iv_back);
        rightButton = (ImageView) container.findViewById(R.id.iv_right1);
        titleView = (TextView) container.findViewById(R.id.title_bar_title);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setTitle(String title, int colorRes) {
        titleView.setText(title);
        // colorRes is a color resource id resolved through the context's resources, not a color
        // value.
        titleView.setTextColor(context.getResources().getColor(colorRes));
    }

    public void setLeftButton(View.OnClickListener listener, int iconRes) {
        setButton(leftButton, listener, iconRes);
    }

    public void setRightButton(View.OnClickListener listener, int iconRes) {
        setButton(rightButton, listener, iconRes);
    }

    public void setBackgroundColorRes(int colorRes) {
        container.setBackgroundColor(context.getResources().getColor(colorRes));
    }

    /** Drops the listeners, so the bar no longer holds its screen. */
    public void release() {
        leftButton.setOnClickListener(null);
        rightButton.setOnClickListener(null);
    }

    private static void setButton(ImageView button, View.OnClickListener listener, int iconRes) {
        button.setImageResource(iconRes);
        button.setOnClickListener(listener);
        // A button keeps the visibility the layout gives it until this runs, then always becomes
        // visible.
        button.setVisibility(View.VISIBLE);
    }
}

/*
 * Lifecycle observer that, at ON_CREATE, hands a unit id to the activity-scoped AdViewModel. That
 * view model's loadAd returns without loading until it has one.
 */
package com.zalvilor.android.ads;

import android.app.Activity;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.arch.lifecycle.ViewModelProviders;
import android.support.v4.app.FragmentActivity;

/** Gives the screen's AdViewModel its ad unit when the screen is created, unless its ads are off. */
public class NativeAdLoader implements LifecycleObserver {
    private final Activity activity;
    private final String unitId;
    private final boolean enabled;

    public NativeAdLoader(Activity activity, String unitId, boolean enabled) {
        this.activity = activity;
        this.unitId = unitId;
        this.enabled = enabled;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    void onCreate() {
        // When disabled, the unit stays null, so the screen's loadAd calls do nothing.
        if (enabled) {
            // The cast requires a FragmentActivity. The provider returns the instance the
            // fragments share, so they get this unit.
            ViewModelProviders.of((FragmentActivity) activity).get(AdViewModel.class).setUnitId(unitId);
        }
    }
}

/*
 * Lifecycle observer that, at ON_CREATE, hands a placement to the activity-scoped
 * EtapNativeViewModel. That view model's loadAd returns without loading until it has one.
 */
package com.zalvilor.android.ads;

import android.app.Activity;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.arch.lifecycle.ViewModelProviders;
import android.support.v4.app.FragmentActivity;

/** Gives the screen's EtapNativeViewModel its placement when the screen is created, unless its ads are off. */
public class BannerAdLoader implements LifecycleObserver {
    private final Activity activity;
    private final String placementId;
    private final boolean enabled;

    public BannerAdLoader(Activity activity, String placementId, boolean enabled) {
        this.activity = activity;
        this.placementId = placementId;
        this.enabled = enabled;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    void onCreate() {
        // When disabled, the placement stays null, so the screen's loadAd calls do nothing.
        if (enabled) {
            // The cast requires a FragmentActivity. The provider returns the view model the
            // screen's fragments get, so they see this placement.
            ViewModelProviders.of((FragmentActivity) activity).get(EtapNativeViewModel.class).setPlacementId(placementId);
        }
    }
}

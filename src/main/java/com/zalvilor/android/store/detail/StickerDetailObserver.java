/*
 * Starts the sticker product load once the activity's lifecycle reaches ON_CREATE, through the
 * activity-scoped StickerDetailViewModel, so the activity reads the product from that same view
 * model's LiveData.
 */
package com.zalvilor.android.store.detail;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;

/** Starts the detail screen's first product load when the screen is created. */
public class StickerDetailObserver implements LifecycleObserver {
    private final FragmentActivity activity;
    private final int stickerId;

    public StickerDetailObserver(FragmentActivity activity, int stickerId) {
        this.activity = activity;
        this.stickerId = stickerId;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    void onCreate() {
        // The Handler is created here, on the thread that delivers lifecycle events (the main
        // thread), so the loaded product is set on that thread.
        ViewModelProviders.of(activity).get(StickerDetailViewModel.class).loadProduct(new Handler(), stickerId);
    }
}

package com.zalvilor.android.ad;

import android.app.Activity;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;

import com.zalvilor.adlib.cache.AdCacheManager;
import com.zalvilor.android.ads.AdLoader;

/**
 * Preloads a native ad for a unit while a screen lives: with preload on, the screen's creation loads
 * one into the ad cache, where the screen that shows that unit takes it; with release on, the screen's
 * end drops it from the cache.
 */
public class NativeAdLifecycleObserver implements LifecycleObserver {
    private final Activity activity;
    private final String unitId;
    private final boolean preload;
    private final boolean release;

    public NativeAdLifecycleObserver(Activity activity, String unitId, boolean preload, boolean release) {
        this.activity = activity;
        this.unitId = unitId;
        this.preload = preload;
        this.release = release;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    void onCreate() {
        if (preload) {
            AdLoader.loadAd(activity, unitId, null);
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    void onDestroy() {
        if (release) {
            AdCacheManager.getInstance().release(unitId);
        }
    }
}

/*
 * Tracks every activity from creation to destruction in one static list guarded by the class lock,
 * so finishAll can end whatever is still alive. Only the created and destroyed callbacks act; the
 * others are empty. Activities are added in creation order, which is what lets finishAll end the
 * newest first.
 */
package com.zalvilor.android.ui.base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the stack of the app's live activities, so that AppUtils.exit() can finish them all.
 */
public class AppLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

    private static final List<Activity> activities = new ArrayList<>();

    /** Finishes every live activity, the newest first. */
    public static synchronized void finishAll() {
        // Walks backwards so the newest activity finishes first. finish() only requests the end,
        // so clear() drops the references at once; the later onActivityDestroyed calls then remove
        // nothing.
        for (int i = activities.size() - 1; i >= 0; i--) {
            activities.get(i).finish();
        }
        activities.clear();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        synchronized (AppLifecycleCallbacks.class) {
            activities.add(activity);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        synchronized (AppLifecycleCallbacks.class) {
            activities.remove(activity);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}

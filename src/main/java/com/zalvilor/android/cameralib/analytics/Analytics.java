/*
 * A single shared instance routes every event alias into onEventWithParams and every error alias
 * into the two reportException overloads, so the enabled flag is checked only in those three
 * methods. Page and lifecycle calls build a text event name and pass it on with no parameters.
 */
package com.zalvilor.android.cameralib.analytics;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * The app's event, page and exception reporting. It writes to the log under the tag "Analytics";
 * while disabled it drops everything.
 */
public class Analytics {
    private static final String TAG = "Analytics";
    private static final Analytics INSTANCE = new Analytics();
    /**
     * Starts true, so reporting is on until setEnabled(false) is called.
     */
    private boolean enabled = true;

    public static Analytics getInstance() {
        return INSTANCE;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void onEventWithParams(Context context, String event, Map<String, ?> params) {
        if (enabled) {
            // With no params the line is just the event name; otherwise the map's toString is
            // appended, e.g. event "shot" with {mode=hdr} logs "shot {mode=hdr}".
            Log.i(TAG, params == null ? event : event + " " + params);
        }
    }

    public void onEvent(Context context, String event, Map<String, ?> params) {
        onEventWithParams(context, event, params);
    }

    public void onEvent(Context context, String event) {
        onEventWithParams(context, event, null);
    }

    public void logEvent(Context context, String event, Map<String, ?> params) {
        onEventWithParams(context, event, params);
    }

    public void logEvent(Context context, String event) {
        onEventWithParams(context, event, null);
    }

    public void logEventWithParams(Context context, String event, Map<String, ?> params) {
        onEventWithParams(context, event, params);
    }

    public void trackEvent(Context context, String event, Map<String, ?> params) {
        onEventWithParams(context, event, params);
    }

    public void trackEvent(Context context, String event) {
        onEventWithParams(context, event, null);
    }

    public void reportEvent(Context context, String event) {
        onEventWithParams(context, event, null);
    }

    public void logSimpleEvent(Context context, String event) {
        onEventWithParams(context, event, null);
    }

    public void reportException(Context context, Throwable e) {
        if (enabled) {
            // The Throwable goes to Log.w so its stack trace is logged too, under the fixed
            // message "exception".
            Log.w(TAG, "exception", e);
        }
    }

    public void reportException(Context context, String message) {
        if (enabled) {
            Log.w(TAG, "exception: " + message);
        }
    }

    public void reportError(Context context, Throwable e) {
        reportException(context, e);
    }

    public void logException(Context context, Throwable e) {
        reportException(context, e);
    }

    public void reportInvalidJson(Context context, String json) {
        reportException(context, "invalid json " + json);
    }

    public void pageStart(String page) {
        // Passes a null context, which is allowed because onEventWithParams never reads its
        // context.
        onEventWithParams(null, "page_start " + page, null);
    }

    public void pageEnd(String page) {
        onEventWithParams(null, "page_end " + page, null);
    }

    public void onResume(Activity activity) {
        // A null activity throws NullPointerException here even while reporting is disabled,
        // because the name is built before the flag is checked.
        onEventWithParams(activity, "resume " + activity.getClass().getSimpleName(), null);
    }

    public void onPause(Activity activity) {
        onEventWithParams(activity, "pause " + activity.getClass().getSimpleName(), null);
    }
}

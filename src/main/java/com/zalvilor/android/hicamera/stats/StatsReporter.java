/*
 * Sends ad events through AppEventsLogger, creating a new logger from the given context on each
 * call. reportAdEvent and reportAdResult share the four string parameters built by params, and the
 * result event adds success, error code and time. reportAdShow logs a fixed "ad_show" event
 * carrying a single value string.
 */
package com.zalvilor.android.hicamera.stats;

import android.content.Context;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;

/**
 * Reports ad events (load, show, click, result) as app events.
 */
public class StatsReporter {

    public static void reportAdEvent(Context context, String name, String code, String action,
                                     String position, String extra) {
        AppEventsLogger.newLogger(context).logEvent(name, params(code, action, position, extra));
    }

    /** value is "showCode,status". */
    public static void reportAdShow(Context context, String value) {
        Bundle bundle = new Bundle();
        bundle.putString("value", value);
        AppEventsLogger.newLogger(context).logEvent("ad_show", bundle);
    }

    public static void reportAdResult(Context context, String name, String code, String action,
                                      String position, String data, boolean success, int errorCode,
                                      long time) {
        // Here the data argument fills the "extra" key.
        Bundle bundle = params(code, action, position, data);
        bundle.putBoolean("success", success);
        bundle.putInt("error_code", errorCode);
        bundle.putLong("time", time);
        AppEventsLogger.newLogger(context).logEvent(name, bundle);
    }

    /**
     * The event name is not part of the bundle; each caller passes it to logEvent separately.
     */
    private static Bundle params(String code, String action, String position, String extra) {
        Bundle bundle = new Bundle();
        bundle.putString("code", code);
        bundle.putString("action", action);
        bundle.putString("position", position);
        bundle.putString("extra", extra);
        return bundle;
    }
}

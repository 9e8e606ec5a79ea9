/*
 * Sends named app events to the Facebook App Events logger, creating a new AppEventsLogger from
 * the application context that HiApplication returns on every call. Some variants also forward the
 * same event to the app's Analytics singleton, and some first echo the event name to the debug
 * log. Every method is static and keeps no state, so they can be called in any order.
 */
package com.zalvilor.android.hicamera.analytics;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.appevents.AppEventsLogger;
import com.zalvilor.android.app.HiApplication;
import com.zalvilor.android.cameralib.analytics.Analytics;
import com.ralsadex.framework.log.DebugLog;

import java.util.Map;

public class FacebookEventLogger  {
    public static final String TAG = "HawkFaceBook";

    /**
     * Sends the event only to the Facebook logger. When debug logging is on, the event name is
     * also written to the debug log.
     */
    public static void logEvent(String event) {
        Context mContext = HiApplication.getAppContext();
        if (DebugLog.isDebug()) {
            DebugLog.debug("HawkFaceBook", event);
        }
        AppEventsLogger logger = AppEventsLogger.newLogger(mContext);
        logger.logEvent(event);
    }

    /**
     * Passes the bundle through unchanged and writes nothing to the debug log.
     */
    public static void logEventWithBundle(String event, Bundle parameters) {
        Context context = HiApplication.getAppContext();
        AppEventsLogger logger = AppEventsLogger.newLogger(context);
        logger.logEvent(event, parameters);
    }

    /**
     * Works the same as logEvent, then reports the same event name to Analytics.
     */
    public static void logEventAndReport(String event) {
        Context mContext = HiApplication.getAppContext();
        if (DebugLog.isDebug()) {
            DebugLog.debug("HawkFaceBook", event);
        }
        AppEventsLogger logger = AppEventsLogger.newLogger(mContext);
        logger.logEvent(event);
        Analytics.getInstance().logEvent(mContext, event);
    }

    public static void logEventWithParams(String event, Map<String, String> params) {
        Context mContext = HiApplication.getAppContext();
        // Returns quietly when params is null or the event name is null or empty, so neither
        // logger receives anything.
        if (params == null || TextUtils.isEmpty(event)) {
            return;
        }
        // Any exception thrown while building the bundle or logging is swallowed and only printed
        // in debug mode. If the Facebook call throws, the Analytics call is never reached.
        try {
            Bundle bundle = new Bundle();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                bundle.putString(entry.getKey(), entry.getValue());
            }
            AppEventsLogger logger = AppEventsLogger.newLogger(mContext);
            logger.logEvent(event, bundle);
            Analytics.getInstance().logEvent(mContext, event, params);
        } catch (Exception e) {
            if (DebugLog.isDebug()) {
                DebugLog.logException(e);
            }
        }
    }
}

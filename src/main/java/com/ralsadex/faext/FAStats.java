/*
 * Wraps one lazily built FirebaseAnalytics instance behind static methods that keep their settings
 * in static fields. Each setter stores its value first and then calls INSTANCE.get(), so a value
 * set before the instance exists is the one init applies when create runs. After that, the value
 * goes straight to the live instance. The public methods catch any exception from get() or
 * Firebase and only log it.
 */
package com.ralsadex.faext;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ralsadex.base.Singleton;
import com.ralsadex.base.TelephonyManagerUtil;
import com.ralsadex.mibc.library.TclPusher;
import com.ralsadex.mibc.library.utils.PLog;

public class FAStats {

    private static final String TAG = "FAStats";

    /**
     * Read only by logEvent; turning it off drops events but leaves collection on the instance as
     * it was.
     */
    private static boolean logEnabled = true;

    private static boolean analyticsEnabled = true;

    /**
     * Zero means unset: init replaces it with MIN_SESSION_DURATION, 30 * 1000 = 30000 ms (30 s),
     * before applying it.
     */
    private static long minimumSessionDuration = 0;
    private static final int MIN_SESSION_DURATION = 30 * 1000;

    /**
     * Zero again means unset; init swaps in SESSION_TIMEOUT_DURATION, 5 * 60 * 1000 = 300000 ms
     * (five minutes).
     */
    private static long sessionTimeoutDuration = 0;
    private static final int SESSION_TIMEOUT_DURATION = 5 * 60 * 1000;

    private static String userId = "";

    /**
     * Factory hook for the Singleton base, which needs the context held by TclPusher. init runs on
     * the new instance before it is returned, so all stored settings reach Firebase together.
     */
    static final Singleton<FirebaseAnalytics> INSTANCE = new Singleton<FirebaseAnalytics>() {
        @Override
        protected FirebaseAnalytics create() {
            Context context = TclPusher.getmContext();
            if (context != null) {
                FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
                FAStats.init(context, firebaseAnalytics);
                return firebaseAnalytics;
            } else {
                throw new IllegalStateException("global context not init!");
            }
        }
    };

    private static void init(Context context, FirebaseAnalytics firebaseAnalytics) {

        // The zero check happens only here; a later setMinimumSessionDuration(0) on a live
        // instance sends 0 unchanged.
        if(minimumSessionDuration == 0){
            minimumSessionDuration = MIN_SESSION_DURATION;
        }
        firebaseAnalytics.setMinimumSessionDuration(minimumSessionDuration);

        if(sessionTimeoutDuration == 0){
            sessionTimeoutDuration = SESSION_TIMEOUT_DURATION;
        }
        firebaseAnalytics.setSessionTimeoutDuration(sessionTimeoutDuration);

        firebaseAnalytics.setAnalyticsCollectionEnabled(analyticsEnabled);

        // An id stored by setUserId wins. Otherwise the device id is tried and kept in userId. If
        // that is empty too, no user id is set and only a warning is logged.
        if (!TextUtils.isEmpty(userId)) {
            firebaseAnalytics.setUserId(userId);
        } else {
            userId = TelephonyManagerUtil.getDeviceId(context);
            if (!TextUtils.isEmpty(userId)) {
                firebaseAnalytics.setUserId(userId);
            } else {
                PLog.w(TAG,"no valid user id for firebase");
            }
        }

    }

    public static void setAnalyticsCollectionEnabled(boolean enabled){
        try {
            FAStats.analyticsEnabled = enabled;
            INSTANCE.get().setAnalyticsCollectionEnabled(analyticsEnabled);
        } catch (Exception e) {
            PLog.printStackTrace(e);
        }
    }

    public static void setFALogEnabled(boolean enabled){
        FAStats.logEnabled = enabled;
    }

    public static void setMinimumSessionDuration(long milliseconds){
        try {
            FAStats.minimumSessionDuration = milliseconds;
            INSTANCE.get().setMinimumSessionDuration(minimumSessionDuration);
        } catch (Exception e) {
            PLog.printStackTrace(e);
        }
    }

    public static void setSessionTimeoutDuration(long milliseconds){
        try {
            FAStats.sessionTimeoutDuration = milliseconds;
            INSTANCE.get().setSessionTimeoutDuration(sessionTimeoutDuration);
        } catch (Exception e) {
            PLog.printStackTrace(e);
        }
    }

    public static void logEvent(String name, Bundle params){
        try {
            if(logEnabled) {
                // A null params becomes an empty Bundle, so Firebase always receives a bundle.
                if (params == null) {
                    params = new Bundle();
                }
                INSTANCE.get().logEvent(name, params);
            }else{
                PLog.w( TAG,"log event not enabled !");
            }
        } catch (Exception e) {
            PLog.printStackTrace(e);
        }
    }

    public static void setUserId(String name) {
        try {
            FAStats.userId = name;
            INSTANCE.get().setUserId(name);
        } catch (Exception e) {
            PLog.printStackTrace(e);
        }
    }

    public static void setUserProperty(String name, String value){
        try {
            INSTANCE.get().setUserProperty(name, value);
        } catch (Exception e) {
            PLog.printStackTrace(e);
        }
    }

    /**
     * Yields null, not a failed Task, when getting the instance throws, so callers must check for
     * null.
     */
    public static Task<String> getAppInstanceId(){
        Task<String> stringTask = null;
        try {
            stringTask = INSTANCE.get().getAppInstanceId();
        } catch (Exception e) {
            PLog.printStackTrace(e);
        }
        return stringTask;
    }


    public static void setCurrentScreen(Activity activity, String screenName, String screenClassOverride){
        try {
            INSTANCE.get().setCurrentScreen(activity, screenName, screenClassOverride);
        } catch (Exception e) {
            PLog.printStackTrace(e);
        }
    }

}

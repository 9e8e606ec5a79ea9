package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.UUID;

/**
 * Stand-in for Firebase Analytics: one instance per process that writes each event, with the user
 * and screen it belongs to, to the log while collection is enabled.
 */
public class FirebaseAnalytics {

    private static final String TAG = "FirebaseAnalytics";

    private static FirebaseAnalytics instance;

    private boolean collectionEnabled = true;
    private long minimumSessionDuration = 10000;
    private long sessionTimeoutDuration = 1800000;
    private String userId;
    private String screen;
    private final String appInstanceId = UUID.randomUUID().toString();

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public Task<String> getAppInstanceId() {
        TaskCompletionSource<String> source = new TaskCompletionSource<>();
        source.setResult(appInstanceId);
        return source.getTask();
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    public void setMinimumSessionDuration(long milliseconds) {
        minimumSessionDuration = milliseconds;
    }

    public void setSessionTimeoutDuration(long milliseconds) {
        sessionTimeoutDuration = milliseconds;
    }

    public void setUserId(String id) {
        userId = id;
    }

    public void setUserProperty(String name, String value) {
        // Logged here as an event named user_property. Firebase Analytics stores a user property
        // instead of logging an event.
        logEvent("user_property", property(name, value));
    }

    public void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
        // screenClassOverride is ignored here. Firebase uses it as the screen class in place of
        // the activity's class name.
        screen = screenName != null ? screenName : activity.getClass().getSimpleName();
    }

    public void logEvent(String name, Bundle params) {
        if (collectionEnabled) {
            Log.i(TAG, name + " " + params + " user=" + userId + " screen=" + screen
                    + " session=" + minimumSessionDuration + "/" + sessionTimeoutDuration);
        }
    }

    private static Bundle property(String name, String value) {
        Bundle bundle = new Bundle();
        bundle.putString(name, value);
        return bundle;
    }
}

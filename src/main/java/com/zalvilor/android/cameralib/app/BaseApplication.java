package com.zalvilor.android.cameralib.app;

import android.app.Application;
import android.content.Context;

/**
 * The application base of the camera library: keeps the application context for static helpers.
 */
public class BaseApplication extends Application {
    private static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
    }

    public static Context getAppContext() {
        return appContext;
    }
}

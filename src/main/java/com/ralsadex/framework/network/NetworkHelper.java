/*
 * Reports whether the device has a connected active network, through one shared instance that
 * holds the context given to init.
 */
package com.ralsadex.framework.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Answers whether the device is online. init(context) once before use.
 */
public class NetworkHelper {

    private static final NetworkHelper INSTANCE = new NetworkHelper();

    private Context context;

    public static NetworkHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Keeps the application context rather than the caller's, so an Activity passed here is not
     * held by the shared instance.
     */
    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public boolean isNetworkAvailable() {
        // Before init there is no context, and the answer is false rather than an error.
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}

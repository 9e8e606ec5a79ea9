package com.zalvilor.android.cameralib.network;

import android.content.Context;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * Builds the OkHttp clients the app's network calls share.
 */
public class ApiClientFactory {

    private static final long TIMEOUT_SECONDS = 30;

    private static ApiClientFactory instance;

    public static synchronized ApiClientFactory getInstance(Context context) {
        if (instance == null) {
            instance = new ApiClientFactory();
        }
        return instance;
    }

    /**
     * A null builder gives a client with the default settings.
     */
    public OkHttpClient createClient(OkHttpClient.Builder builder) {
        if (builder == null) {
            builder = new OkHttpClient.Builder();
        }
        return builder.connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .build();
    }
}

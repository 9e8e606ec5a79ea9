/*
 * Caches one Retrofit per base URL in a static map, so repeated getInstance calls with the same
 * URL share one instance and its OkHttp client from ApiClientFactory.
 */
package com.zalvilor.android.cameralib.net;

import android.content.Context;

import com.zalvilor.android.cameralib.network.ApiClientFactory;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * One Retrofit per base URL, with a Gson converter.
 */
public class ApiClient {

    private static final Map<String, ApiClient> clients = new HashMap<String, ApiClient>();

    private final Retrofit retrofit;

    private ApiClient(Context context, String baseUrl) {
        retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(ApiClientFactory.getInstance(context).createClient(null))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    /**
     * Synchronized so two threads asking for a new URL cannot both build and store a client; the
     * context of the first call for a URL is the one used.
     */
    public static synchronized ApiClient getInstance(Context context, String baseUrl) {
        ApiClient client = clients.get(baseUrl);
        if (client == null) {
            client = new ApiClient(context, baseUrl);
            clients.put(baseUrl, client);
        }
        return client;
    }

    public Retrofit getRetrofit() {
        return retrofit;
    }
}

package com.zalvilor.android.hicamera.content;

import com.zalvilor.android.app.HiApplication;
import com.zalvilor.android.base.ApiConfig;
import com.zalvilor.android.cameralib.net.ApiClient;
import com.zalvilor.android.hicamera.bean.SplashContentResponseBean;

import retrofit2.Call;
import retrofit2.http.GET;

/**
 * Fetches the splash image's address and update time.
 */
public class SplashLoader {

    interface SplashApi {
        @GET("/api/v1/splash")
        Call<SplashContentResponseBean> fetchSplash();
    }

    /**
     * Blocking. Null on any failure or when the answer has no data.
     */
    public static SplashContentResponseBean fetchSplash() {
        try {
            SplashContentResponseBean bean = ApiConfig.checkResponse(ApiClient
                    .getInstance(HiApplication.getAppContext(), ApiConfig.getPortalUrl())
                    .getRetrofit()
                    .create(SplashApi.class).fetchSplash().execute().body());
            if (bean != null && bean.data != null) {
                return bean;
            }
        } catch (Exception e) {
            // No new splash image this time.
        }
        return null;
    }
}

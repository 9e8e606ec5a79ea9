/*
 * Declares the two Retrofit GET calls for the recommended home content list and its version, each
 * returning a deferred Call that the caller executes or enqueues.
 */
package com.zalvilor.android.hicamera.content;

import com.zalvilor.android.hicamera.bean.HomeContentResponseBean;
import com.zalvilor.android.hicamera.bean.HomeContentVersion;

import retrofit2.Call;
import retrofit2.http.GET;

public interface HomeContentApi {

    @GET("/api/v1/recommendPlay")
    Call<HomeContentResponseBean> fetchRecommendPlay();

    @GET("/api/v1/recommendPlay/version")
    Call<HomeContentVersion> fetchRecommendVersion();

}

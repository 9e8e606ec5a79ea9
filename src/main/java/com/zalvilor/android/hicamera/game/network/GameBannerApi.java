/*
 * Retrofit GET for the game banners; the leading slash resolves against the base URL's host.
 */
package com.zalvilor.android.hicamera.game.network;

import com.zalvilor.android.hicamera.game.bean.GameBannerResponseBean;

import retrofit2.Call;
import retrofit2.http.GET;

public interface GameBannerApi {

    @GET("/api/v1/gameBanner")
    Call<GameBannerResponseBean> getGameBanners();

}

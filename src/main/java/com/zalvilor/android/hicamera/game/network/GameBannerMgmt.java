/*
 * Fetches game banner data from the server in one blocking Retrofit call, built on the shared
 * ApiClient for the app's base URL. A reply counts only when its body has code "0" and non-null
 * data. Any other reply gives null, and any exception becomes a TaskException.
 */
package com.zalvilor.android.hicamera.game.network;

import com.zalvilor.android.app.HiApplication;
import com.zalvilor.android.base.ApiConfig;
import com.zalvilor.android.cameralib.net.ApiClient;
import com.zalvilor.android.hicamera.R;
import com.zalvilor.android.hicamera.game.bean.GameBannerData;
import com.zalvilor.android.hicamera.game.bean.GameBannerResponseBean;
import com.zalvilor.android.hicamera.setting.feedback.exception.TaskException;
import com.zalvilor.android.hicamera.util.ResourceUtil;

import retrofit2.Call;
import retrofit2.Response;

public class GameBannerMgmt {

    public static GameBannerData getGameBanners() throws TaskException {

        Call<GameBannerResponseBean> call = ApiClient
                .getInstance(HiApplication.getAppContext(), ApiConfig.getBaseUrl())
                .getRetrofit()
                .create(GameBannerApi.class).getGameBanners();

        try {
            // execute() runs the request on the calling thread and blocks until the reply arrives
            // or an error is thrown.
            Response<GameBannerResponseBean> response = call.execute();
            if (response != null) {
                GameBannerResponseBean bean = response.body();
                if (bean != null && "0".equals(bean.code) && bean.data != null) {
                    return bean.data;
                }
            }
            return null;

        } catch (Exception e) {
            // The cause is not attached, so the caller gets only the resultIllegal code and the
            // localized load-error text.
            throw new TaskException(
                    TaskException.TaskError.resultIllegal.toString(),
                    ResourceUtil.getString(R.string.main_exception_get_data_error));
        }
    }
}

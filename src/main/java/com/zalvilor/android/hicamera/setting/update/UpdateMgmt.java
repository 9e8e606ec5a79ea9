package com.zalvilor.android.hicamera.setting.update;

import com.zalvilor.android.app.HiApplication;
import com.zalvilor.android.base.ApiConfig;
import com.zalvilor.android.cameralib.net.ApiClient;
import com.zalvilor.android.hicamera.BuildConfig;

import retrofit2.Call;
import retrofit2.http.GET;

/**
 * Fetches the latest release from the server.
 */
public class UpdateMgmt {

    interface UpdateApi {
        @GET("/api/v1/update")
        Call<UpdateResponseBean> getUpdateContents();
    }

    /**
     * Blocking. Returns the release only when it is newer than the installed version, else null
     * (also on any failure).
     */
    public static UpdateResponseBean getUpdateContents() {
        try {
            UpdateResponseBean bean = ApiConfig.checkResponse(ApiClient
                    .getInstance(HiApplication.getAppContext(), ApiConfig.getPortalUrl())
                    .getRetrofit()
                    .create(UpdateApi.class).getUpdateContents().execute().body());
            if (bean != null && bean.data != null && isNewer(bean.data.version, BuildConfig.VERSION_NAME)) {
                return bean;
            }
        } catch (Exception e) {
            // No update is offered when the check fails.
        }
        return null;
    }

    /**
     * Compares dotted versions number by number: "3.10" is newer than "3.9.1".
     */
    static boolean isNewer(String version, String installed) {
        String[] a = version.split("\\.");
        String[] b = installed.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? Integer.parseInt(a[i].trim()) : 0;
            int y = i < b.length ? Integer.parseInt(b[i].trim()) : 0;
            if (x != y) {
                return x > y;
            }
        }
        return false;
    }
}

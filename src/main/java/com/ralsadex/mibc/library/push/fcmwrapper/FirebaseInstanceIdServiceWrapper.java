/*
 * Re-registers the device with the push server whenever FCM reports a token refresh.
 * onTokenRefresh reads an options object and requests a token with the "FCM" scope. If the token
 * is non-empty, it passes it, with a string from the options used as applicationId, to
 * refreshToken. refreshToken builds an FcmRegisterEntity and sends it through NetworkManager on a
 * ThreadPool background thread.
 */
package com.ralsadex.mibc.library.push.fcmwrapper;

import android.content.Context;
import android.text.TextUtils;

import com.google.firebase.a_2;
import com.google.firebase.b_2;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.ralsadex.base.thread.ThreadPool;
import com.ralsadex.mibc.library.TclPusher;
import com.ralsadex.mibc.library.net.NetworkManager;
import com.ralsadex.mibc.library.stat.FcmRegisterEntity;
import com.ralsadex.mibc.library.utils.PLog;

/**
 * FCM Service
 */

public class FirebaseInstanceIdServiceWrapper extends FirebaseInstanceIdService {

    private static final String TAG = FirebaseInstanceIdServiceWrapper.class.getName();

    @Override
    public void onTokenRefresh() { // 手机token发生刷新会进该方法
        try {
            super.onTokenRefresh();
            PLog.i(TAG, "donTokenRefresh");
            // 手机token刷新时启用重新注册token 到mibc
            b_2 options = a_2.d().c();
            PLog.i(TAG, "FirebaseInstanceId getGcmSenderId: %s  ,  options getApplicationId = %s", options.d(),
                    options.b());
            String refreshToken = FirebaseInstanceId.a().a(options.d(), "FCM");
            PLog.i(TAG, "default token: %s ", refreshToken);

            // A null or empty token is dropped. Every exception in this callback is caught and
            // printed, so a failure here only skips the registration.
            if (!TextUtils.isEmpty(refreshToken)) {
                refreshToken(refreshToken, options.b());
            }
        } catch (Exception e) {
            PLog.printStackTrace(e);
        }
    }


    private void refreshToken(final String token, final String applicationId) {
        PLog.i(TAG, "refresh  token : %s ", token);
        ThreadPool.runOnNonUIThread(new Runnable() {
            @Override
            public void run() {
                // The context is read from TclPusher when the task runs, not when it is posted;
                // when it is null the registration is skipped and not retried here.
                Context context = TclPusher.getmContext();
                if (context != null) {
                    FcmRegisterEntity entity = new FcmRegisterEntity.Builder()
                            .token(token)
                            .appId(applicationId)
                            .extra(context)
                            .build();
                    NetworkManager.getInstance().fcmTokenRegister(context, entity);
                }
            }
        });
    }

}

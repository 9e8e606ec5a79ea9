/*
 * Reacts to Firebase Instance ID token refreshes by fetching a fresh FCM token and registering it
 * with the backend through NetworkManager. It prefers the FirebaseOptions that InitService cached
 * in SharedPreferences and falls back to the default app's options when none were saved.
 */
package com.ralsadex.mibc.library.fcmwrapper;

import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.ralsadex.mibc.library.internal.InitService;
import com.ralsadex.mibc.library.log.LogService;
import com.ralsadex.mibc.library.net.NetworkManager;
import com.ralsadex.mibc.library.stat.FcmRegisterEntity;
import com.ralsadex.mibc.library.utils.Logger;

public class FirebaseInstanceIdServiceWrapper extends FirebaseInstanceIdService {

    private static final String LOG_TAG = FirebaseInstanceIdServiceWrapper.class.getName();

    @Override
    public void onTokenRefresh() {
        try {
            super.onTokenRefresh();
            Logger.debug(LOG_TAG, "donTokenRefresh");
            FirebaseOptions options = InitService.loadOptions(this);
            if (options == null) {
                options = FirebaseApp.getInstance().getOptions();
            }
            // The token is scoped to the chosen options' sender ID rather than being the default
            // token; an empty result is not reported.
            String token = FirebaseInstanceId.getInstance().getToken(options.getGcmSenderId(), "FCM");
            Logger.debug(LOG_TAG, "default token: %s  ,  getToken : %s", token, FirebaseInstanceId.getInstance().getToken());

            if (!TextUtils.isEmpty(token)) {
                sendTokenToServer(token, options);
            }
        } catch (Exception e) {
            // Any failure, including a missing default app, is logged locally and reported through
            // LogService instead of ending the callback with an exception.
            Log.w(LOG_TAG, Log.getStackTraceString(e));
            LogService.LogEventSender.logException(this, -1, "sdklog", 101, e);

        }
    }


    private void sendTokenToServer(String token, FirebaseOptions options) {
        Logger.debug(LOG_TAG, "refresh  token : %s ", token);

        // The entity bundles the token, the options' application ID and extra data gathered from
        // this service's context.
        FcmRegisterEntity fcmRegisterReq = new FcmRegisterEntity.Builder().token(token).appId(options.getApplicationId()).extra(this).build();
        NetworkManager.getInstance().fcmTokenRegister(this, fcmRegisterReq);
    }


}

/*
 * Background IntentService that fetches the app's FirebaseOptions from the backend, caches them
 * and initializes Firebase with them. It registers a fresh FCM token only when the registration
 * payload's hash differs from the stored one. startInitService starts it at most once per process
 * because of a static flag, and onHandleIntent runs on the IntentService worker thread.
 * saveOptions and loadOptions keep the options in the SDK's private preferences file, which the
 * token-refresh service reads back.
 */
package com.ralsadex.mibc.library.internal;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.iid.FirebaseInstanceId;
import com.ralsadex.mibc.library.TclPusher;
import com.ralsadex.mibc.library.net.NetworkManager;
import com.ralsadex.mibc.library.stat.FcmRegisterEntity;
import com.ralsadex.mibc.library.utils.Logger;

/**
 * 利用 service 初始化 sdk
 *
 */

public class InitService extends IntentService {


    private static final String LOG_TAG = "InitService";
    /**
     * Set to true before the service is started and never reset, so later calls in the same
     * process are ignored even if that start fails.
     */
    private static boolean INIT = false;

    public InitService() {
        super("InitService");
    }

    public static void startInitService(Context context) {
        Logger.debug(LOG_TAG, "INIT = %s", INIT);

        if (INIT) {
            return;
        }
        INIT = true;
        Intent intent = new Intent(context, InitService.class);
        context.startService(intent);
    }

    @Override
    public void onCreate() {
        Logger.debug(LOG_TAG, "onCreate");
        super.onCreate();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Logger.debug(LOG_TAG, "onHandleIntent");
        // Blocking network fetch, which is allowed here because onHandleIntent runs off the main
        // thread. When it returns null, only the report counter step below runs.
        final FirebaseOptions options = NetworkManager.getInstance().fetchOptions(getPackageName());
        SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(this);
        // A missing counter reads as 100, and 100 is reset to 0, so the first run stores 0; any
        // other value is left unchanged.
        int reportTime = pre.getInt("KEY_ACTION_REPORT_TIMES", 100);
        Logger.debug(LOG_TAG, "reportTime=%d ", reportTime);
        if (100 == reportTime) {
            pre.edit().putInt("KEY_ACTION_REPORT_TIMES", 0).apply();
        }
        if (options != null) {
            Logger.debug(LOG_TAG, "fresh app id: %s", options.getApplicationId());
            // The application ID alone goes to default preferences, while the full options go to
            // the SDK's own file via saveOptions.
            pre.edit().putString("FIREBASEAPPLICATIONID", options.getApplicationId()).apply();
            InitService.saveOptions(this, options);
            try {
                FcmRegisterEntity registerEntity = fetchFreshRegisterEntity(options);
                if (registerEntity != null) {
                    NetworkManager.getInstance().fcmTokenRegister(this, registerEntity);
                }
            } catch (Exception e) {
                Logger.error(LOG_TAG, Log.getStackTraceString(e));
                try {
                    // Reached when sending the registration throws; Firebase is still initialized
                    // with the fetched options, and any failure of that is ignored.
                    FirebaseApp.initializeApp(getApplicationContext(), options);
                } catch (Exception ee) {
                    // ignore
                }
            }
        }
    }

    /**
     * Initializes Firebase with the fetched options, gets the FCM token for their sender ID and
     * stores it under FIREBASE_TOKEN in default preferences. It returns a registration entity only
     * when the hash of its JSON differs from the stored hash. An empty token, an unchanged hash or
     * any exception yields null.
     */
    private FcmRegisterEntity fetchFreshRegisterEntity(FirebaseOptions options) throws Exception {
        try {
            FirebaseApp.initializeApp(this, options);
            String token = FirebaseInstanceId.getInstance().getToken(options.getGcmSenderId(), "FCM");
            Logger.debug(LOG_TAG, "default token: %s  ,  getToken : %s", token, FirebaseInstanceId.getInstance().getToken());

            if (!TextUtils.isEmpty(token)) {
                PreferenceManager.getDefaultSharedPreferences(this).edit().putString(TclPusher.FIREBASE_TOKEN, token).apply();
                SharedPreferences spf = getSharedPreferences(TclPusher.SPF_FILE_NAME, MODE_PRIVATE);
                int localRegisterEntityHashCode = spf.getInt(TclPusher.SPF_KEY_TOKEN_REGISTRATION_CODE, -1);
                FcmRegisterEntity fcmRegisterReq = new FcmRegisterEntity.Builder().token(token).appId(options.getApplicationId()).extra(this).build();
                // Example: a stored value of -1 (nothing saved yet) and a JSON hash of 12345
                // differ, so the entity is returned and then sent by onHandleIntent.
                int remoteRegisterEntityHashCode = fcmRegisterReq.toJsonString().hashCode();
                // hashcode 发生了改变
                if (remoteRegisterEntityHashCode != localRegisterEntityHashCode) {
                    return fcmRegisterReq;
                }
            }
        } catch (Exception e) {
            Logger.error(LOG_TAG, "buildFreshFcmRegisterEntity : %s", e.getMessage());
        }
        return null;
    }


    public static void saveOptions(Context context, FirebaseOptions options) {
        SharedPreferences pre = context.getSharedPreferences(TclPusher.SPF_FILE_NAME, MODE_PRIVATE);
        // apply() writes to disk asynchronously, but the in-memory preferences update at once, so
        // loadOptions in the same process sees the new values right away.
        pre.edit()
                .putString("options_ApiKey", options.getApiKey())
                .putString("options_ApplicationId", options.getApplicationId())
                .putString("options_DatabaseUrl", options.getDatabaseUrl())
                .putString("options_GcmSenderId", options.getGcmSenderId())
                .putString("options_StorageBucket", options.getStorageBucket()).apply();
    }

    public static FirebaseOptions loadOptions(Context context) {
        SharedPreferences pre = context.getSharedPreferences(TclPusher.SPF_FILE_NAME, MODE_PRIVATE);
        // options_ApplicationId marks that options were saved; without it, null is returned so
        // callers fall back to the default app's options.
        if (!pre.contains("options_ApplicationId")) {
            return null;
        }
        FirebaseOptions.Builder builder = new FirebaseOptions.Builder();
        // Fields other than the application ID that were never stored are read back as empty
        // strings.
        FirebaseOptions options = builder.setApiKey(pre.getString("options_ApiKey", "")).setApplicationId(pre.getString("options_ApplicationId", ""))
                .setDatabaseUrl(pre.getString("options_DatabaseUrl", ""))
                .setGcmSenderId(pre.getString("options_GcmSenderId", ""))
                .setStorageBucket(pre.getString("options_StorageBucket", ""))
                .build();
        return options;
    }
}

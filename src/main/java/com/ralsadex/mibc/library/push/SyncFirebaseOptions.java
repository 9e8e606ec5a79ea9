/*
 * Fetches the latest FirebaseOptions for this package through NetworkManager, saves them, gets an
 * FCM token for the fetched sender id and registers it with the server when the registration JSON
 * has changed. start runs on the caller's thread. It returns early unless 24 hours have passed
 * since the last check, no check is in progress and the network is available. Otherwise it sets
 * mChecking and hands checkFirebaseOptions to ThreadPool. The last check time is kept in
 * mLastCheckTime and in default SharedPreferences, and the finally block updates it and clears
 * mChecking on every exit path.
 */
package com.ralsadex.mibc.library.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.FirebaseOptions;
import com.google.firebase.iid.FirebaseInstanceId;
import com.ralsadex.base.NetworkHelper;
import com.ralsadex.base.thread.ThreadPool;
import com.ralsadex.mibc.library.net.NetworkManager;
import com.ralsadex.mibc.library.stat.FcmRegisterEntity;
import com.ralsadex.mibc.library.utils.PLog;

/**
 * 此类主要做最新的 firebase配置检测和更行操作。
 */

public class SyncFirebaseOptions {

    private static final String TAG = "SyncFirebaseOptions";

    /**
     * 1000 * 60 * 60 * 24 = 86,400,000 ms, which is 24 hours; the product fits in an int before it
     * is widened to long.
     */
    private static final long AUTO_CHECK_TIMESPAN = 1000 * 60 * 60 * 24;

    private static final String FIREBASE_OPTIONS_SYNC_TIMES = "firebase_options_sync_times";

    /**
     * Set on the calling thread before the task is posted and cleared only in the finally of
     * checkFirebaseOptions, so a second start while a check is queued or running returns early.
     */
    boolean mChecking;
    long mLastCheckTime = 0;

    public static SyncFirebaseOptions getInstance() {
        return SingleHolder.sInst;
    }

    private boolean needSync(Context context) {
        // When no time has been stored, the difference is the whole current epoch time, so the
        // first call after install always syncs.
        return System.currentTimeMillis() - getmLastCheckTime(context) > AUTO_CHECK_TIMESPAN;
    }

    private long getmLastCheckTime(Context context) {
        if (mLastCheckTime == 0) {
            // Zero counts as not loaded, so the preference is read again until a nonzero time is
            // cached.
            mLastCheckTime = PreferenceManager.getDefaultSharedPreferences(context).getLong(
                    FIREBASE_OPTIONS_SYNC_TIMES, 0);
        }
        return mLastCheckTime;
    }


    private void setLastCheckTime(Context context) {
        mLastCheckTime = System.currentTimeMillis();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(FIREBASE_OPTIONS_SYNC_TIMES, mLastCheckTime).apply();
    }


    public void start(final Context context) {

        PLog.v(TAG, "start ");

        if (!needSync(context)) {
            PLog.i(TAG, "auto check too frequently");
            return;
        }

        if (mChecking) {
            PLog.w(TAG, "already checking...");
            return;
        }

        if (!NetworkHelper.sharedHelper().isNetworkAvailable()) {
            PLog.w(TAG, "network unavailable");
            return;
        }

        PLog.i(TAG, "start checking...");
        mChecking = true;

        ThreadPool.runOnNonUIThread(new Runnable() {
            @Override
            public void run() {
                checkFirebaseOptions(context);
            }
        });

    }

    /**
     * 检查最新的 appId是否变更，若变更则将这些信息保存后，重新刷新 token 并上报平台。
     */
    private void checkFirebaseOptions(Context context) {
        try {

            FirebaseOptions options = NetworkManager.getInstance().fetchOptions(context.getPackageName());

            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            // A null fetch returns here, but the finally block still records the check time, so
            // the next attempt waits another 24 hours.
            if (options == null) {
                return;
            }

            PLog.i(TAG, "refresh app id: %s", options.getApplicationId());

            // 首次检查且 appId 与已保存的一致时不做刷新
            String appId = sp.getString("FIREBASEAPPLICATIONID", "");
            // mLastCheckTime is still zero here only if no check time was ever stored, because
            // needSync loaded it before this task was posted.
            if (options.getApplicationId().equals(appId) && mLastCheckTime == 0) {
                PLog.i(TAG, "refresh appId == initAppId  first!");
                return;
            }

            //appId 是否发生变化, 更新appId
            sp.edit().putString("FIREBASEAPPLICATIONID",
                    options.getApplicationId()).apply();
            serializeOptions(context, options);


            // The token is requested for the fetched sender id with the "FCM" scope; the
            // no-argument getToken call below is only logged.
            String token = FirebaseInstanceId.getInstance().getToken(options.getGcmSenderId(), "FCM");
            PLog.i(TAG, "default token: %s  ,  getToken : %s", token, FirebaseInstanceId.getInstance().getToken());

            if (!TextUtils.isEmpty(token)) {

                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("FIREBASE_TOKEN", token).apply();

                // 注册信息与上次注册的不同时才重新上报到服务器
                int code = context.getSharedPreferences(
                        "com.ralsadex.push.library", 0)
                        .getInt("SPF_KEY_TOKEN_REGISTRATION_CODE", -1);

                FcmRegisterEntity entity = new FcmRegisterEntity.Builder()
                        .token(token)
                        .appId(options.getApplicationId())
                        .extra(context)
                        .build();
                String json = entity.toJsonString();

                // The entity JSON's hashCode is compared with the int under
                // SPF_KEY_TOKEN_REGISTRATION_CODE (-1 when absent); an equal hash skips the
                // upload, but the token has already been saved above.
                if (json.hashCode() != code) {
                    NetworkManager.getInstance().fcmTokenRegister(context, entity);
                }
            }

        } catch (Exception e) {
            PLog.e(TAG, Log.getStackTraceString(e));

        } finally {
            setLastCheckTime(context);
            mChecking = false;
        }
    }

    /**
     * Written to the "com.ralsadex.push.library" preferences, not to the default preferences used for
     * the appId.
     */
    private void serializeOptions(Context context, FirebaseOptions options) {
        context.getSharedPreferences("com.ralsadex.push.library", Context.MODE_PRIVATE).edit()
                .putString("options_ApiKey", options.getApiKey())
                .putString("options_ApplicationId", options.getApplicationId())
                .putString("options_DatabaseUrl", options.getDatabaseUrl())
                .putString("options_GcmSenderId", options.getGcmSenderId())
                .putString("options_StorageBucket", options.getStorageBucket())
                .apply();
    }

    /**
     * Holder idiom: sInst is created the first time getInstance touches SingleHolder, and the
     * JVM's class initialization runs that only once.
     */
    private static class SingleHolder {
        private static final SyncFirebaseOptions sInst = new SyncFirebaseOptions();
    }

}

/*
 * Public entry point of the push SDK. init is called from the content provider at app start and
 * does nothing more for child processes or whitelisted apps. Otherwise it reads the debug flag,
 * registers a per-minute time-tick receiver, sets up the default Firebase app and hands off to
 * PushManager. The other static methods wrap Firebase Messaging and Instance ID for topics and
 * tokens, and wrap LocalBroadcastManager so host apps can listen for SDK broadcasts. parseMessage
 * reads a Message back out of such a broadcast. enablePush chains token(FirebaseOptions) into a
 * network call, so it relies on the default FirebaseApp that init creates.
 */
package com.ralsadex.mibc.library;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.support.annotation.Keep;
import android.support.annotation.WorkerThread;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.ralsadex.mibc.library.annotation.PublicApi;
import com.ralsadex.mibc.library.api.entity.PushSwitchEntity;
import com.ralsadex.mibc.library.api.entity.WhiteList;
import com.ralsadex.mibc.library.net.NetworkManager;
import com.ralsadex.mibc.library.receiver.PushInternalBroadcastReceiver;
import com.ralsadex.mibc.library.utils.Logger;
import com.ralsadex.mibc.library.utils.SystemUtils;
import com.ralsadex.mibc.library.view.PushTimeChangeBroadcastReceiver;
import com.ralsadex.mibc.library.view.entity.Message;

import java.io.IOException;

/**
 * push sdk 对外使用的入口类
 */

@Keep
public class TclPusher {

    private static final String TAG = TclPusher.class.getSimpleName();

    public static final String APPKEY = "YOUR_APP_KEY";

    public static final String URL_GWRTDP_HOST = "gateway.push.example";

    public static final String URL_GWRTDP = "https://gateway-YOUR_APP_KEY.push.example/api/log";

    /**
     * Name of the private SharedPreferences file that InitService uses for the cached
     * FirebaseOptions and the registration hash.
     */
    public static final String SPF_FILE_NAME = "com.ralsadex.push.library";

    public static final String SPF_KEY_APP_UUID = "SPF_KEY_APP_UUID";

    /**
     * Key of the stored registration hash that InitService.fetchFreshRegisterEntity compares
     * against, read with -1 when absent.
     */
    public static final String SPF_KEY_TOKEN_REGISTRATION_CODE = "SPF_KEY_TOKEN_REGISTRATION_CODE";

    /**
     * Overwritten by initDebug during init and printed in the init summary log.
     */
    @Deprecated
    public static boolean DEBUG = false;

    private static int JOB_ID = 1;

    /**
     * Set at the very start of init, before the child-process and whitelist checks, so getmContext
     * returns it even when init returns early.
     */
    private static Context mContext;

    /**
     * 存放 token 的key
     */
    public static final String FIREBASE_TOKEN = "FIREBASE_TOKEN";

    public static final String ISSHOWNOTIFICATION = "ISSHOWNOTIFICATION";

    public static final String ACTION_MESSAGE = "ACTION_MESSAGE";


    public static final String ACTION_CONTROLNOTIFICATION = "ACTION_CONTROLNOTIFICATION";

    /**
     * 初始化  push sdk , 在 {@link com.ralsadex.mibc.library.internal.InitProvider#onCreate()} 中调用<br/>
     * 在子进程或白名单应用内不做初始化
     *
     * @param context ContentProvider onCreate ()中传入的 context对象
     */
    @Deprecated
    public static void init(Context context) {
        Logger.debug(TAG, "start init TclPusher");
        mContext = context.getApplicationContext();
        if (SystemUtils.isChildProcess(context)) {
            Logger.debug(TAG, "isChildProcess ,  return");
            return;
        }
        // Whitelisted apps only get Analytics collection switched off before returning; no
        // receiver, Firebase app or PushManager is set up for them.
        if (WhiteList.isInWhiteList()) {
            Logger.info(TAG, "isInWhiteList");
            FirebaseAnalytics.getInstance(context).setAnalyticsCollectionEnabled(false);
            return;
        }
        initDebug(context);
        registerBroadcastReceiver(context);
        // The default app is created from the standard resource config first;
        // initFirebaseFromResource then builds options from the google_app_id string alone, and
        // any exception there is swallowed.
        FirebaseApp.initializeApp(context);
        initFirebaseFromResource(context);
        PushManager.getInstance().init(context.getApplicationContext());
        Logger.debug(TAG, "init   DEBUG:%s  , push sdk version:%s", DEBUG, "v7.0.0.0.0205.0");
    }


    /**
     * Reads the host app's generated BuildConfig.DEBUG by reflection. If that class or field
     * cannot be read, it falls back to a boolean "debug" meta-data entry in the manifest, and to
     * false when that entry is absent or the package lookup fails.
     */
    private static void initDebug(Context context) {
        try {
            DEBUG = Class.forName(context.getPackageName() + ".BuildConfig")
                    .getField("DEBUG").getBoolean(null);
        } catch (Exception e) {
            try {
                ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                boolean debug = appInfo.metaData != null && appInfo.metaData.getBoolean("debug");
                if (debug) {
                    DEBUG = true;
                } else {
                    DEBUG = false;
                }
            } catch (PackageManager.NameNotFoundException ne) {
                DEBUG = false;
                Logger.logException(ne);
            }
        }
    }

    /**
     * ACTION_TIME_TICK is sent by the system once a minute and reaches only receivers registered
     * in code, which is why this is a runtime registration rather than a manifest entry.
     */
    private static void registerBroadcastReceiver(Context context) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_TIME_TICK);
        BroadcastReceiver broadcastReceiver = new PushTimeChangeBroadcastReceiver();
        context.registerReceiver(broadcastReceiver, intentFilter);
    }


    /**
     * The resource is looked up by name at runtime; id 0 means it does not exist, and an empty
     * string value is also skipped.
     */
    private static void initFirebaseFromResource(Context context) {
        try {
            int id = context.getResources().getIdentifier("google_app_id", "string", context.getPackageName());
            if (id != 0) {

                String appId = context.getString(id);
                if (!TextUtils.isEmpty(appId)) {
                    FirebaseApp.initializeApp(context, new FirebaseOptions.Builder().setApplicationId(appId).build());
                }
            }
        } catch (Exception e) {
            //            do nothing
        }
    }


    @PublicApi
    public static void registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        // Receivers registered here hear only in-process LocalBroadcastManager broadcasts, not
        // system-wide ones; pair each call with unregisterReceiver using the same receiver
        // instance.
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
    }

    @PublicApi
    public static void unregisterReceiver(Context context, BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }


    /**
     * 订阅 topic
     *
     * @param topic 要订阅的 topic<br>
     */

    @PublicApi
    public static void subscribeToTopic(String topic) {
        FirebaseMessaging.getInstance().subscribeToTopic(topic);

    }

    /**
     * 反订阅 topic
     *
     * @param topic 要反订阅的 topic<br>
     */
    @PublicApi
    public static void unsubscribeFromTopic(String topic) {
        FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
    }


    /**
     * 启用/禁用 推送功能
     *
     * @param enable true 允许，false 不允许接收推送<br/>
     * @return token 为空时返回 false
     */
    @WorkerThread
    @PublicApi
    public static boolean enablePush(Context context, boolean enable) {
        // FirebaseApp.getInstance() returns the default app and throws if none was initialized, so
        // this must run after init.
        FirebaseApp firebaseApp = FirebaseApp.getInstance();
        FirebaseOptions options = firebaseApp.getOptions();
        String token = token(options);
        // A null or empty token means the switch cannot be reported, so false is returned without
        // any network call.
        if (TextUtils.isEmpty(token)) {
            return false;
        }
        PushSwitchEntity.Builder builder = new PushSwitchEntity.Builder();
        builder.token(token).appId(options.getApplicationId())
                .enable(enable)
                .context(context);
        return NetworkManager.getInstance().updatePushSwitch(builder.build());
    }

    /**
     * @return fcm token, 获取失败时返回空字符串<br/>
     * @deprecated 建议使用  {@link #token(FirebaseOptions)}
     * 该方式使用了 firebase 的默认 Application <br/>
     */
    @Deprecated
    @PublicApi
    public static String token() {
        // Uses the default app's sender ID; any exception, including none being initialized, turns
        // into the empty string.
        try {
            return FirebaseInstanceId.getInstance().getToken();
        } catch (Exception e) {
            return "";
        }
    }


    /**
     * 因为是耗时操作，请务必是在子线程调用。
     *
     * @param options firebase 的 options<br/>
     * @return fcm token, 获取失败时返回 null
     * @see FirebaseOptions
     */
    @WorkerThread
    @PublicApi
    public static String token(FirebaseOptions options) {
        String token = null;
        try {
            // Blocks on a network round trip for the sender ID in options with scope "FCM"; an
            // IOException leaves token null, while other runtime exceptions reach the caller.
            token = FirebaseInstanceId.getInstance().getToken(options.getGcmSenderId(), "FCM");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return token;
    }


    /**
     * @return the application context init was given, or null before init
     */
    public static Context getmContext() {
        return mContext;
    }

    /**
     * 解析该 intent 中包含的推送消息
     *
     * @param intent 包含推送消息的 intent
     * @return 消息, 如果解析失败返回 null
     */
    public static Message parseMessage(Intent intent) {
        if (intent != null) {
            // The message travels as a Parcelable extra under
            // PushInternalBroadcastReceiver.EXTRA_MESSAGE; a null intent and a missing extra both
            // yield null.
            Message message = intent.getParcelableExtra(PushInternalBroadcastReceiver.EXTRA_MESSAGE);
            if (message != null) {
                return message;
            }
        }
        return null;
    }
}

/*
 * Handles the library's internal broadcasts: timed dismissal and display of push notifications,
 * notification clicks, FAExt.checkCollectOn on date change, token re-registration on language
 * change, and activity logging. A timed message arrives as a Parcelable extra. On API 24 and above
 * it can instead arrive as a message id whose JSON is read from default SharedPreferences. Message
 * handling and token fetching run on new threads. Click handling routes by Message.action to the
 * message's own intent, the browser, a metered-network confirmation screen or WebActivity. The
 * language last registered is kept in Settings.Global under push_lang.
 */
package com.ralsadex.mibc.library.receiver;

import android.Manifest;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.ralsadex.base.NetworkHelper;
import com.ralsadex.faext.FAExt;
import com.ralsadex.mibc.library.internal.InitService;
import com.ralsadex.mibc.library.log.LogService;
import com.ralsadex.mibc.library.net.NetworkManager;
import com.ralsadex.mibc.library.stat.FcmRegisterEntity;
import com.ralsadex.mibc.library.stat.Stats;
import com.ralsadex.mibc.library.utils.PLog;
import com.ralsadex.mibc.library.view.DataConsumptionActivity;
import com.ralsadex.mibc.library.view.MessageHandler;
import com.ralsadex.mibc.library.view.WebActivity;
import com.ralsadex.mibc.library.view.entity.Message;

import java.util.Locale;

public class PushInternalBroadcastReceiver extends BroadcastReceiver {

    /**
     * 日志上报
     */
    public static final String ACTION_LOG_ACTIVE = "com.ralsadex.mibc.library.LOG_ACTIVE";

    /**
     * 点击通知栏
     */
    public static final String ACTION_CLICK_FROM_NOTIFICATION = "ACTION_CLICK_FROM_NOTIFICATION";

    /**
     * 定时显示通知栏消息
     */
    public static final String ACTION_SPECIFIC_TIME_SHOW = "com.ralsadex.mibc.library.ACTION_TIME_SHOW";

    /**
     * 定时移除通知栏消息
     */
    public static final String ACTION_SPECIFIC_TIME_DISMISS = "com.ralsadex.mibc.library.ACTION_TIME_DISMISS";

    /**
     * Intent.putExtra record Message data.
     */
    public static final String EXTRA_MESSAGE = "EXTRA_MESSAGE";

    /**
     * Intent.putExtra record messageID data.
     */
    public static final String EXTRA_MESSAGE_ID = "message_id";

    private static final String TAG = PushInternalBroadcastReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        
        final String action = intent.getAction();
        PLog.i(TAG, "receive action: %s ", action);

        switch (intent.getAction()) {
            case ACTION_SPECIFIC_TIME_DISMISS:
                // -11 is a sentinel for a missing id; any other value, including 0, is passed to
                // NotificationManager.cancel, which does nothing if no such notification is
                // showing.
                int messageId = intent.getIntExtra(EXTRA_MESSAGE_ID, -11); // -11 表示未携带 messageId
                PLog.i(TAG, "receive DISMISS message is msgId %d  ", messageId);

                if (messageId != -11) {
                    NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    nm.cancel(messageId);
                }
                break;
            case ACTION_SPECIFIC_TIME_SHOW:
                // A Parcelable Message takes precedence; only when it is absent does the code fall
                // through to the id lookup below.
                final Message message = intent.getParcelableExtra(EXTRA_MESSAGE);
                if (message != null) {
                    PLog.i(TAG, "receive message is %s  ", message.toString());
                    // MessageHandler.handleMessage runs on a new plain Thread, and onReceive does
                    // not wait for it.
                    new Thread() {
                        @Override
                        public void run() {
                            new MessageHandler().handleMessage(context, message);
                        }
                    }.start();
                    break;
                }

                // Below API 24, an intent without a Parcelable message is ignored.
                if (Build.VERSION.SDK_INT >= 24) {
                    // Android 7.0 以上只传递 messageId，消息内容从 SharedPreferences 中读取
                    final String msgId = intent.getStringExtra(EXTRA_MESSAGE_ID);
                    PLog.i(TAG, "receive message is msgId %s  ", msgId);
                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
                    String msgJson = sp.getString(msgId, "");

                    if (TextUtils.isEmpty(msgJson)) {
                        PLog.i(TAG, "receive message is null  ");
                        break;
                    }
                    // The stored JSON is removed before parsing, so each stored message is handled
                    // at most once; if Gson then fails, the message is logged and lost.
                    sp.edit().remove(msgId).apply();

                    try {
                        Message message2 = new Gson().fromJson(msgJson, Message.class);
                        new Thread() {
                            @Override
                            public void run() {
                                new MessageHandler().handleMessage(context, message2);
                            }
                        }.start();
                    } catch (Exception e) {
                        PLog.printStackTrace(e);
                    }
                }
                break;
            case ACTION_CLICK_FROM_NOTIFICATION:
                final Message msg = intent.getParcelableExtra(EXTRA_MESSAGE);
                if (msg != null) {
                    PLog.i(TAG, "receive message is %s  ", msg.toString());
                    handleNotificationClickEvent(context, msg);
                }
                break;
            case Intent.ACTION_DATE_CHANGED:
                FAExt.checkCollectOn(context);
                break;
            case Intent.ACTION_LOCALE_CHANGED:
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Re-registration happens only when the current locale's language
                            // differs from the value last written to push_lang.
                            if (!isSameLang(context)) {
                                try {
                                    // If getInstance() throws, initializeApp(context) is called
                                    // before continuing.
                                    FirebaseApp.getInstance();
                                } catch (Exception e) {
                                    FirebaseApp.initializeApp(context);
                                }
                                // Stored options are preferred. The default app's options are used
                                // only when none are stored.
                                FirebaseOptions options = InitService.loadOptions(context);
                                if (options == null) {
                                    options = FirebaseApp.getInstance().getOptions();
                                }
                                // The token is requested with the "FCM" scope for the chosen
                                // options' sender id; an empty result skips registration.
                                String newToken = FirebaseInstanceId.getInstance().getToken(options.getGcmSenderId(), "FCM");

                                PLog.i(TAG, "default token:%s", newToken);
                                if (!TextUtils.isEmpty(newToken)) {
                                    refreshToken(newToken, options, context);
                                }
                            }
                        } catch (Exception e) {
                            PLog.printStackTrace(e);
                        }
                    }
                }).start();
                break;
            case ACTION_LOG_ACTIVE:
                // Both Stats calls run on the receiver's own thread.
                Stats.logActive(0);
                Stats.logApps();
        }
    }

    private void handleNotificationClickEvent(final Context context, Message message) {
        PLog.i(TAG, "click  notification");
        // Stats.uploadPushMsg runs before the action and LogService.logEvent after it, so an
        // exception from startActivity in case 2 or 5 skips only the latter.
        Stats.uploadPushMsg(context, message, "50");
        final Intent intent;
        // Action values other than 1, 2 and 5 launch nothing, but the click is still reported to
        // Stats and LogService.
        switch (message.action) {
            case 1:
                try {
                    // 启动意图存在、可解析且目标 Activity 对外公开时才启动
                    if (message.startActivityIntent != null) {
                        Intent target = message.startActivityIntent;
                        ResolveInfo info = context.getPackageManager().resolveActivity(target,
                                PackageManager.MATCH_DEFAULT_ONLY);
                        if (info != null && info.activityInfo != null && info.activityInfo.exported) {
                            // Clearing the grant-URI-permission bits from the message's intent
                            // means starting it passes on no read, write, persistable or prefix
                            // URI grants from this app.
                            target.setFlags(target.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                                    | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                                    | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
                            context.startActivity(target);
                        }
                    }
                } catch (Exception e) {
                    PLog.printStackTrace(e);
                }
                break;
            case 2:
                // The confirmation screen is shown only when the message asks for it and Wi-Fi is
                // not active; otherwise the url opens directly in a browser.
                if (message.nonWifiConfirm && !NetworkHelper.sharedHelper().isWifiActive()) {
                    showMeteredNetworkUsageDialog(context, message.url);
                } else {
                    openBrowser(context, message.url);
                }
                break;
            case 5:
                intent = new Intent(context, WebActivity.class);
                intent.putExtra("title", message.title);
                intent.putExtra("url", message.url);
                intent.putExtra(EXTRA_MESSAGE, message);
                // NEW_TASK is required to start an activity from a receiver context. CLEAR_TOP
                // means an existing WebActivity in the task is reused, with the activities above
                // it finished.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
                break;
        }
        LogService.LogEventSender.logEvent(context, message.id, "click", -1);
    }

    /**
     * 用浏览器打开 url，缺少 scheme 时补上 http://
     */
    private void openBrowser(Context context, String url) {

        Uri uri = Uri.parse(url);
        // Only a missing or empty scheme adds the prefix; a url that already has a scheme, such as
        // https, keeps it unchanged.
        if (TextUtils.isEmpty(uri.getScheme())) {
            uri = Uri.parse("http://" + url);
        }

        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // NEW_TASK is needed because the receiver's context is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private void showMeteredNetworkUsageDialog(final Context context, final String url) {
        Intent intent = new Intent(context, DataConsumptionActivity.class);
        // The two flags are distinct bits, so adding them gives the same value as OR-ing them.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                + Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        intent.putExtra("url", url);

        // Resolving first avoids ActivityNotFoundException when the host app has not declared
        // DataConsumptionActivity; in that case only an error is logged.
        if (intent.resolveActivityInfo(context.getPackageManager(), 0) != null) {
            context.startActivity(intent);
        } else {
            PLog.e(TAG, "have you declared DataConsumptionActivity in your AndroidManifest.xml?");
        }
    }

    /**
     * 重新上报 Firebase token 到服务器
     *
     * @param newToken 新的Firebase token
     */
    private void refreshToken(String newToken, FirebaseOptions options, Context context) {
        PLog.i(TAG, "token refresh");

        FcmRegisterEntity entity = new FcmRegisterEntity.Builder()
                .token(newToken)
                .appId(options.getApplicationId())
                .extra(context)
                .build();

        // Registration is sent before the language is recorded, and the record needs
        // WRITE_SECURE_SETTINGS. Without that permission push_lang is not written here, so
        // isSameLang keeps returning false and each locale change re-registers.
        NetworkManager.getInstance().fcmTokenRegister(context, entity);

        if (ContextCompat.checkSelfPermission(
                context, Manifest.permission.WRITE_SECURE_SETTINGS)
                == PackageManager.PERMISSION_GRANTED) {
            Settings.Global.putString(
                    context.getContentResolver(),
                    "push_lang", Locale.getDefault().getLanguage());                // 记录当前语言，供 isSameLang 比较
        }
    }

    private boolean isSameLang(Context context) {
        // A missing push_lang yields null, which TextUtils.equals treats as unequal to the
        // non-null current language. Only the language part is compared, so switching from en-US
        // to en-GB does not count as a change.
        String systemLang = Settings.Global.getString(context.getContentResolver(), "push_lang");
        return TextUtils.equals(Locale.getDefault().getLanguage(), systemLang);
    }
}

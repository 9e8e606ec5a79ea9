/*
 * Handles the library's own broadcasts alongside locale and date changes. A dismiss action cancels
 * a posted notification. A show action displays a message taken either from a Parcelable extra or
 * from JSON stored in default SharedPreferences under the message id. A notification click starts
 * a resolved activity or opens a URL, first showing a data-use warning when required. The locale
 * branch repeats the token refresh in SupportOReceiver and is keyed on the same push_lang global
 * setting. Showing messages, stat reporting and token fetching run on new threads, while launching
 * from a notification click runs on the receiving thread.
 */
package com.ralsadex.mibc.library.view;

import android.Manifest;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.ralsadex.faext.ConsumptionUtils;
import com.ralsadex.mibc.library.internal.InitService;
import com.ralsadex.mibc.library.log.LogService;
import com.ralsadex.mibc.library.report.ReportClient;
import com.ralsadex.mibc.library.report.model.TokenRecord;
import com.ralsadex.mibc.library.util.LogUtils;
import com.ralsadex.mibc.library.util.RefreshUtils;
import com.ralsadex.mibc.library.util.StatUtils;
import com.ralsadex.mibc.library.view.entity.Message;

import java.util.Calendar;
import java.util.Locale;

public class PushInternalBroadcastReceiver extends BroadcastReceiver {


    /**
     * The first two actions use the library package prefix and the click action is a bare string,
     * so senders must use these constants exactly.
     */
    public static final String ACTION_TIME_SHOW = "com.ralsadex.mibc.library.ACTION_TIME_SHOW";
    public static final String ACTION_TIME_DISMISS = "com.ralsadex.mibc.library.ACTION_TIME_DISMISS";
    public static final String ACTION_CLICK_FROM_NOTIFICATION = "ACTION_CLICK_FROM_NOTIFICATION";

    public static final String EXTRA_MESSAGE = "EXTRA_MESSAGE";

    /**
     * Read as an int for the dismiss action but as a String for the show action, so the sender
     * must store the matching type for each action.
     */
    public static final String MESSAGE_ID_EXTRA = "message_id";

    private static final String TAG = PushInternalBroadcastReceiver.class.getSimpleName();

    @Override
    public void onReceive(final Context context, Intent intent) {
        if(intent != null) {
            String action = intent.getAction();
            LogUtils.debug(TAG, "receive action: %s ", action);
            switch (intent.getAction()) {
                case Intent.ACTION_LOCALE_CHANGED:

                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                int h = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
                                // Same hour split as in SupportOReceiver: hour 14 passes false as
                                // the last argument, while 23 or 0 pass true.
                                if(h > 1 && h < 23) {
                                    RefreshUtils.refresh(context, true, false);
                                } else {
                                    RefreshUtils.refresh(context, true, true);
                                }
                                // An up-to-date push_lang ends the thread here, before the token
                                // work and before the final done log.
                                if(isPushLangCurrent(context)) {
                                    return;
                                }
                                try {
                                    // getInstance throws when the default app is missing; the
                                    // catch then runs a recovery call and logs the exception.
                                    FirebaseApp.getInstance();
                                } catch (Exception e) {
                                    FirebaseApp.b(context);
                                    Log.d(TAG, "============PushInternalBroadcastReceiver================initializeApp===EXCEPTION====" + e);
                                }

                                // Options from InitService win, and the default app's options are
                                // the fallback when it returns null.
                                FirebaseOptions faConfig = InitService.getFirebaseOptions(context);
                                if (faConfig == null) {
                                    faConfig = FirebaseApp.getInstance().getOptions();
                                }
                                // The token call blocks, which is why this runs on the worker
                                // thread; a null or empty result skips the upload.
                                String defaultFCMToken = FirebaseInstanceId.getInstance().getToken(faConfig.d(), "FCM");
                                Log.i(TAG, "default token:" + defaultFCMToken);
                                if (!TextUtils.isEmpty(defaultFCMToken)) {
                                    uploadToken(defaultFCMToken, faConfig, context);
                                }
                            } catch(Exception e) {
                                LogService.LogEventSender.logException(context, -1, "sdklog", 101, e);
                                Log.d(TAG, "============PushInternalBroadcastReceiver================Exception=======" + e);
                            }
                            Log.d(TAG, "============PushInternalBroadcastReceiver================refreshToken====done===");
                        }
                    }).start();
                    break;
                case Intent.ACTION_DATE_CHANGED:
                    ConsumptionUtils.onDateChanged(context);
                    break;
                case ACTION_TIME_DISMISS:
                    // -11 marks a missing id; any other value, including 0 or -1, is cancelled.
                    final int notificationId = intent.getIntExtra(MESSAGE_ID_EXTRA, -11);
                    LogUtils.debug(TAG, "receive DISMISS message is msgId %d  ", notificationId);
                    if(notificationId != -11) {
                        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        notificationManager.cancel(notificationId);
                    }
                    break;
                case ACTION_TIME_SHOW:
                    // A Parcelable message is shown directly; without one, the message is
                    // recovered from preferences on API 24 and above.
                    final Message message = intent.getParcelableExtra(EXTRA_MESSAGE);
                    if (message == null) {
                        // Below API 24, an intent without a parcel is ignored.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            String msgId = intent.getStringExtra(MESSAGE_ID_EXTRA);
                            LogUtils.debug(TAG, "receive message is msgId %s  ", msgId);
                            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                            // The stored JSON is keyed by the message id; when it is missing or
                            // empty, the break leaves the switch with nothing shown.
                            String listStr = sharedPreferences.getString(msgId, "");
                            if (TextUtils.isEmpty(listStr)) {
                                LogUtils.debug(TAG, "receive message is null  ");
                                break;
                            }
                            // The entry is removed before parsing, so each stored message is
                            // consumed at most once, even when parsing fails.
                            sharedPreferences.edit().remove(msgId).apply();
                            try {
                                final Message msg = new Gson().fromJson(listStr, Message.class);
                                // showMessage runs on a fresh thread rather than on the receiving
                                // thread.
                                Thread thread = new Thread() {
                                    @Override
                                    public void run() {
                                        MessageManager mibcMessageManager = new MessageManager();
                                        mibcMessageManager.showMessage(context, msg);
                                    }
                                };
                                thread.start();
                            } catch (Exception e) {
                                LogUtils.error(e);
                            }
                        }
                    } else {
                        LogUtils.debug(TAG, "receive message is %s  ", message.toString());
                        Thread thread = new Thread() {
                            @Override
                            public void run() {
                                MessageManager mibcMessageManager = new MessageManager();
                                mibcMessageManager.showMessage(context, message);
                            }
                        };
                        thread.start();
                    }
                    break;
                case ACTION_CLICK_FROM_NOTIFICATION:
                    final Message clickedMsg = intent.getParcelableExtra(EXTRA_MESSAGE);
                    if (clickedMsg != null) {
                        LogUtils.debug(TAG, "receive message is %s  ", clickedMsg.toString());
                        handleNotificationClick(context, clickedMsg);
                    }
                // The click case has no break and falls through into default, which only breaks.
                default:
                    break;
            }
        }
    }

    private void handleNotificationClick(final Context context, final Message message) {
        Log.d(TAG, "============handleNotificationClickEvent================");
        // Reporting runs on its own thread, so the click action below does not wait for it.
        new Thread() {
            @Override
            public void run() {
                StatUtils.report(context, message, "50");
            }
        }.start();
        // Action 1 launches message.startActivityIntent and action 2 opens message.url; any other
        // value does nothing beyond the reports.
        switch (message.action) {
            case 1:
                try {
                    if(message.startActivityIntent != null) {
                        ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(message.startActivityIntent
                                , PackageManager.MATCH_DEFAULT_ONLY);
                        // Launched only when the intent resolves, under default matching, to an
                        // exported activity; otherwise nothing starts.
                        if (resolveInfo != null && resolveInfo.activityInfo != null
                                && resolveInfo.activityInfo.exported) {
                            Intent target = new Intent(message.startActivityIntent);
                            // URI-grant flags are cleared on a copy, so the launched activity gets
                            // none of the read, write, persistable or prefix grant flags the
                            // message may carry.
                            target.setFlags(target.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                                    | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                                    | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
                            // Pinning the component means the start goes to the exact activity
                            // that passed the exported check.
                            target.setComponent(new ComponentName(resolveInfo.activityInfo.packageName,
                                    resolveInfo.activityInfo.name));
                            context.startActivity(target);
                        }
                    }
                } catch (Exception e) {
                    LogService.LogEventSender.logException(context, -1, "sdklog", 101, e);
                    Log.e(TAG, Log.getStackTraceString(e));
                }
                break;
            case 2:
                // The warning appears only when the message asks for it and Wi-Fi is not the
                // active connected network; with nonWifiConfirm false the URL opens directly on
                // any network.
                if(message.nonWifiConfirm && !isWifiConnected(context)) {
                    openDataConsumptionWarning(context, message.url);
                } else {
                    openUrl(context, message.url);
                }
                break;
        }
        // Logged after the action with status -1.
        LogService.LogEventSender.logEvent(context, message.id, "click", -1);
    }

    private void openUrl(Context context, String url) {
        Uri uri = Uri.parse(url);
        if (TextUtils.isEmpty(uri.getScheme())) {
            uri = Uri.parse("http://" + url);
        }
        final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private boolean isWifiConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        // Only an active, connected network of TYPE_WIFI counts; having no active network yields
        // false.
        return ni != null && ni.isConnected() && ni.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private void openDataConsumptionWarning(Context context, String url) {
        Intent intent = new Intent(context, DataConsumptionActivity.class);
        // The receiver's context is not an activity, so NEW_TASK is required; together with
        // MULTIPLE_TASK it starts the warning in a new task even if one already exists.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        intent.putExtra("url", url);
        // Checking resolution first means an undeclared activity produces an error log instead of
        // an exception from startActivity.
        ActivityInfo activityInfo = intent.resolveActivityInfo(context.getPackageManager(), 0);
        if (activityInfo != null) {
            context.startActivity(intent);
        } else {
            Log.e(TAG, "have you declared DataConsumptionActivity in your AndroidManifest.xml?");
        }
    }

    private void uploadToken(String token, FirebaseOptions faConfig, Context context) {
        Log.i(TAG, "token refresh");
        TokenRecord config = new TokenRecord.Builder()
                .setToken(token)
                .setFirebaseKey(faConfig.b())
                .setContext(context)
                .build();
        // The token is submitted first, and the language is recorded only when
        // WRITE_SECURE_SETTINGS is granted. Without that permission, later locale changes upload
        // again unless push_lang already matches.
        ReportClient.getInstance().submitToken(context, config);
        if(android.support.v4.content.d.checkSelfPermission(context, Manifest.permission.WRITE_SECURE_SETTINGS) == PackageManager.PERMISSION_GRANTED) {
            //put push_lang to global settings
            Settings.Global.putString(context.getContentResolver(), "push_lang", Locale.getDefault().getLanguage());
        }
    }

    private boolean isPushLangCurrent(Context context) {
        String pushLang = Settings.Global.getString(context.getContentResolver(), "push_lang");
        // An unset push_lang never equals the device language, so it counts as out of date.
        return TextUtils.equals(Locale.getDefault().getLanguage(), pushLang);
    }
}

/*
 * Reacts to two system broadcasts. A locale change triggers a background refresh and, when the
 * stored push language no longer matches the device language, fetches an FCM token and registers
 * it. A date change is passed straight to ConsumptionUtils. isPushLangCurrent and uploadToken
 * share the global setting push_lang, so once it has been written the token step is skipped until
 * the language changes again. Failures on the worker thread are reported through LogService and
 * logged.
 */
package com.ralsadex.mibc.library.receiver;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.text.TextUtils;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.iid.FirebaseInstanceId;
import com.ralsadex.faext.ConsumptionUtils;
import com.ralsadex.mibc.library.internal.InitService;
import com.ralsadex.mibc.library.log.LogService;
import com.ralsadex.mibc.library.net.NetworkManager;
import com.ralsadex.mibc.library.stat.FcmRegisterEntity;
import com.ralsadex.mibc.library.util.LogUtils;
import com.ralsadex.mibc.library.util.RefreshUtils;

import java.util.Calendar;
import java.util.Locale;

public class SupportOReceiver extends BroadcastReceiver {

    private static final String TAG = SupportOReceiver.class.getSimpleName();

    @Override
    public void onReceive(final Context context, Intent intent) {
        if(intent != null) {
            String action = intent.getAction();
            LogUtils.debug(TAG, "receive action: %s ", action);
            switch (intent.getAction()) {
                case Intent.ACTION_LOCALE_CHANGED:

                    // Runs on a plain thread because the token fetch blocks and onReceive runs on
                    // the main thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                int h = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
                                // Hours 2 through 22 pass false as the last refresh argument, and
                                // hours 0, 1 and 23 pass true; for example, 14 gives false and 23
                                // gives true.
                                if(h > 1 && h < 23) {
                                    RefreshUtils.refresh(context, true, false);
                                } else {
                                    RefreshUtils.refresh(context, true, true);
                                }
                                if(!isPushLangCurrent(context)) {
                                    // getInstance throws when no default app is initialised, so
                                    // the catch initialises one from the context before options
                                    // are read.
                                    try {
                                        FirebaseApp.getInstance();
                                    } catch (Exception e) {
                                        FirebaseApp.initializeApp(context);
                                    }
                                    FirebaseOptions faConfig = InitService.loadOptions(context);
                                    // Options from InitService take precedence, and the default
                                    // app's options are the fallback when it returns null.
                                    if (faConfig == null) {
                                        faConfig = FirebaseApp.getInstance().getOptions();
                                    }
                                    String defaultFCMToken = FirebaseInstanceId.getInstance().getToken(faConfig.getGcmSenderId(), "FCM");
                                    // A null or empty token skips registration and leaves
                                    // push_lang unchanged, so the next locale change tries again.
                                    if (!TextUtils.isEmpty(defaultFCMToken)) {
                                        uploadToken(defaultFCMToken, faConfig, context);
                                    }
                                }
                            } catch(Exception e) {
                                LogService.LogEventSender.logException(context, -1, "sdklog", 101, e);
                                LogUtils.error(e);
                            }
                        }
                    }).start();
                    break;
                case Intent.ACTION_DATE_CHANGED:
                    ConsumptionUtils.onDateChanged(context);
                    break;
            }
        }
    }

    private void uploadToken(String token, FirebaseOptions faConfig, Context context) {
        LogUtils.debug(TAG, "token refresh : %s ", token);
        FcmRegisterEntity config = new FcmRegisterEntity.Builder()
                .token(token)
                .appId(faConfig.getApplicationId())
                .extra(context)
                .build();
        NetworkManager.getInstance().fcmTokenRegister(context, config);
        // push_lang is written only when WRITE_SECURE_SETTINGS is granted. Without it the stored
        // value is not updated, so later locale changes upload the token again unless the setting
        // already matches.
        if(android.support.v4.content.ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_SECURE_SETTINGS) == PackageManager.PERMISSION_GRANTED) {
            //put push_lang to global settings
            Settings.Global.putString(context.getContentResolver(), "push_lang", Locale.getDefault().getLanguage());
        }
    }

    private boolean isPushLangCurrent(Context context) {
        String pushLang = Settings.Global.getString(context.getContentResolver(), "push_lang");
        // TextUtils.equals treats null against a language string as unequal, so an unset push_lang
        // counts as out of date.
        return TextUtils.equals(Locale.getDefault().getLanguage(), pushLang);
    }
}

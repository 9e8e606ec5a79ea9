package com.ralsadex.mibc.library;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.ralsadex.mibc.library.internal.InitService;
import com.ralsadex.mibc.library.receiver.PushInternalBroadcastReceiver;

/**
 * Starts the push SDK's work once TclPusher has set it up: InitService fetches the options and
 * registers the token, and a daily alarm sends the active log.
 */
public class PushManager {

    private static final PushManager INSTANCE = new PushManager();

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        InitService.startInitService(context);
        Intent active = new Intent(context, PushInternalBroadcastReceiver.class)
                .setAction(PushInternalBroadcastReceiver.ACTION_LOG_ACTIVE);
        PendingIntent pending = PendingIntent.getBroadcast(context, 0, active, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis() + AlarmManager.INTERVAL_DAY,
                AlarmManager.INTERVAL_DAY, pending);
    }
}

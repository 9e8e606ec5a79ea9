/*
 * Turns a push message into a notification, or into an alarm when its show time is still ahead. A
 * shown message gets a channel (from Android O), a notification under its id, a local broadcast
 * and, for a later dismiss time, a dismiss alarm; the alarms and the click all go to
 * PushInternalBroadcastReceiver as PendingIntents keyed by the message id.
 */
package com.ralsadex.mibc.library.view;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.ralsadex.mibc.library.R;
import com.ralsadex.mibc.library.TclPusher;
import com.ralsadex.mibc.library.receiver.PushInternalBroadcastReceiver;
import com.ralsadex.mibc.library.view.entity.Message;

/**
 * Shows a push message as a notification, or schedules it when its show time is still ahead. A
 * shown message is also broadcast locally (TclPusher.ACTION_MESSAGE) and, with a dismiss time,
 * removed then. A click goes to PushInternalBroadcastReceiver.
 */
public class MessageHandler {

    private static final String CHANNEL_ID = "push";

    public void handleMessage(Context context, Message message) {
        long now = System.currentTimeMillis();
        // Example: a showTime equal to now, or 0, is not ahead, so the message is shown at once.
        if (message.showTime > now) {
            schedule(context, PushInternalBroadcastReceiver.ACTION_SPECIFIC_TIME_SHOW, message, message.showTime);
            return;
        }
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Registering the same channel id again does not make a second channel, so this can
            // run on each message.
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.push_channel_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent click = new Intent(context, PushInternalBroadcastReceiver.class)
                .setAction(PushInternalBroadcastReceiver.ACTION_CLICK_FROM_NOTIFICATION)
                .putExtra(PushInternalBroadcastReceiver.EXTRA_MESSAGE, message);
        Notification notification = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.push_notification_icon)
                .setContentTitle(message.title)
                .setContentText(message.content)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getBroadcast(context, message.id, click, PendingIntent.FLAG_UPDATE_CURRENT))
                .build();
        nm.notify(message.id, notification);
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(TclPusher.ACTION_MESSAGE)
                .putExtra(PushInternalBroadcastReceiver.EXTRA_MESSAGE, message));
        // Example: a dismissTime of 0, or one already past, schedules nothing, so the notification
        // stays until tapped or cleared.
        if (message.dismissTime > now) {
            schedule(context, PushInternalBroadcastReceiver.ACTION_SPECIFIC_TIME_DISMISS, message, message.dismissTime);
        }
    }

    /**
     * A dismiss carries the id as an int. A show carries the message itself, or from API 24 only
     * its id as a string, the message waiting as JSON in the default preferences under that id.
     */
    private void schedule(Context context, String action, Message message, long at) {
        Intent intent = new Intent(context, PushInternalBroadcastReceiver.class).setAction(action);
        // Show and dismiss alarms share the message id as request code, but their actions differ,
        // so they stay separate PendingIntents and neither replaces the other.
        if (PushInternalBroadcastReceiver.ACTION_SPECIFIC_TIME_DISMISS.equals(action)) {
            intent.putExtra(PushInternalBroadcastReceiver.EXTRA_MESSAGE_ID, message.id);
        } else if (Build.VERSION.SDK_INT >= 24) {
            String msgId = String.valueOf(message.id);
            // The id string is the preference key, so a second show scheduled for the same id
            // overwrites the stored JSON.
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putString(msgId, new Gson().toJson(message)).apply();
            intent.putExtra(PushInternalBroadcastReceiver.EXTRA_MESSAGE_ID, msgId);
        } else {
            intent.putExtra(PushInternalBroadcastReceiver.EXTRA_MESSAGE, message);
        }
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP counts in wall-clock milliseconds, the same scale as the
        // System.currentTimeMillis comparison above, and wakes the device when the alarm fires.
        am.set(AlarmManager.RTC_WAKEUP, at,
                PendingIntent.getBroadcast(context, message.id, intent, PendingIntent.FLAG_UPDATE_CURRENT));
    }
}

/*
 * Counts the system's minute-tick broadcasts and, on every sixtieth one, sends an app broadcast
 * whose action comes from a string resource. onCreate registers the receiver, which increments a
 * counter held by the service. onDestroy unregisters it and then calls ensureStarted to start the
 * service again.
 */
package com.zalvilor.android.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.zalvilor.android.hicamera.R;

import java.util.List;

/**
 * Description: 通过接收系统时间广播, 监听进程死亡后
 * 系统会每1分钟发一条时间广播给各App, KeepActiveService接收到广播累计60次就激活一下APP
 */
public class KeepActiveService extends Service {
    private TickReceiver receiver;
    /**
     * Held by the service instance, so a newly created instance starts counting from zero again.
     */
    private int tickCount = 0;

    @Override public void onCreate() {
        super.onCreate();

        receiver = new TickReceiver();
        registerReceiver(receiver, new IntentFilter(Intent.ACTION_TIME_TICK));
    }

    public static void ensureStarted(Context context) {
        // The running-services lookup matches by class name, so a second start request is skipped
        // while an instance is listed.
        if (isServiceRunning(context)) {
            return;
        }
        context.startService(new Intent(context, KeepActiveService.class));
    }

    private static boolean isServiceRunning(Context context) {
        ActivityManager manager =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> services =
                manager.getRunningServices(Integer.MAX_VALUE);
        for (ActivityManager.RunningServiceInfo serviceInfo : services) {
            if (KeepActiveService.class.getName().equals(serviceInfo.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onDestroy() {
        // The receiver is unregistered before the restart request; the new instance registers its
        // own receiver in its onCreate.
        unregisterReceiver(receiver);
        super.onDestroy();
        ensureStarted(getApplicationContext());
    }

    @Override public
    @Nullable
    IBinder onBind(Intent intent) {
        // Returning null means nothing can bind, so the service only runs when started.
        return null;
    }

    private class TickReceiver extends BroadcastReceiver {


        @Override public void onReceive(Context context, Intent intent) {

            tickCount++;

            // At one tick per minute, 60 ticks is about an hour; resetting to 0 means the next
            // broadcast needs another 60.
            if (tickCount == 60) {
                tickCount = 0;
                sendBroadcast(new Intent().setAction(getString(R.string.action_keep_app_active)));
            }
        }
    }
}

/*
 * Sends push statistics as small JSON records built on the calling thread and sent from ThreadPool
 * workers through NetworkManager. Each record starts with the event name, package name and current
 * time; uploadPushMsg adds the message id and a code and goes to pushLog, while logActive and
 * logApps add a type or an app list and go to sendActive. logActive and logApps take the context
 * from TclPusher, so it must be set before they run.
 */
package com.ralsadex.mibc.library.stat;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.ralsadex.base.thread.ThreadPool;
import com.ralsadex.mibc.library.TclPusher;
import com.ralsadex.mibc.library.net.NetworkManager;
import com.ralsadex.mibc.library.receiver.PushInternalBroadcastReceiver;
import com.ralsadex.mibc.library.view.entity.Message;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Push statistics, sent off the calling thread: a message's progress (code "30" received, "50"
 * clicked) to the push log, and the daily active and apps records to the log gateway.
 */
public class Stats {

    public static void uploadPushMsg(Context context, Message message, String code) {
        // The record is finished before the hand-off, so the worker only serializes it and its
        // time is the moment of the call.
        final JSONObject record = record(context, "push");
        try {
            record.put("messageId", message.id).put("code", code);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        ThreadPool.runOnNonUIThread(new Runnable() {
            @Override
            public void run() {
                NetworkManager.getInstance().pushLog(record.toString());
            }
        });
    }

    public static void logActive(int type) {
        JSONObject record = record(TclPusher.getmContext(), "active");
        try {
            send(record.put("type", type));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The apps on the device that carry this push SDK (they take its active-log broadcast). */
    public static void logApps() {
        Context context = TclPusher.getmContext();
        JSONArray apps = new JSONArray();
        // queryBroadcastReceivers returns one ResolveInfo per matching receiver, so a package with
        // two receivers for this action appears twice in the list.
        for (ResolveInfo info : context.getPackageManager().queryBroadcastReceivers(
                new Intent(PushInternalBroadcastReceiver.ACTION_LOG_ACTIVE), 0)) {
            apps.put(info.activityInfo.packageName);
        }
        try {
            send(record(context, "apps").put("apps", apps));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject record(Context context, String event) {
        try {
            return new JSONObject().put("event", event).put("packageName", context.getPackageName())
                    .put("time", System.currentTimeMillis());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void send(final JSONObject record) {
        ThreadPool.runOnNonUIThread(new Runnable() {
            @Override
            public void run() {
                NetworkManager.getInstance().sendActive(record.toString());
            }
        });
    }
}

package com.google.firebase.iid;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.firebase.FirebaseApp;

import java.io.IOException;
import java.util.UUID;

/**
 * Stand-in for Firebase Instance ID: a random id kept in the app's preferences, and tokens made
 * from it for each sender. A new id is announced to the app's FirebaseInstanceIdService.
 */
public class FirebaseInstanceId {

    private final FirebaseApp app;

    private FirebaseInstanceId(FirebaseApp app) {
        this.app = app;
    }

    public static FirebaseInstanceId getInstance() {
        return new FirebaseInstanceId(FirebaseApp.getInstance());
    }

    /** Each getInstance() is a new object, so the first id is made under the class lock, once. */
    public String getId() {
        synchronized (FirebaseInstanceId.class) {
            return makeId();
        }
    }

    private String makeId() {
        Context context = app.getApplicationContext();
        SharedPreferences prefs = context.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE);
        String id = prefs.getString("id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("id", id).apply();
            context.startService(new Intent(FirebaseInstanceIdService.INSTANCE_ID_EVENT).setPackage(context.getPackageName()));
        }
        return id;
    }

    /** The token for the default app's sender, or null when it has none. */
    public String getToken() {
        try {
            return getToken(app.getOptions().getGcmSenderId(), "FCM");
        } catch (IOException e) {
            return null;
        }
    }

    public String getToken(String senderId, String scope) throws IOException {
        if (TextUtils.isEmpty(senderId)) {
            throw new IOException("INVALID_SENDER");
        }
        return getId() + ":" + scope + ":" + senderId;
    }
}

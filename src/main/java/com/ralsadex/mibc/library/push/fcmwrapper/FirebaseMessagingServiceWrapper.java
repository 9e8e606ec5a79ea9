/*
 * Receives FCM messages for the library and forwards the "data" entry of each message's string
 * map, as a JSON string, to FCMHelper.parseMessage with the application context. When
 * TclPusher.DEBUG is set, it first logs the message fields.
 */
package com.ralsadex.mibc.library.push.fcmwrapper;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.ralsadex.mibc.library.TclPusher;
import com.ralsadex.mibc.library.push.FCMHelper;
import com.ralsadex.mibc.library.utils.PLog;

import java.util.Map;

public class FirebaseMessagingServiceWrapper extends FirebaseMessagingService {

    private static final String TAG = FirebaseMessagingServiceWrapper.class.getName();

    public FirebaseMessagingServiceWrapper() {
        super();
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        PLog.i(TAG, "FCM onMessageReceived");
        if (remoteMessage == null) {
            PLog.e(TAG, "FCM onMessageReceived is null");
            return;
        }
        // Debug-only dump of the message fields into one multi-line log string; it does not change
        // how the message is handled.
        if (TclPusher.DEBUG) {
            String from = remoteMessage.a();
            String msgId = remoteMessage.e();
            String msgType = remoteMessage.f();
            String to = remoteMessage.b();
            String collapseKey = remoteMessage.d();
            long time = remoteMessage.g();
            int ttl = remoteMessage.h();
            Map<String, String> data = remoteMessage.c();
            String notification = "to:" + to + "\n" +
                    "from:" + from + "\n" +
                    "messageId:" + msgId + "\n" +
                    "messageType:" + msgType + "\n" +
                    "sendTime:" + time + "\n" +
                    "ttl:" + ttl + "\n" +
                    "collapseKey:" + collapseKey + "\n" +
                    "data:" + data + "\n";
            PLog.i(TAG, "receive message:   %s ", notification);
        }
        //全部以 data 消息发送
        if (remoteMessage.c().size() <= 0) {
            PLog.e(TAG, "FCM Message data payload data is empty");
            return;
        }
        String msgJson = remoteMessage.c().get("data");

        FCMHelper.parseMessage(getApplicationContext(), msgJson);
    }

}

/*
 * Receives FCM downstream messages, parses the JSON string under the "data" key into a Message,
 * reports receipt and passes the message to MessageHandler for display. Parsing and reporting come
 * first, and each exception type returns early after logging, so MessageHandler is reached only
 * when nothing was thrown. The handler is created in onCreate and reused for every message this
 * service instance receives.
 */
package com.ralsadex.mibc.library.fcmwrapper;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.ralsadex.mibc.library.log.LogService;
import com.ralsadex.mibc.library.stat.Stats;
import com.ralsadex.mibc.library.utils.Logger;
import com.ralsadex.mibc.library.view.MessageHandler;
import com.ralsadex.mibc.library.view.entity.Message;
import com.ralsadex.mibc.library.view.entity.MessageParser;

import org.json.JSONException;
import org.json.JSONObject;

public class FirebaseMessagingServiceWrapper extends FirebaseMessagingService {

    private static final String LOG_TAG = FirebaseMessagingServiceWrapper.class.getName();
    private MessageHandler messageHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        messageHandler = new MessageHandler();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        // Summary of the envelope fields, built only for the debug log below.
        String message = "to:" + remoteMessage.getTo() + "\n"
                + "from:" + remoteMessage.getFrom() + "\n"
                + "messageId:" + remoteMessage.getMessageId() + "\n"
                + "messageType:" + remoteMessage.getMessageType() + "\n"
                + "sendTime:" + remoteMessage.getSentTime() + "\n"
                + "ttl:" + remoteMessage.getTtl() + "\n"
                + "collapseKey:" + remoteMessage.getCollapseKey() + "\n"
                + "data:" + remoteMessage.getData() + "\n";

        Logger.debug(LOG_TAG, "receive message:   %s ", message);
        JSONObject dataObject = null;
        Message newMessage = null;
        try {
            String dataJson = remoteMessage.getData().get("data");
            dataObject = new JSONObject(dataJson);
            newMessage = MessageParser.parse(this, dataObject);
            // Receipt is reported to stats and LogService only after parsing succeeds, tagged with
            // the JSON "id" or -1 when it is absent.
            Stats.uploadPushMsg(this, newMessage, "30");
            LogService.LogEventSender.logEvent(this, dataObject.optInt("id", -1), "receive", -1);

        } catch (IllegalArgumentException e) {
            Logger.debug(LOG_TAG, "parse downstream message failed: %s", Log.getStackTraceString(e));
            // dataObject stays null when the string itself was not valid JSON, so the per-message
            // "show" event is logged only when the object was built; this branch uses code 3, the
            // JSONException branch uses code 1.
            if (dataObject != null) {
                LogService.LogEventSender.logEvent(this, dataObject.optInt("id", -1), "show", 3);
            }
            LogService.LogEventSender.logException(this, -1, "sdklog", 101, e);
            return;
        } catch (JSONException e) {
            Logger.debug(LOG_TAG, "parse downstream message failed: %s", Log.getStackTraceString(e));

            if (dataObject != null) {
                LogService.LogEventSender.logEvent(this, dataObject.optInt("id", -1), "show", 1);
            }
            LogService.LogEventSender.logException(this, -1, "sdklog", 101, e);

            return;
        } catch (Exception e) {
            // Other exceptions skip the per-message event and are only reported as an exception.
            Logger.debug(LOG_TAG, "parse downstream message failed: %s ", e.getMessage());
            LogService.LogEventSender.logException(this, -1, "sdklog", 101, e);

            return;
        }
        messageHandler.handleMessage(this, newMessage);
    }


}

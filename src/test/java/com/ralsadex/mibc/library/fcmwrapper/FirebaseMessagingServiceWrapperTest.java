/*
 * Feeds push messages to FirebaseMessagingServiceWrapper and checks what it shows and logs. The
 * receive helper builds the intent of an incoming Firebase message whose data extra holds the
 * message JSON, and starts the service with it. The first test expects a notification under the
 * message id whose tap broadcasts the click action with the message's url, and a receive log that
 * reaches the server. The second sends a message with no id, then one holding only an id and an
 * action, and expects each to be logged as a show with a status code, with no notification for id
 * 8.
 */
package com.ralsadex.mibc.library.fcmwrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.ralsadex.mibc.library.PushServer;
import com.ralsadex.mibc.library.TclPusher;
import com.ralsadex.mibc.library.receiver.PushInternalBroadcastReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import localserver.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class FirebaseMessagingServiceWrapperTest {

    private LocalServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        server = PushServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Each call builds a new service instance and delivers the intent once, with start id 1.
     */
    private void receive(String data) {
        Intent intent = new Intent(FirebaseMessagingService.MESSAGING_EVENT)
                .putExtra("from", "100000000001").putExtra("google.message_id", "m").putExtra("data", data);
        Robolectric.buildService(FirebaseMessagingServiceWrapper.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void receivedMessageBecomesANotificationWhoseClickGoesToTheReceiver() throws Exception {
        receive("{\"id\":7,\"title\":\"New stickers\",\"content\":\"Try them\",\"action\":2,\"url\":\"example.com\"}");

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(nm).getNotification(7);
        assertEquals("New stickers", shadowOf(notification).getContentTitle());
        assertEquals("Try them", shadowOf(notification).getContentText());
        Intent click = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(PushInternalBroadcastReceiver.ACTION_CLICK_FROM_NOTIFICATION, click.getAction());
        assertEquals("example.com", TclPusher.parseMessage(click).url);

        // The started-service queue is read oldest first, so this is the first log request the
        // message produced.
        Intent log = shadowOf(app).getNextStartedService();
        assertEquals("receive", log.getStringExtra("type"));
        assertEquals(7, log.getIntExtra("messageId", 0));
        assertTrue(PushServer.received(server, "api/v1/log/save", "\"code\":\"30\""));
    }

    @Test
    public void unusableMessagesAreLoggedAsShowFailures() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        receive("{\"title\":\"no id\"}");
        Intent log = shadowOf(app).getNextStartedService();
        assertEquals("show", log.getStringExtra("type"));
        assertEquals(1, log.getIntExtra("status", 0));

        receive("{\"id\":8,\"action\":2}");
        // The second message may start other services first, so intents are read until the show
        // log for id 8 appears; if the queue runs out, getNextStartedService returns null and the
        // loop throws.
        do {
            log = shadowOf(app).getNextStartedService();
        } while (!"show".equals(log.getStringExtra("type")) || log.getIntExtra("messageId", 0) != 8);
        assertEquals(3, log.getIntExtra("status", 0));
        assertNull(shadowOf(nm).getNotification(8));
    }
}

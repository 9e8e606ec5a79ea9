/*
 * Exercises PushInternalBroadcastReceiver against the local push server, setting up InitProvider
 * fresh before each test. broadcast sends an intent to the receiver and idles the main looper so
 * it is handled, and message builds a Message whose title is made from its id. waitFor polls for a
 * notification to appear or disappear, and alarm polls for a scheduled alarm by action. The tests
 * cover a message shown and dismissed at set times through alarms, what a notification click opens
 * depending on the network and the message, and what locale and date changes start.
 */
package com.ralsadex.mibc.library.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.iid.FirebaseInstanceId;
import com.ralsadex.faext.TransprentDialogActivity;
import com.ralsadex.mibc.library.PushServer;
import com.ralsadex.mibc.library.internal.InitProvider;
import com.ralsadex.mibc.library.view.DataConsumptionActivity;
import com.ralsadex.mibc.library.view.MessageHandler;
import com.ralsadex.mibc.library.view.WebActivity;
import com.ralsadex.mibc.library.view.entity.Message;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import localserver.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class PushInternalBroadcastReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private LocalServer server;

    @Before
    public void startPush() throws Exception {
        server = PushServer.start();
        FirebaseApp.clearInstancesForTest();
        Robolectric.setupContentProvider(InitProvider.class, "com.zalvilor.android.hicamera.mibcinitprovider");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * setClass makes the broadcast explicit, so it reaches this receiver whatever action the
     * intent carries.
     */
    private void broadcast(Intent intent) {
        app.sendBroadcast(intent.setClass(app, PushInternalBroadcastReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Message message(int id, int action, String url) {
        Message message = new Message();
        message.id = id;
        message.title = "Title " + id;
        message.action = action;
        message.url = url;
        return message;
    }

    /**
     * Polls up to 500 times, 10 ms apart, for about 5 seconds, and returns without failing on
     * timeout, so callers check the state themselves.
     */
    private void waitFor(int notificationId, boolean shown) throws InterruptedException {
        for (int i = 0; i < 500 && (shadowOf(nm).getNotification(notificationId) != null) != shown; i++) {
            Thread.sleep(10);
        }
    }

    /**
     * Scans the scheduled alarms waitMs / 10 + 1 times, 10 ms apart, so waitMs 0 looks exactly
     * once; returns the saved intent of the first alarm with the given action, or null.
     */
    private Intent alarm(String action, int waitMs) throws InterruptedException {
        for (int i = 0; i <= waitMs / 10; i++) {
            for (ShadowAlarmManager.ScheduledAlarm alarm
                    : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
                Intent intent = shadowOf(alarm.operation).getSavedIntent();
                if (action.equals(intent.getAction())) {
                    return intent;
                }
            }
            Thread.sleep(10);
        }
        return null;
    }

    @Test
    public void laterMessageIsShownAndDismissedByItsAlarms() throws Exception {
        Message message = message(9, 2, "example.com");
        message.showTime = System.currentTimeMillis() + 500;
        message.dismissTime = System.currentTimeMillis() + 60000;
        new MessageHandler().handleMessage(app, message);
        // With its show time still ahead, the message must not be shown yet.
        assertNull(shadowOf(nm).getNotification(9));

        // No dismiss alarm may be scheduled before the message is shown.
        assertNull(alarm(PushInternalBroadcastReceiver.ACTION_SPECIFIC_TIME_DISMISS, 0));
        Thread.sleep(600); // the show time comes
        // Robolectric records alarms without firing them, so the saved show intent is broadcast by
        // hand once the time has passed.
        broadcast(alarm(PushInternalBroadcastReceiver.ACTION_SPECIFIC_TIME_SHOW, 0));
        waitFor(9, true);
        assertEquals("Title 9", shadowOf(shadowOf(nm).getNotification(9)).getContentTitle());
        // the stored copy is used once
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).contains("9"));

        // The dismiss alarm gets up to 5 seconds to be scheduled after the show, and broadcasting
        // it must remove the notification.
        broadcast(alarm(PushInternalBroadcastReceiver.ACTION_SPECIFIC_TIME_DISMISS, 5000));
        assertNull(shadowOf(nm).getNotification(9));
    }

    /**
     * Makes the given connection type the active, connected network that the next click sees.
     */
    private void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * Returns the next activity start recorded for the application and removes it from the queue.
     */
    private Intent click(Message message) {
        broadcast(new Intent(PushInternalBroadcastReceiver.ACTION_CLICK_FROM_NOTIFICATION)
                .putExtra(PushInternalBroadcastReceiver.EXTRA_MESSAGE, message));
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void clickOpensThePageAsTheMessageAsks() throws Exception {
        Message message = message(3, 2, "example.com");
        message.nonWifiConfirm = true;
        network(ConnectivityManager.TYPE_MOBILE);
        Intent warning = click(message);
        assertEquals(DataConsumptionActivity.class.getName(), warning.getComponent().getClassName());
        assertEquals("example.com", warning.getStringExtra("url"));

        network(ConnectivityManager.TYPE_WIFI);
        Intent browser = click(message);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://example.com", browser.getDataString());

        // The message with action 5 must open WebActivity with its url, and a log holding code
        // "50" must reach the server.
        Intent web = click(message(4, 5, "https://example.com/news"));
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://example.com/news", web.getStringExtra("url"));
        assertTrue(PushServer.received(server, "api/v1/log/save", "\"code\":\"50\""));
    }

    @Test
    public void localeChangeRegistersTheTokenAndDateChangeAsksForConsent() throws Exception {
        // Options with sender "5" are set up after the provider ran, and the expected token is
        // fetched for that same sender.
        FirebaseApp.initializeApp(app, new FirebaseOptions.Builder().setApplicationId("app-1").setGcmSenderId("5").build());
        broadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        String token = FirebaseInstanceId.getInstance().getToken("5", "FCM");
        assertTrue(PushServer.received(server, "api/v1/push/registration/save",
                "{\"token\":\"" + token + "\",\"appId\":\"app-1\""));

        // The date change must start TransprentDialogActivity, the consent dialog screen.
        broadcast(new Intent(Intent.ACTION_DATE_CHANGED));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(TransprentDialogActivity.class.getName(), started.getComponent().getClassName());
    }
}

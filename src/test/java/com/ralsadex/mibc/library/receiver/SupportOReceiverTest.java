/*
 * Checks that a locale change delivered to SupportOReceiver uploads the Firebase token under the
 * options saved by InitService.saveOptions rather than those of the default app. The test starts
 * the local server, sets up a default app with sender "1" and saves options with sender "2". It
 * marks today's options sync as done, then broadcasts the locale change to the receiver and idles
 * the main looper. It passes when a registration body with the sender "2" token and app id
 * "server-app" reaches the server within 20 seconds.
 */
package com.ralsadex.mibc.library.receiver;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.iid.FirebaseInstanceId;
import com.ralsadex.mibc.library.PushServer;
import com.ralsadex.mibc.library.internal.InitService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import localserver.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class SupportOReceiverTest {

    private LocalServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void localeChangeUploadsTheTokenOfTheSavedOptions() throws Exception {
        server = PushServer.start();
        Application app = RuntimeEnvironment.getApplication();
        FirebaseApp.clearInstancesForTest();
        FirebaseApp.initializeApp(app, new FirebaseOptions.Builder().setApplicationId("resource-app").setGcmSenderId("1").build());
        InitService.saveOptions(app, new FirebaseOptions.Builder().setApplicationId("server-app").setGcmSenderId("2").build());

        // The daily options sync ran today, so it doesn't race this upload with the server's options.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putLong("firebase_options_sync_times", System.currentTimeMillis()).commit();
        app.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED).setClass(app, SupportOReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();

        // getToken for sender "2" gives the token that the receiver must have posted.
        String token = FirebaseInstanceId.getInstance().getToken("2", "FCM");
        assertTrue(PushServer.received(server, "api/v1/push/registration/save",
                "{\"token\":\"" + token + "\",\"appId\":\"server-app\""));
    }
}

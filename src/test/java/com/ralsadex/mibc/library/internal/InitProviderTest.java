/*
 * Checks the start-up chain from InitProvider to a saved set of Firebase options and a registered
 * token. The test first resets InitService's static INIT flag and the Firebase apps, then sets up
 * the provider. The provider must hand the application to TclPusher, register
 * PushTimeChangeBroadcastReceiver for time ticks and start InitService. Running that service's
 * work by hand must save the options served by the local server and post the token registration,
 * and the stored registration code must be the hash of a posted body.
 */
package com.ralsadex.mibc.library.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.iid.FirebaseInstanceId;
import com.ralsadex.mibc.library.PushServer;
import com.ralsadex.mibc.library.TclPusher;
import com.ralsadex.mibc.library.view.PushTimeChangeBroadcastReceiver;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.lang.reflect.Field;

import localserver.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class InitProviderTest {

    /**
     * Static because the server is started once for the class in startServer and stopped in
     * stopServer.
     */
    private static LocalServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = PushServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void providerStartsPushAndOptionsComeFromTheServer() throws Exception {
        // a new process: InitService not yet started, no Firebase app
        Field init = InitService.class.getDeclaredField("INIT");
        init.setAccessible(true);
        init.setBoolean(null, false);
        FirebaseApp.clearInstancesForTest();
        // Robolectric creates no manifest provider by itself: this is what the platform does first
        Robolectric.setupContentProvider(InitProvider.class, "com.zalvilor.android.hicamera.mibcinitprovider");

        Application app = RuntimeEnvironment.getApplication();
        assertEquals(app, TclPusher.getmContext());
        boolean tickReceiver = false;
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            tickReceiver |= wrapper.broadcastReceiver instanceof PushTimeChangeBroadcastReceiver
                    && wrapper.intentFilter.hasAction(Intent.ACTION_TIME_TICK);
        }
        assertTrue(tickReceiver);

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(InitService.class.getName(), started.getComponent().getClassName());
        // Robolectric records the started service without running it, so onHandleIntent is called
        // directly on a created instance and runs on the test thread.
        Robolectric.buildService(InitService.class, started).create().get().onHandleIntent(started);

        FirebaseOptions saved = InitService.loadOptions(app);
        assertEquals("1:100000000001:android:0a1b2c3d4e5f6a7b", saved.getApplicationId());
        assertEquals("100000000001", saved.getGcmSenderId());
        assertEquals("local-api-key", saved.getApiKey());
        String token = FirebaseInstanceId.getInstance().getToken("100000000001", "FCM");
        String registration = "{\"token\":\"" + token + "\",\"appId\":\"" + saved.getApplicationId() + "\"";
        assertTrue(PushServer.received(server, "api/v1/push/registration/save", registration));
        // the server's "200" is remembered as the body's hash, so the same registration is not sent again
        int stored = app.getSharedPreferences(TclPusher.SPF_FILE_NAME, 0).getInt(TclPusher.SPF_KEY_TOKEN_REGISTRATION_CODE, -1);
        boolean remembered = false;
        for (String body : PushServer.posts(server, "api/v1/push/registration/save", 1)) {
            // A body only counts if it starts with the expected registration and its
            // String.hashCode equals the stored int, so other registrations posted to the same
            // route are passed over.
            remembered |= body.startsWith(registration) && body.hashCode() == stored;
        }
        assertTrue(remembered);
    }
}

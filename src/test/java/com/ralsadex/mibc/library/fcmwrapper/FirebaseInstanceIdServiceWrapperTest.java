/*
 * Checks which Firebase options FirebaseInstanceIdServiceWrapper uses when it handles a token
 * refresh. PushServer.start clears earlier posts and points the HTTP client at the local server.
 * The default Firebase app is then given one set of options and InitService.saveOptions stores
 * another, and the service is started with the instance-ID event intent. The test passes once a
 * registration body with the token for sender "2", the app id "server-app" and the package name
 * reaches the save route within 20 seconds.
 */
package com.ralsadex.mibc.library.fcmwrapper;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.ralsadex.mibc.library.PushServer;
import com.ralsadex.mibc.library.internal.InitService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import localserver.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class FirebaseInstanceIdServiceWrapperTest {

    private LocalServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void refreshedTokenIsRegisteredUnderTheServersOptions() throws Exception {
        server = PushServer.start();
        Application app = RuntimeEnvironment.getApplication();
        FirebaseApp.clearInstancesForTest();
        FirebaseApp.initializeApp(app, new FirebaseOptions.Builder().setApplicationId("resource-app").setGcmSenderId("1").build());
        // options saved from the push server win over the default app's
        InitService.saveOptions(app, new FirebaseOptions.Builder().setApplicationId("server-app").setGcmSenderId("2").build());

        Robolectric.buildService(FirebaseInstanceIdServiceWrapper.class,
                new Intent(FirebaseInstanceIdService.INSTANCE_ID_EVENT)).create().startCommand(0, 1);

        // The token is fetched for sender "2", the saved options' sender id, so a matching body
        // also shows that the wrapper used those options.
        String token = FirebaseInstanceId.getInstance().getToken("2", "FCM");
        assertTrue(PushServer.received(server, "api/v1/push/registration/save",
                "{\"token\":\"" + token + "\",\"appId\":\"server-app\",\"packageName\":\"" + app.getPackageName() + "\""));
    }
}

/*
 * Robolectric test that cloud control adopts the server's config only when the remote version is
 * newer than the local one. It points the control URL and the Firebase Remote Config URL at a
 * local server with stub data, applies a local config, syncs, and checks which config wins. The
 * finally block restores an empty config, clears both properties and stops the server.
 */
package com.elviro.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.elviro.config.AConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import localserver.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class CloudControlInitializerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Fetches twice with the main looper drained in between. It then posts a latch onto
     * ControlLoader and waits up to ten seconds for it to run, so the work queued before it has
     * had its turn.
     */
    private void sync() throws InterruptedException {
        CloudControlInitializer.Companion.fetchCloudControl(app, false);
        shadowOf(Looper.getMainLooper()).idle();
        CloudControlInitializer.Companion.fetchCloudControl(app, false);
        CountDownLatch done = new CountDownLatch(1);
        ControlLoader.INSTANCE.post(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    private static AConfig.Config local(long version) {
        AConfig.Config config = new AConfig.Config();
        config.version = version;
        config.homePageID = "local-home";
        return config;
    }

    @Test
    public void newerRemoteVersionFetchesServerConfigOlderDoesNot() throws Exception {
        LocalServer server = LocalServer.start(new File("stubs/localserver/data"));
        System.setProperty("elviro.control.url", server.url());
        System.setProperty(FirebaseRemoteConfig.URL_PROPERTY, server.url());
        try {
            AConfig aconfig = AConfig.Companion.getInstance(app);
            aconfig.applyResult(local(3));
            sync();
            // The remote version 2 is older than local version 3, so the local home page id stays.
            assertEquals("local-home", aconfig.config().homePageID);

            aconfig.applyResult(local(1));
            sync();
            // Against local version 1, the server's version 2 config replaces the local one, ad
            // unit ids included.
            assertEquals(2, aconfig.config().version);
            assertEquals("YOUR_INIT_AD_UNIT_ID", aconfig.config().initId);
            assertEquals("YOUR_HOME_INTERSTITIAL_AD_UNIT_ID", aconfig.config().homePageID);
        } finally {
            AConfig.Companion.getInstance(app).applyResult(new AConfig.Config());
            System.clearProperty("elviro.control.url");
            System.clearProperty(FirebaseRemoteConfig.URL_PROPERTY);
            server.stop();
        }
    }
}

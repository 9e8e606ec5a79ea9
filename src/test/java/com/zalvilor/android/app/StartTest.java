package com.zalvilor.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.briteria.wink.Wink;
import com.zalvilor.android.base.LooperCenter;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

import localserver.LocalServer;

/** The program's start: Robolectric creates HiApplication from the manifest. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private static final String[] SERVER_PROPERTIES = {"elviro.control.url", "firebase.remoteconfig.url", "hicamera.portal.url", "push.server.url"};
    private static LocalServer server;

    /** The app's servers are the stand-in on 127.0.0.1, set before Robolectric creates the Application. */
    @BeforeClass
    public static void startServer() throws Exception {
        server = LocalServer.start(new File("stubs/localserver/data"));
        for (String property : SERVER_PROPERTIES) {
            System.setProperty(property, server.url());
        }
    }

    @AfterClass
    public static void stopServer() {
        for (String property : SERVER_PROPERTIES) {
            System.clearProperty(property);
        }
        server.stop();
    }

    @Test
    public void startSetsUpTheSdksAndRunsTheNativeStepOnTheIoLooper() {
        HiApplication app = (HiApplication) RuntimeEnvironment.getApplication();
        assertEquals(app.getExternalFilesDir(null).getPath(), HiApplication.cacheDirPath);

        shadowOf(LooperCenter.getInstance().getLooper2("io")).idle();
        assertEquals("memory class 16 MB", "1", HiApplication.memoryLevel);
        assertTrue(HiApplication.nativeLibsLoaded);
        assertTrue(new File(HiApplication.cacheDirPath, "mask/100015/data.json").exists());
        assertTrue(new File(HiApplication.cacheDirPath, "frame/200010/frame").exists());

        assertSame(app, Wink.getInstance().getContext());
        assertTrue(ShadowLog.getLogsForTag("devtag").toString().contains("run init"));
    }
}

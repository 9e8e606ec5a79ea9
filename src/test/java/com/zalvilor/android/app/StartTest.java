package com.zalvilor.android.app;

import static com.zalvilor.android.hicamera.content.LocalServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.hardware.Camera;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.briteria.wink.Wink;
import com.ralsadex.mibc.library.TclPusher;
import com.ralsadex.mibc.library.internal.InitProvider;
import com.ralsadex.mibc.library.internal.InitService;
import com.zalvilor.android.base.LooperCenter;
import com.zalvilor.android.cameralib.CameraController;
import com.zalvilor.android.cameralib.utils.PrefsUtils;
import com.zalvilor.android.cameralib.utils.ThreadUtil;
import com.zalvilor.android.hicamera.MainActivity;
import com.zalvilor.android.hicamera.R;
import com.zalvilor.android.hicamera.camera.CameraActivity;
import com.zalvilor.android.hicamera.splash.SplashActivity;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import localserver.LocalServer;

/**
 * The program's start: Robolectric creates HiApplication from the manifest; the test does the host's
 * part Robolectric leaves out (the manifest's content providers), then launches the launcher activity
 * and walks the first launch to the camera.
 */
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

    /**
     * A fresh install in a new process: PrefsUtils keeps the preferences of the first application it
     * was handed, and InitService starts once a process.
     */
    @Before
    public void freshInstall() {
        ReflectionHelpers.setStaticField(PrefsUtils.class, "prefs", null);
        ReflectionHelpers.setStaticField(InitService.class, "INIT", false);
    }

    /** The background work ended and no preferences left behind for the next test. */
    @After
    public void noPreferencesLeftBehind() throws Exception {
        await(() -> ((ThreadPoolExecutor) ThreadUtil.getExecutor()).getActiveCount() == 0);
        ReflectionHelpers.setStaticField(PrefsUtils.class, "prefs", null);
    }

    @Test
    public void startFromTheLauncherWalksTheFirstLaunchToTheCamera() throws Exception {
        HiApplication app = (HiApplication) RuntimeEnvironment.getApplication();
        // Android creates the manifest's providers, in its order, as the process starts; Robolectric
        // creates none, so the start does it (each with its manifest entry).
        List<String> providers = new ArrayList<>();
        for (ProviderInfo info : app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            Robolectric.setupContentProvider(Class.forName(info.name).asSubclass(ContentProvider.class));
            providers.add(info.name);
        }
        assertEquals(Arrays.asList(InitProvider.class.getName(), FileProvider.class.getName()), providers);
        // The push SDK's provider started it.
        assertSame(app, TclPusher.getmContext());
        assertEquals(InitService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        assertEquals(app.getExternalFilesDir(null).getPath(), HiApplication.cacheDirPath);
        shadowOf(LooperCenter.getInstance().getLooper("io")).idle();
        assertEquals("memory class 16 MB", "1", HiApplication.memoryLevel);
        assertTrue(HiApplication.nativeLibsLoaded);
        assertTrue(new File(HiApplication.cacheDirPath, "mask/100015/data.json").exists());
        assertTrue(new File(HiApplication.cacheDirPath, "frame/200010/frame").exists());
        assertSame(app, Wink.getInstance().getContext());
        assertTrue(ShadowLog.getLogsForTag("devtag").toString().contains("run init"));

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // A first launch waits for the start tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(splash).getNextStartedActivity());
        splash.findViewById(R.id.btn_start).performClick();
        assertFalse(PrefsUtils.getBoolean(app, "is_firstin", true));
        assertTrue(splash.isFinishing());
        // The native step has run, so the splash opens the camera itself (else the loading screen).
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra(MainActivity.FIRST_START_EXTRA, false));

        ShadowCamera.clearCameraInfo();
        for (int facing = 0; facing < 2; facing++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facing;
            ShadowCamera.addCameraInfo(facing, info);
        }
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, next).setup().get();
        CameraController controller = ReflectionHelpers.getField(camera, "cameraController");
        assertEquals("the front camera", Camera.CameraInfo.CAMERA_FACING_FRONT, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(controller.camera).isPreviewing());
    }
}

/*
 * Checks that the loading screen holds back its next activity until the native libraries are
 * marked loaded, then finishes and starts the camera screen the incoming intent selects. The
 * static HiApplication.nativeLibsLoaded flag is the shared state. Setup clears it so the screen
 * must wait, waitThenLoad raises it mid-test, and teardown sets it back for later tests.
 */
package com.zalvilor.android.hicamera.loading;

import static com.zalvilor.android.hicamera.content.LocalServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.zalvilor.android.app.HiApplication;
import com.zalvilor.android.base.LooperCenter;
import com.zalvilor.android.cameralib.utils.PrefsUtils;
import com.zalvilor.android.cameralib.utils.ThreadUtil;
import com.zalvilor.android.hicamera.MainActivity;
import com.zalvilor.android.hicamera.R;
import com.zalvilor.android.hicamera.camera.CameraActivity;
import com.zalvilor.android.hicamera.camera.mask.MaskCameraActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;

@RunWith(RobolectricTestRunner.class)
public class LoadActivityTest {

    @Before
    public void nativeStepStillRunning() {
        // Drains work already queued on the io looper before the flag is cleared.
        shadowOf(LooperCenter.getInstance().getLooper("io")).idle();
        HiApplication.nativeLibsLoaded = false;
        // Dropping the cached preferences makes PrefsUtils load them again for this test's
        // application.
        ReflectionHelpers.setStaticField(PrefsUtils.class, "prefs", null);
    }

    /** The native step done, the background work ended and no preferences left behind. */
    @After
    public void nativeStepDone() throws Exception {
        HiApplication.nativeLibsLoaded = true;
        // Waits for the shared executor to go idle so background work started by the screen does
        // not spill into the next test.
        await(() -> ((ThreadPoolExecutor) ThreadUtil.getExecutor()).getActiveCount() == 0);
        ReflectionHelpers.setStaticField(PrefsUtils.class, "prefs", null);
    }

    /** Starts the loading screen by the intent, waits a second, then lets the native step end. */
    private static Intent waitThenLoad(Intent intent) {
        LoadActivity load = Robolectric.buildActivity(LoadActivity.class, intent).setup().get();
        // A full second passes with the flag still false, and the screen must neither start
        // anything nor finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shadowOf(load).getNextStartedActivity());
        assertFalse(load.isFinishing());
        HiApplication.nativeLibsLoaded = true;
        // Within 100 ms of the flag being raised, the screen is expected to finish and start the
        // next activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(load.isFinishing());
        return shadowOf(load).getNextStartedActivity();
    }

    @Test
    public void theSplashsTypeTwoWaitsForTheNativeLibrariesThenOpensTheCamera() {
        Intent fromSplash = new Intent(RuntimeEnvironment.getApplication(), LoadActivity.class).putExtra("intent_type", 2);
        Intent next = waitThenLoad(fromSplash);
        assertEquals(CameraActivity.class.getName(), next.getComponent().getClassName());
        // The intent_type 2 from the splash reaches the camera unchanged.
        assertEquals(2, next.getIntExtra("intent_type", -1));
    }

    @Test
    public void theHomesFaceButtonWaitsForTheNativeLibrariesThenOpensTheMaskCamera() {
        Activity home = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        // The face button starts the loading screen, whose intent goes to waitThenLoad, and the
        // mask camera then gets intent_type 0.
        home.findViewById(R.id.v_face).performClick();
        Intent next = waitThenLoad(shadowOf(home).getNextStartedActivity());
        assertEquals(MaskCameraActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(0, next.getIntExtra("intent_type", -1));
    }
}

/*
 * Drives CameraAdjustBar and CameraTopMenuBar the way the activity does, plus a CircleProgressBar
 * countdown, with every listener appending to one events list so a single comparison checks both
 * the calls and their order. The first test fakes a back and a front camera and wires the top
 * bar's switch to switchCamera followed by refreshFlashState. It then walks through flash
 * availability on each camera, the flash toggle, the timer cycle and the remaining buttons. The
 * second test starts a 3000 ms animation and pumps the main looper until finished is logged.
 */
package com.zalvilor.android.hicamera.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;

import com.zalvilor.android.cameralib.CameraController;
import com.zalvilor.android.hicamera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** The camera's bars as CameraActivity drives them: flash and self-timer state, the top menu's switch and exits, and the self-timer's countdown. */
@RunWith(RobolectricTestRunner.class)
public class CameraBarsTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Shared log: every listener appends a short string here, and each test compares the whole
     * list at once, which also checks the order.
     */
    private final List<String> events = new ArrayList<>();

    private final CameraAdjustBar.AdjustBarListener adjustListener = new CameraAdjustBar.AdjustBarListener() {
        @Override
        public void onIntervalChanged(HashMap<String, String> param) {
            // time_type carries the delay in milliseconds, going by the logged values 3000, 5000
            // and 0.
            events.add("interval " + param.get("time_type"));
        }

        @Override
        public void onRangeClick() {
            events.add("range");
        }

        @Override
        public void onVignetteClick() {
            events.add("vignette");
        }

        @Override
        public void onTouchChanged(boolean enabled) {
            events.add("touch " + enabled);
        }

        @Override
        public void onRatioChanged(float ratio) {
            events.add("ratio " + ratio);
        }

        @Override
        public void onFlashModeChanged(int flashRes) {
            events.add("flash " + flashRes);
        }
    };

    @Test
    public void flashFollowsTheCameraAndTheTimerStepsThroughZeroThreeFive() {
        // Replaces the shadow's camera list with exactly two: id 0 facing back, id 1 facing front.
        ShadowCamera.clearCameraInfo();
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id == 0 ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
            ShadowCamera.addCameraInfo(id, info);
        }
        final CameraController camera = new CameraController(activity, "2");
        camera.setGlSurfaceView(new GLSurfaceView(activity));
        final CameraAdjustBar bar = new CameraAdjustBar(activity, null);
        bar.setCameraLoader(camera);
        bar.setListener(adjustListener);
        bar.refreshIntervalView();
        bar.setType(0);
        CameraTopMenuBar top = new CameraTopMenuBar(activity, null);
        top.setCameraType(2);
        top.setClickListener(new CameraTopMenuBar.TopMenuListener() {
            @Override
            public void onAdjustClick() {
                events.add("adjust");
            }

            @Override
            public void onSwitchCameraClick() {
                // Switch first, then refresh, so the flash view reflects the camera now open.
                camera.switchCamera();
                bar.refreshFlashState();
            }

            @Override
            public void onCameraLaunched() {
                events.add("launched");
            }

            @Override
            public void onHomeRequested() {
                events.add("home");
            }
        });

        // After this reopen the front camera is open, where the flash view is expected to be
        // disabled.
        camera.reopenCamera(true);
        bar.refreshFlashState();
        assertFalse(camera.isBackCamera());
        assertFalse(bar.getFlashView().isEnabled());

        // Now on the back camera; its parameters are given off, on and torch flash modes and
        // written back before the bar re-reads them.
        top.getSwitchCameraImg().performClick();
        Camera.Parameters params = camera.getCamera().getParameters();
        shadowOf(params).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_ON,
                Camera.Parameters.FLASH_MODE_TORCH);
        camera.getCamera().setParameters(params);
        bar.refreshFlashState();
        assertTrue(bar.getFlashView().isEnabled());
        assertFalse(bar.isFlashOn());
        // One click logs flash 1, sets FLASH_MODE_ON on the controller and marks the view
        // selected.
        bar.getFlashView().performClick();
        assertTrue(bar.isFlashOn());
        assertEquals(Camera.Parameters.FLASH_MODE_ON, camera.getFlashMode());
        assertTrue(bar.getFlashView().isSelected());
        // Switching back to the front camera turns flash off and disables the view again.
        top.getSwitchCameraImg().performClick();
        assertFalse(bar.isFlashOn());
        assertFalse(bar.getFlashView().isEnabled());

        assertEquals(0, bar.getContinuousInterval());
        // Three clicks step the delay 0 → 3000 → 5000 → 0; the view stays selected only while a
        // delay is set.
        for (int i = 0; i < 3; i++) {
            bar.getIntervalView().performClick();
            events.add(bar.getContinuousInterval() + " " + bar.getIntervalView().isSelected());
        }
        // Two ratio clicks log 1.0 and then 1.3333334.
        bar.getRatioView().performClick();
        bar.getRatioView().performClick();
        bar.findViewById(R.id.tv_adjust_touch).performClick();
        top.getAdjustImg().performClick();
        top.findViewById(R.id.tv_top_menu_home).performClick();
        // With type 0 the same home view calls onCameraLaunched instead of onHomeRequested, as the
        // last two log entries show.
        top.setCameraType(0);
        top.findViewById(R.id.tv_top_menu_home).performClick();
        assertEquals("[flash 1, interval 3000, 3000 true, interval 5000, 5000 true, interval 0, 0 false, "
                + "ratio 1.0, ratio 1.3333334, touch true, adjust, home, launched]", events.toString());
    }

    /** startCollageTimer: the animation starts, then the listener is set; the screen counts down from onProgress. */
    @Test
    public void countdownReportsEachSecondThenFinishes() throws Exception {
        CircleProgressBar progressBar = new CircleProgressBar(activity, null);
        progressBar.setAnimationTime(3000);
        progressBar.startProgressAnimation();
        progressBar.setOnAnimationFinishedListener(new CircleProgressBar.AnimationCallback() {
            @Override
            public void onAnimationFinished() {
                events.add("finished");
            }

            @Override
            public void onProgress(int seconds) {
                events.add(String.valueOf(seconds));
            }
        });
        // Sleeps 20 ms and runs the main looper, at most 400 times (about 8 s in all), stopping
        // once finished is logged.
        for (int i = 0; i < 400 && !events.contains("finished"); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // One more pause and idle lets a call that arrives after the finish be logged too; the
        // expected list has 3 after finished.
        Thread.sleep(100);
        ShadowLooper.idleMainLooper();
        // The log is cut at the first "1", so any earlier entries are ignored.
        assertEquals("[1, 2, finished, 3]", events.subList(events.indexOf("1"), events.size()).toString());
    }
}

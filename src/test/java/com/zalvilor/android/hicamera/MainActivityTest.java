/*
 * Starts MainActivity under Robolectric and checks where it sends the user. The cases are each
 * home button, actions handed in by Intent at start or through newIntent, the double-back exit,
 * the day's update dialog with the hourly keep-alive alarm, and the interstitial the splash screen
 * preloads. PrefsUtils caches its preferences in a static field, so it is cleared before and after
 * each test. After each test the code first waits until ThreadUtil's pool has no active task, so
 * work started by the home screen ends inside the test that started it. LocalServerRule is active
 * for every test.
 */
package com.zalvilor.android.hicamera;

import static com.zalvilor.android.hicamera.content.LocalServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.elviro.USdk;
import com.elviro.config.AConfig;
import com.zalvilor.android.cameralib.utils.PrefsUtils;
import com.zalvilor.android.cameralib.utils.ThreadUtil;
import com.zalvilor.android.hicamera.camera.CameraActivity;
import com.zalvilor.android.hicamera.camera.mask.MaskCameraActivity;
import com.zalvilor.android.hicamera.content.LocalServerRule;
import com.zalvilor.android.hicamera.dialog.UpdateDialog;
import com.zalvilor.android.hicamera.gallery.GalleryActivity;
import com.zalvilor.android.hicamera.megagame.MaterialMegagameActivity;
import com.zalvilor.android.hicamera.setting.SettingActivity;
import com.zalvilor.android.hicamera.splash.SplashActivity;
import com.zalvilor.android.service.KeepActiveService;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;

import loader.adver.UAdid;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Rule
    public LocalServerRule local = new LocalServerRule();

    private final Application app = RuntimeEnvironment.getApplication();

    /** A fresh install: PrefsUtils keeps the preferences of the first application it was handed. */
    @Before
    public void freshPreferences() {
        // Clearing the cached static makes the next PrefsUtils call bind to this test's
        // Application.
        ReflectionHelpers.setStaticField(PrefsUtils.class, "prefs", null);
    }

    /** The background work ended and no preferences left behind for the next test. */
    @After
    public void noPreferencesLeftBehind() throws Exception {
        // Polls until no pool thread is busy, then drops the cached preferences again.
        await(() -> ((ThreadPoolExecutor) ThreadUtil.getExecutor()).getActiveCount() == 0);
        ReflectionHelpers.setStaticField(PrefsUtils.class, "prefs", null);
    }

    /** The home screen as the camera's back sends it, or with the action the share screen sets. */
    private ActivityController<MainActivity> home(String action) {
        // setup() runs create, start and resume, so an action on the intent is handled before the
        // controller is returned.
        return Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class).setAction(action)).setup();
    }

    private static String next(Activity activity) {
        // Pops the next started activity. Each call consumes one, so successive clicks are checked
        // in order.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    private static void idle(long ms) {
        // Advances the main looper's clock by ms and runs messages that fall due, which the exit
        // window and the splash depend on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void buttonsOpenTheCameraTheMaskCameraTheGallerySettingsAndGames() {
        MainActivity home = home(null).get();
        home.findViewById(R.id.v_camera).performClick();
        assertEquals(CameraActivity.class.getName(), next(home));
        home.findViewById(R.id.v_face).performClick();
        Intent face = shadowOf(home).getNextStartedActivity();
        assertEquals(MaskCameraActivity.class.getName(), face.getComponent().getClassName());
        // The face button passes intent_type 2 to the mask camera.
        assertEquals(2, face.getIntExtra("intent_type", -1));
        home.findViewById(R.id.v_edit).performClick();
        assertEquals(GalleryActivity.class.getName(), next(home));
        home.findViewById(R.id.iv_setting).performClick();
        assertEquals(SettingActivity.class.getName(), next(home));
        assertEquals(View.VISIBLE, home.findViewById(R.id.iv_joingames).getVisibility());
        home.findViewById(R.id.iv_joingames).performClick();
        assertEquals(MaterialMegagameActivity.class.getName(), next(home));
    }

    @Test
    public void actionsFromOtherScreensOpenTheirScreenAtStartAndWhenHomeIsOpen() {
        // action_edit is handled at creation; the later actions arrive through newIntent while
        // home is already open.
        ActivityController<MainActivity> controller = home("action_edit");
        assertEquals(GalleryActivity.class.getName(), next(controller.get()));
        controller.newIntent(new Intent(app, MainActivity.class).setAction("action_camera"));
        assertEquals(CameraActivity.class.getName(), next(controller.get()));
        controller.newIntent(new Intent(app, MainActivity.class).setAction("action_glcamera"));
        assertEquals(MaskCameraActivity.class.getName(), next(controller.get()));
    }

    @Test
    public void backTwiceWithinOneAndAHalfSecondsExits() {
        MainActivity home = home(null).get();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back is consumed and shows the exit hint.
        assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(app.getString(R.string.main_hint_exit), ShadowToast.getTextOfLatestToast());
        // 1.6 s is past the 1.5 s window, so the next back only shows the hint again: 2 toasts,
        // and the screen is not finishing.
        idle(1600);
        home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(home.isFinishing());
        assertEquals(2, ShadowToast.shownToastCount());
        // 1.2 s is within the window opened by the second press, so the third press finishes the
        // screen.
        idle(1200);
        home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(home.isFinishing());
    }

    @Test
    public void theDaysFirstHomeOffersTheNewerVersionAndSetsTheHourlyKeepAlive() throws Exception {
        home(null);
        // Runs main-thread work on each poll until the update dialog is the latest dialog.
        await(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return ShadowDialog.getLatestDialog() instanceof UpdateDialog;
        });
        assertEquals("Faster camera\nNew stickers",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.update_info)).getText().toString());

        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm();
        // The alarm is RTC and repeats hourly, and its PendingIntent carries the keep-alive
        // action. KeepActiveService is also started at once.
        assertEquals(AlarmManager.RTC, alarm.getType());
        assertEquals(AlarmManager.INTERVAL_HOUR, alarm.getIntervalMs());
        assertEquals(app.getString(R.string.action_keep_app_active), shadowOf(alarm.operation).getSavedIntent().getAction());
        assertEquals(KeepActiveService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void theInterstitialTheSplashPreloadsIsShownOnTheHome() {
        AConfig.Config config = new AConfig.Config();
        // The config is applied before the splash runs, so the splash knows which home-page unit
        // to preload.
        config.version = 2;
        config.initId = "init-unit";
        config.homePageID = "home-unit";
        AConfig.Companion.getInstance(app).applyResult(config);
        Robolectric.buildActivity(SplashActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        // One second of looper time lets the splash get the home unit ready.
        idle(1000);
        assertTrue(USdk.Companion.getIns(app).isReady(new UAdid("home-unit")));

        home(null);
        // Opening home shows the preloaded interstitial as the latest dialog.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}

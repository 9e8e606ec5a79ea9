/*
 * Drives the launch screen as the launcher starts it, with fresh preferences for each test. On a
 * later launch (is_firstin false) it shows the saved splash image, blocks back and moves to
 * LoadActivity after two seconds, unless it is destroyed first. On a first launch it shows the
 * bundled image, sends one install-shortcut broadcast across two launches and records the device
 * ABIs. A launch also fetches home content and the next splash image from the LocalServerRule's
 * server in the background. The after method waits for ThreadUtil's executor to go idle so that
 * background work from one test cannot land in the next.
 */
package com.zalvilor.android.hicamera.splash;

import static com.zalvilor.android.hicamera.content.LocalServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.ralsadex.faext.PrivacyPolicyActivity;
import com.zalvilor.android.app.HiApplication;
import com.zalvilor.android.base.LooperCenter;
import com.zalvilor.android.cameralib.utils.PrefsUtils;
import com.zalvilor.android.cameralib.utils.ThreadUtil;
import com.zalvilor.android.hicamera.R;
import com.zalvilor.android.hicamera.config.ContentConfig;
import com.zalvilor.android.hicamera.content.LocalServerRule;
import com.zalvilor.android.hicamera.loading.LoadActivity;
import com.zalvilor.android.hicamera.util.FileUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Rule
    public LocalServerRule local = new LocalServerRule();

    private final Application app = RuntimeEnvironment.getApplication();

    /** A fresh install: PrefsUtils keeps the preferences of the first application it was handed. */
    @Before
    public void freshPreferences() {
        // Otherwise a store held from an earlier test's application would be used, and values such
        // as is_firstin would carry over.
        ReflectionHelpers.setStaticField(PrefsUtils.class, "prefs", null);
    }

    /** The background work ended and no preferences left behind for the next test. */
    @After
    public void noPreferencesLeftBehind() throws Exception {
        // Polls until no executor thread is active; this relies on ThreadUtil's executor being a
        // ThreadPoolExecutor, or the cast fails.
        await(() -> ((ThreadPoolExecutor) ThreadUtil.getExecutor()).getActiveCount() == 0);
        // Cleared again once the background work, which may write preferences, has finished.
        ReflectionHelpers.setStaticField(PrefsUtils.class, "prefs", null);
    }

    /** The splash as the launcher starts it. */
    private SplashActivity launch() {
        return launching().get();
    }

    private ActivityController<SplashActivity> launching() {
        // The package's launch intent, the same one the launcher sends.
        return Robolectric.buildActivity(SplashActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
    }

    @Test
    public void laterLaunchShowsTheSavedImageAndMovesOnAfterTwoSecondsWithBackBlocked() {
        PrefsUtils.putBoolean(app, "is_firstin", false);
        // A 7x5 bitmap saved as splash_img; the width of 7 checked below shows this image was the
        // one displayed.
        FileUtils.saveBitmap(app, "splash_img", Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888));
        // the native step is still running
        shadowOf(LooperCenter.getInstance().getLooper("io")).idle();
        HiApplication.nativeLibsLoaded = false;

        SplashActivity splash = launch();
        assertEquals(View.GONE, splash.findViewById(R.id.btn_start).getVisibility());
        assertEquals(View.GONE, splash.findViewById(R.id.about_terms_text).getVisibility());
        BitmapDrawable image = (BitmapDrawable) ((ImageView) splash.findViewById(R.id.splashImageview)).getDrawable();
        assertEquals(7, image.getBitmap().getWidth());
        // true means back was consumed; the splash stays open.
        assertTrue(splash.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(splash.isFinishing());

        // Nothing has started at 1900 ms; 100 ms more reaches 2000 ms and LoadActivity starts, so
        // the delay is two seconds to within 100 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoadActivity.class.getName(), next.getComponent().getClassName());
        // A later launch passes intent_type 2 and is_first_start false.
        assertEquals(2, next.getIntExtra("intent_type", -1));
        assertFalse(next.getBooleanExtra("is_first_start", true));
        assertTrue(splash.isFinishing());
        // Restored so that later tests see the libraries as loaded.
        HiApplication.nativeLibsLoaded = true;
    }

    /** A later launch left before its two seconds starts no next screen from the gone splash. */
    @Test
    public void laterLaunchLeftBeforeTwoSecondsStartsNoNextScreen() {
        PrefsUtils.putBoolean(app, "is_firstin", false);
        // Runs the lifecycle through destroy before any time passes; idling 2100 ms then runs any
        // delayed start, which must not open a screen.
        SplashActivity splash = launching().pause().stop().destroy().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertNull("next screen started by the destroyed splash", shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void firstLaunchMakesTheShortcutOnceAndTheTermsLinkOpensThePrivacyPage() {
        // A saved image exists, but a first launch still shows the bundled loading drawable.
        FileUtils.saveBitmap(app, "splash_img", Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888));
        SplashActivity splash = launch();
        // the bundled image, even with a downloaded one
        assertEquals(R.drawable.loading, shadowOf(((ImageView) splash.findViewById(R.id.splashImageview))
                .getDrawable()).getCreatedFromResId());
        splash.findViewById(R.id.about_terms_text).performClick();
        assertEquals(PrivacyPolicyActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        // Across the two launches exactly one shortcut broadcast is expected.
        launch();
        int shortcuts = 0;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            // Each shortcut broadcast must name the app and target the splash with ACTION_MAIN.
            if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(sent.getAction())) {
                shortcuts++;
                assertEquals(app.getString(R.string.app_name), sent.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
                Intent target = sent.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
                assertEquals(SplashActivity.class.getName(), target.getComponent().getClassName());
                assertEquals(Intent.ACTION_MAIN, target.getAction());
            }
        }
        assertEquals(1, shortcuts);
        // Each ABI is followed by a comma; for example, ABIs x86 and x86_64 are stored as
        // "x86,x86_64,".
        assertEquals(String.join(",", Build.SUPPORTED_ABIS) + ",", PrefsUtils.getString(app, "phone_abis", ""));
    }

    @Test
    public void theDaysFirstLaunchSyncsHomeContentAndSavesTheNextSplashImage() throws Exception {
        // With no preset preferences, await polls until the splash file is non-empty and two home
        // content entries are stored.
        launch();
        await(() -> new File(app.getFilesDir(), "splash_img").length() > 0);
        await(() -> ContentConfig.loadHomeContents(app).size() == 2);
    }
}

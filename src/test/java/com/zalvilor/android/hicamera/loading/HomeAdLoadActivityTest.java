/*
 * Runs the home-ad loading screen under Robolectric with its real ad cache and checks both
 * outcomes. When the interstitial loads, it is launched, and the screen finishes only after that
 * ad activity is destroyed. When there is no network, the screen finishes at once with a single
 * failure toast. Ad events are checked through the AppEventsLogger log tag, matched by event name
 * and action code.
 */
package com.zalvilor.android.hicamera.loading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.util.Log;

import com.zalvilor.adlib.cache.AdCacheManager;
import com.zalvilor.android.adsdk.ads.HkInterstitialActivity;
import com.zalvilor.android.hicamera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The home-ad screen loads the interstitial, shows it, and ends when it closes or fails. */
@RunWith(RobolectricTestRunner.class)
public class HomeAdLoadActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private HomeAdLoadActivity start() {
        HomeAdLoadActivity screen = Robolectric.buildActivity(HomeAdLoadActivity.class,
                new Intent(app, HomeAdLoadActivity.class)).setup().get();
        // Idles the main looper so load callbacks posted during setup run before the test looks at
        // started activities.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private static boolean logged(String action) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppEventsLogger")) {
            // Matches camera_ad_trigger entries by their action= code, and any one matching entry
            // is enough.
            if (item.msg.startsWith("camera_ad_trigger") && item.msg.contains("action=" + action)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void loadedInterstitialIsShownAndItsCloseEndsTheScreen() {
        HomeAdLoadActivity screen = start();

        Intent shown = shadowOf(screen).getNextStartedActivity();
        assertEquals(HkInterstitialActivity.class.getName(), shown.getComponent().getClassName());
        // The home icon's native ad was preloaded beside it.
        assertNotNull(AdCacheManager.getInstance().take(app.getString(R.string.native_ad_unitid_home_icon)));

        ActivityController<HkInterstitialActivity> ad = Robolectric.buildActivity(HkInterstitialActivity.class, shown).setup();
        ((android.view.ViewGroup) ad.get().findViewById(android.R.id.content)).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(logged("0008"));
        assertTrue(logged("0005"));
        // Clicking the ad logs both events but does not end the loading screen.
        assertFalse(screen.isFinishing());

        // Destroying the ad activity is what finishes the loading screen.
        ad.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void failedLoadTellsTheUserOnceAndEndsTheScreen() {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network the ad load fails straight away during setup.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        try {
            HomeAdLoadActivity screen = start();

            // The failure finishes the screen and shows the load_fail toast in the same pass.
            assertTrue(screen.isFinishing());
            assertEquals(app.getString(R.string.load_fail), ShadowToast.getTextOfLatestToast());
            assertTrue(logged("00032"));
            // The 10 s timeout no longer fails the screen again.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
            assertEquals(1, ShadowToast.shownToastCount());
        } finally {
            // The connectivity service outlives the test.
            shadowOf(connectivity).setActiveNetworkInfo(network);
        }
    }
}

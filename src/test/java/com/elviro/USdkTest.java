/*
 * Robolectric tests of the ad SDK wrapper. setUp applies a config with version 2 and an init ad
 * unit id, then takes the shared USdk and a running activity. The first test checks that calling
 * init twice initialises MoPub and registers at most one screen receiver. It also checks that an
 * interstitial slot loads, shows as a dialog and is ready again after showing, and that a native
 * slot gives a view. The second test checks the order and count of load, show, close and error
 * callbacks that listeners receive.
 */
package com.elviro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.elviro.config.AConfig;
import com.elviro.screen.ScreenReceiver;
import com.elviro.screen.ScreenReceiverRegistrarKt;
import com.mopub.common.MoPub;
import com.mopub.nativeads.FacebookAdRenderer;
import com.mopub.nativeads.MediaViewBinder;
import com.mopub.nativeads.ViewBinder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import loader.AdEventAdapter;
import loader.AdSdk;
import loader.adver.INativeStyle;
import loader.adver.NativeLoadInfo;
import loader.adver.UAdid;

@RunWith(RobolectricTestRunner.class)
public class USdkTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private USdk sdk;
    private Activity activity;

    @Before
    public void setUp() {
        AConfig.Config config = new AConfig.Config();
        config.version = 2;
        config.initId = "init-unit";
        AConfig.Companion.getInstance(app).applyResult(config);
        sdk = USdk.Companion.getIns(app);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Runs the main-looper tasks due within one second, letting posted loads and callbacks
     * complete.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void initsOnceLoadsShowsReloadsInterstitialAndRendersNative() {
        // Called twice so the receiver count below proves a repeated init adds no second screen
        // receiver.
        sdk.init("");
        sdk.init("");
        idle();
        assertTrue(MoPub.isSdkInitialized());
        assertTrue(ScreenReceiverRegistrarKt.getReceiverRegistered());
        assertTrue(shadowOf(app).getRegisteredReceivers().stream()
                .filter(w -> w.broadcastReceiver instanceof ScreenReceiver).count() <= 1);

        UAdid slot = new UAdid("home-unit");
        sdk.loadInterstitialAd(activity, slot);
        idle();
        assertTrue(sdk.isReady(slot));
        assertTrue(sdk.showInterstitialAd(activity, slot));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        idle();
        // A UAdid's autoReload is true, so showing the ad starts loading the next one for the
        // slot.
        assertTrue("auto-reloaded after show", sdk.isReady(slot));

        ViewBinder binder = new ViewBinder.Builder(android.R.layout.simple_list_item_1).build();
        MediaViewBinder media = new MediaViewBinder.Builder(android.R.layout.simple_list_item_1).build();
        FacebookAdRenderer.FacebookViewBinder facebook = new FacebookAdRenderer.FacebookViewBinder.Builder(android.R.layout.simple_list_item_1).build();
        UAdid nativeSlot = new UAdid("native-unit");
        // The style hands a binder to each renderer, and all three use a platform list-item
        // layout.
        sdk.loadNative(new NativeLoadInfo(nativeSlot, new INativeStyle() {
            public FacebookAdRenderer.FacebookViewBinder getFacebookViewBinder() { return facebook; }
            public MediaViewBinder getMediaViewBinder() { return media; }
            public ViewBinder getMopubViewBinder() { return binder; }
        }));
        idle();
        assertNotNull(sdk.getNativeView(nativeSlot));
    }

    @Test
    public void listenersGetTheEventThatHappenedOnce() {
        List<String> events = new ArrayList<>();
        AdEventAdapter listener = new AdEventAdapter() {
            @Override public void onSuccess(String adKey) { events.add("loaded " + adKey); }
            @Override public void onShow(String adKey) { events.add("shown " + adKey); }
            @Override public void onClose(String adKey) { events.add("closed " + adKey); }
            @Override public void onError(String adKey, String error) { events.add("error " + error); }
        };
        AdSdk.addLoadListener(listener);
        AdSdk.addEventListener(listener);
        // Added twice, yet the expected list holds each show and close only once, so a second add
        // must not double the callbacks.
        AdSdk.addEventListener(listener);
        try {
            UAdid slot = new UAdid("events-unit");
            sdk.loadInterstitialAd(activity, slot);
            idle();
            sdk.showInterstitialAd(activity, slot);
            ShadowDialog.getLatestDialog().dismiss();
            idle();
            // An empty ad unit id is rejected at once with the error text, before any idle.
            sdk.loadInterstitialAd(activity, new UAdid(""));
            // The second loaded entry comes from the automatic reload after the show.
            assertEquals(Arrays.asList("loaded events-unit", "shown events-unit", "closed events-unit",
                    "loaded events-unit", "error key is null!!!"), events);
        } finally {
            AdSdk.removeLoadListener(listener);
            AdSdk.removeEventListener(listener);
        }
    }
}

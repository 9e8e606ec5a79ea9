/*
 * Checks AdViewModel as the screens use it. screenAd adds a NativeAdLoader lifecycle observer to
 * an activity and fetches that activity's AdViewModel. The first test preloads unit_a through
 * NativeAdLifecycleObserver into AdCacheManager and expects loadAd to hand over that ad at once,
 * which empties the cache entry. It then expects a destroyed screen to release its unused ad. The
 * second test covers a loader with ads turned off and a load with no network. It reads the model's
 * state through the status strings on getAdStatus and through getAdResult.
 */
package com.zalvilor.android.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.zalvilor.adlib.cache.AdCacheManager;
import com.zalvilor.android.ad.NativeAdLifecycleObserver;
import com.zalvilor.android.adsdk.ads.HKNativeAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The screens' native ads: the unit their loader gives, the ad cache taken first, failures. */
@RunWith(RobolectricTestRunner.class)
public class AdViewModelTest {

    private static AdViewModel screenAd(FragmentActivity screen, String unit, boolean enabled) {
        // The loader is added before the model is fetched, so its unit and enabled flag belong to
        // this screen when the test calls loadAd.
        screen.getLifecycle().addObserver(new NativeAdLoader(screen, unit, enabled));
        return ViewModelProviders.of(screen).get(AdViewModel.class);
    }

    private static FragmentActivity screen() {
        return Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @Test
    public void preloadedAdIsHandedOnFirstAndAnUnusedOneIsReleasedWithItsScreen() {
        ActivityController<FragmentActivity> home = Robolectric.buildActivity(FragmentActivity.class).setup();
        home.get().getLifecycle().addObserver(new NativeAdLifecycleObserver(home.get(), "unit_a", true, false));
        // Idling lets the preload for unit_a finish and land in AdCacheManager.
        shadowOf(Looper.getMainLooper()).idle();

        AdViewModel result = screenAd(screen(), "unit_a", true);
        // No idle follows this call, so the result checked below must come straight from the
        // cache.
        result.loadAd(screen());
        HKNativeAd ad = result.getAdResult().getValue().nativeAd;
        assertEquals("unit_a", ad.getUnitId());
        assertTrue(ad.isLoaded());
        assertEquals("ad_success", result.getAdStatus().getValue());
        // A null from take shows that loadAd consumed the cached entry.
        assertNull(AdCacheManager.getInstance().take("unit_a"));

        ActivityController<FragmentActivity> other = Robolectric.buildActivity(FragmentActivity.class).setup();
        other.get().getLifecycle().addObserver(new NativeAdLifecycleObserver(other.get(), "unit_b", true, true));
        shadowOf(Looper.getMainLooper()).idle();
        other.pause().stop().destroy();
        // Destroying the screen leaves no cached ad for unit_b.
        assertNull(AdCacheManager.getInstance().take("unit_b"));
    }

    @Test
    public void screenWithAdsOffLoadsNothingAndAnOfflineLoadFails() {
        AdViewModel off = screenAd(screen(), "unit_c", false);
        off.loadAd(screen());
        shadowOf(Looper.getMainLooper()).idle();
        // With ads off, even after idling the status stays ad_init and no result is published.
        assertEquals("ad_init", off.getAdStatus().getValue());
        assertNull(off.getAdResult().getValue());

        FragmentActivity screen = screen();
        ConnectivityManager connectivity = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Saved so the finally block can restore the network that was active before the test.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        try {
            AdViewModel offline = screenAd(screen, "unit_c", true);
            offline.loadAd(screen);
            // ad_start is set during the loadAd call itself, while the failure arrives only once
            // the looper runs.
            assertEquals("ad_start", offline.getAdStatus().getValue());
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("ad_faile", offline.getAdStatus().getValue());
            // The offline failure is reported as error code 2, with no result.
            assertEquals(2, offline.getErrorCode());
            assertNull(offline.getAdResult().getValue());
        } finally {
            // The connectivity service outlives the test.
            shadowOf(connectivity).setActiveNetworkInfo(network);
        }
    }
}

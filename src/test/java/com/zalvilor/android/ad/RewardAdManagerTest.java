/*
 * Drives the singleton RewardAdManager through loading, playing and closing a rewarded video, and
 * checks the AdEvent actions posted on NotificationCenter. The subscriber copies each action into
 * a list, so a test can compare the whole sequence. load() asks the manager for an ad and idles
 * the main looper until the ad is ready. play() shows VideoAdDialog, taps its play button and
 * builds the HkInterstitialActivity that the tap started. tearDown unsubscribes and removes the
 * manager's ad so that the next test does not start with this one's state.
 */
package com.zalvilor.android.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.ralsadex.framework.notification.NotificationCenter;
import com.ralsadex.framework.notification.Subscriber;
import com.zalvilor.adlib.reward.RewardAd;
import com.zalvilor.android.ad.event.AdEvent;
import com.zalvilor.android.adsdk.ads.HkInterstitialActivity;
import com.zalvilor.android.adsdk.ads.HkRewardVideoAd;
import com.zalvilor.android.hicamera.R;
import com.zalvilor.android.hicamera.view.VideoAdDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The store's rewarded-video unlock: the video loads, plays from the dialog, and rewards only when watched to its end. */
@RunWith(RobolectricTestRunner.class)
public class RewardAdManagerTest {
    /**
     * Holds actions in the order they were posted; the first test compares this list's toString
     * with the expected sequence.
     */
    private final List<String> actions = new ArrayList<>();
    private final Subscriber<AdEvent> subscriber = new Subscriber<AdEvent>() {
        @Override
        public void onEvent(AdEvent event) {
            actions.add(event.action);
        }
    };
    private FragmentActivity screen;

    @Before
    public void setUp() {
        // Subscribing before any load makes actions.get(0) the ad_load event.
        NotificationCenter.getInstance().subscribe(AdEvent.class, subscriber);
        screen = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        NotificationCenter.getInstance().unsubscribe(AdEvent.class, subscriber);
        // Because the manager is shared by the whole process, an ad left here would be returned by
        // the next test's load.
        RewardAdManager.getInstance().removeRewardAd();
    }

    private RewardAd load() {
        RewardAdManager.getInstance().loadRewardAd(screen);
        // Runs the main-looper tasks that the load posted, so getRewardAd reports the outcome of
        // this load.
        shadowOf(Looper.getMainLooper()).idle();
        return RewardAdManager.getInstance().getRewardAd();
    }

    /** Plays the video from the dialog; the video page's controller. */
    private ActivityController<HkInterstitialActivity> play(RewardAd ad) {
        VideoAdDialog dialog = new VideoAdDialog(screen);
        dialog.setRewardAd(ad);
        dialog.setButtonText("free");
        dialog.show();
        dialog.findViewById(R.id.tv_video_play).performClick();
        // The click only records an Intent, so the test checks its target and builds the activity
        // from it.
        Intent page = shadowOf(screen.getApplication()).getNextStartedActivity();
        assertEquals(HkInterstitialActivity.class.getName(), page.getComponent().getClassName());
        return Robolectric.buildActivity(HkInterstitialActivity.class, page).setup();
    }

    @Test
    public void aVideoWatchedToItsEndRewardsOnceAndAnotherIsLoadedAfterIt() {
        RewardAd ad = load();
        assertEquals("ad_load", actions.get(0));
        ActivityController<HkInterstitialActivity> page = play(ad);
        // Showing the ad marks it used and takes it out of the manager, so it cannot be handed out
        // a second time.
        assertTrue(ad.used);
        assertNull(RewardAdManager.getInstance().getRewardAd());
        // Advancing the clock by the full VIDEO_MILLIS lets the video reach its end, which
        // produces ad_complete before the page closes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(HkRewardVideoAd.VIDEO_MILLIS));
        page.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[ad_load, ad_show, ad_complete, ad_close]", actions.toString());

        RewardAdManager.getInstance().removeRewardAd();
        // After removal, a fresh load returns a different ad object.
        assertTrue(load() != ad);
    }

    @Test
    public void aVideoLeftEarlyEarnsNothingAndNoVideoLoadsOffline() {
        ActivityController<HkInterstitialActivity> page = play(load());
        // Stopping one second before the end and then idling a full VIDEO_MILLIS after destroy
        // shows that no completion arrives late.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(HkRewardVideoAd.VIDEO_MILLIS - 1000));
        page.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(HkRewardVideoAd.VIDEO_MILLIS));
        assertFalse(actions.contains("ad_complete"));
        assertTrue(actions.contains("ad_close"));

        RewardAdManager.getInstance().removeRewardAd();
        // With no active network the manager loads nothing, so getRewardAd stays null.
        shadowOf((ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertNull(load());
    }
}

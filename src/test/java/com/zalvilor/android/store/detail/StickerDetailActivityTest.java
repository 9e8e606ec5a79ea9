/*
 * Drives StickerDetailActivity for sticker 501 against the local server: the product loads, the
 * rewarded video unlocks it, the pack downloads and installs, and the button then opens the mask
 * camera. The screen's work runs on the main looper and on LooperCenter's "io" looper, so every
 * wait idles both inside await. start() replaces any earlier screen with a new one and waits for
 * the product name to show; tearDown destroys the last screen. Further tests cover a truncated
 * pack, a paid pack under billing, and having no network.
 */
package com.zalvilor.android.store.detail;

import static com.zalvilor.android.hicamera.content.LocalServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.briteria.wink.request.DownloadState;
import com.ralsadex.framework.notification.NotificationCenter;
import com.ralsadex.framework.notification.Subscriber;
import com.zalvilor.android.adsdk.ads.HkInterstitialActivity;
import com.zalvilor.android.adsdk.ads.HkRewardVideoAd;
import com.zalvilor.android.app.HiApplication;
import com.zalvilor.android.base.LooperCenter;
import com.zalvilor.android.cameralib.utils.PrefsUtils;
import com.zalvilor.android.download.support.WinkTypeEvent;
import com.zalvilor.android.hicamera.R;
import com.zalvilor.android.hicamera.camera.mask.MaskCameraActivity;
import com.zalvilor.android.hicamera.camera.mask.data.db.MaterialDao;
import com.zalvilor.android.hicamera.content.LocalServerRule;
import com.zalvilor.android.store.db.StickerProductDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The sticker detail screen started with a sticker id. */
@RunWith(RobolectricTestRunner.class)
public class StickerDetailActivityTest {
    @Rule
    public LocalServerRule local = new LocalServerRule();
    /**
     * controller and activity always refer to the screen that start() built last.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<StickerDetailActivity> controller;
    private StickerDetailActivity activity;

    @Before
    public void setUp() {
        // Sets PrefsUtils' static prefs back to null before each test, so nothing held there
        // carries over from an earlier test.
        ReflectionHelpers.setStaticField(PrefsUtils.class, "prefs", null);
    }

    /** The screen hears app-wide events and the video's manager outlives the test: both end here. */
    @After
    public void tearDown() {
        // controller is set by start(), which every test here calls first.
        controller.pause().stop().destroy();
        // Idling after destroy runs the work that the destroy posted.
        idle();
    }

    /**
     * Runs what is queued on the main looper and then on the io looper, one pass each; work the io
     * looper posts back to the main one waits for the next call, which is why callers repeat this
     * inside await.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(LooperCenter.getInstance().getLooper("io")).idle();
    }

    private String done() {
        return ((TextView) activity.findViewById(R.id.tv_done)).getText().toString();
    }

    private void start() throws Exception {
        if (controller != null) {
            // The earlier screen is paused, stopped and destroyed before the new one is built.
            controller.pause().stop().destroy();
        }
        controller = Robolectric.buildActivity(StickerDetailActivity.class,
                new Intent(app, StickerDetailActivity.class).putExtra("stickerid", 501)).setup();
        activity = controller.get();
        await(() -> {
            idle();
            // A non-empty name means the product has loaded and been bound.
            return ((TextView) activity.findViewById(R.id.tv_name)).getText().length() > 0;
        });
    }

    /**
     * Taps the unlock button, picks play in the dialog it opens, then builds the started
     * HkInterstitialActivity from its intent, because Robolectric does not launch started
     * activities itself.
     */
    private void watchTheVideo() {
        activity.findViewById(R.id.lyt_done).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_video_play).performClick();
        Intent page = shadowOf(app).getNextStartedActivity();
        ActivityController<HkInterstitialActivity> video = Robolectric.buildActivity(HkInterstitialActivity.class, page).setup();
        // Moving the main looper's clock forward by the full video length runs everything timed to
        // happen within it, so the video counts as watched.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(HkRewardVideoAd.VIDEO_MILLIS));
        video.pause().stop().destroy();
        idle();
    }

    @Test
    public void aRewardedVideoProductUnlocksAfterTheVideoDownloadsInstallsAndOpensTheMaskCamera() throws Exception {
        start();
        assertEquals("Party hats", ((TextView) activity.findViewById(R.id.tv_name)).getText().toString());
        // Pack 501 lists two stickers.
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.rcv_sticker)).getAdapter().getItemCount());
        // Before unlocking, the button offers the free video.
        assertEquals(activity.getString(R.string.main_video_free), done());

        watchTheVideo();
        // Watching the video records the pack with status 2.
        assertEquals(2, StickerProductDao.query(app, 501).status);

        // The dialog's negative button starts the download, and the test then waits until the
        // button reads use now.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_negative).performClick();
        await(() -> {
            idle();
            return activity.getString(R.string.store_stricker_use_now).equals(done());
        });
        // The pack is unzipped under the cache dir into a folder named after default material
        // 5011.
        assertTrue(new File(HiApplication.cacheDirPath, "mask/5011/data.json").exists());
        assertEquals(1, StickerProductDao.query(app, 501).downloadStatus);
        // Installing registers two materials under category 2 for product 501.
        assertEquals(2, MaterialDao.query(app, 2, 501).size());

        // Once installed, the same button opens MaskCameraActivity on material "5011" with
        // intent_type 4.
        activity.findViewById(R.id.lyt_done).performClick();
        Intent camera = shadowOf(activity).getNextStartedActivity();
        assertEquals(MaskCameraActivity.class.getName(), camera.getComponent().getClassName());
        assertEquals("5011", camera.getStringExtra("c_id"));
        assertEquals(4, camera.getIntExtra("intent_type", 0));
    }

    /** A downloaded pack that is not a whole zip installs nothing, leaves Download on the button and is fetched again. */
    @Test
    public void aPackThatIsNotAWholeZipInstallsNothingAndTheNextTapFetchesItAgain() throws Exception {
        // local.data is the folder the server serves files from; the pack is overwritten there and
        // restored below.
        Path pack = new File(local.data, "material/store/501.zip").toPath();
        byte[] zip = Files.readAllBytes(pack);
        Files.write(pack, Arrays.copyOf(zip, 64)); // cut short inside its first file
        List<WinkTypeEvent> completed = new ArrayList<>();
        // Only a download event (1) whose task is completed is recorded, which gives the test
        // something to wait for, since a bad pack never turns the button to use now.
        Subscriber<WinkTypeEvent> downloads = event -> {
            if (event.event == 1 && event.entity.getState() == DownloadState.completed.value()) {
                completed.add(event);
            }
        };
        NotificationCenter.getInstance().subscribe(WinkTypeEvent.class, downloads);
        start();
        watchTheVideo();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_negative).performClick();
        await(() -> {
            idle();
            return !completed.isEmpty();
        });
        // Unsubscribing before the asserts keeps this listener from hearing later downloads.
        NotificationCenter.getInstance().unsubscribe(WinkTypeEvent.class, downloads);
        idle();
        assertEquals(activity.getString(R.string.store_stricker_download), done());
        assertEquals(0, MaterialDao.query(app, 2, 501).size());

        // The whole zip goes back before the retry, so the next tap fetches a good pack.
        Files.write(pack, zip);
        activity.findViewById(R.id.lyt_done).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_negative).performClick();
        await(() -> {
            idle();
            return activity.getString(R.string.store_stricker_use_now).equals(done());
        });
        assertEquals(2, MaterialDao.query(app, 2, 501).size());
    }

    @Test
    public void aPaidPackAsksForAnAccountAndBillingLeavesItLocked() throws Exception {
        // Rewrites the served product so payType is 1, which makes the pack a paid one.
        local.edit("api/v1/store/sticker/501/index.json", "\"payType\": 2", "\"payType\": 1");
        start();
        activity.findViewById(R.id.lyt_done).performClick();
        Dialog signIn = ShadowDialog.getLatestDialog();
        // With no account, the positive button sends the user to add one.
        signIn.findViewById(R.id.confirm_positive).performClick();
        assertEquals(Settings.ACTION_ADD_ACCOUNT, shadowOf(activity).getNextStartedActivity().getAction());

        // With an account present, a rebuilt screen is tapped again.
        shadowOf(AccountManager.get(app)).addAccount(new Account("user@gmail.com", "com.google"));
        start();
        activity.findViewById(R.id.lyt_done).performClick();
        idle();
        // The tap opens no new dialog, shows no toast and writes no record, and the button still
        // offers Get.
        assertSame(signIn, ShadowDialog.getLatestDialog());
        assertNull(ShadowToast.getLatestToast());
        assertNull(StickerProductDao.query(app, 501));
        assertEquals(activity.getString(R.string.store_get), done());
    }

    @Test
    public void withNoVideoTheUnlockSaysSo() throws Exception {
        // Clearing the active network leaves no video to play.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        start();
        activity.findViewById(R.id.lyt_done).performClick();
        // The tap answers with a toast and opens no dialog.
        assertEquals(activity.getString(R.string.exface_loading_failed), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }
}

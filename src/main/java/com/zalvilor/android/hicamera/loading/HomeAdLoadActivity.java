/*
 * Shows an animated waiting screen while an interstitial ad loads through InterstitialAdViewModel.
 * When the ad arrives it is shown; an ad error or ten seconds without an ad instead gives a toast
 * and closes the screen. The activity drives its own LifecycleRegistry by hand, and the view
 * model's two LiveData streams are observed against it. One stream hands over the loaded ad, and
 * the other carries result strings that trigger stats reports and closing. A Handler orders the
 * poll, the animation stop and the failure path, and onDestroy clears all of them.
 */
package com.zalvilor.android.hicamera.loading;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LifecycleRegistry;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.Toast;

import com.zalvilor.android.ad.InterstitialAdViewModel;
import com.zalvilor.android.ad.NativeAdLifecycleObserver;
import com.zalvilor.android.adsdk.ads.HkInterstitialAd;
import com.zalvilor.android.hicamera.R;
import com.zalvilor.android.hicamera.stats.StatsReporter;
import com.zalvilor.android.hicamera.util.ResourceUtil;
import com.zalvilor.android.ui.base.BaseActivity;
import com.ralsadex.framework.log.NLog;

public class HomeAdLoadActivity extends BaseActivity implements LifecycleOwner {

    /**
     * Handler message codes: MSG_CLEAR_EYES stops the three animated views once an ad is loaded,
     * and MSG_LOAD_FAILED ends the screen.
     */
    private static final int MSG_CLEAR_EYES = 0;
    private static final int MSG_LOAD_FAILED = 1;
    private static final int MSG_RESERVED = 2;
    private InterstitialAdViewModel viewModel;
    private EyesView leftEyes, rightEyes;
    private OutRing outRing;
    /**
     * Set only inside the ad observer's posted runnable; the poll reads it to stop waiting and to
     * skip the timeout.
     */
    private boolean adLoaded;
    private HkInterstitialAd interstitialAd;
    /**
     * True after onDestroy, so a loaded ad that arrives late is stored but not shown.
     */
    private boolean destroyed;
    /**
     * getLifecycle returns this registry, so the LiveData observers below follow only the states
     * marked in this class.
     */
    private LifecycleRegistry lifecycleRegistry = new LifecycleRegistry(this);
    private Runnable adPollTask;
    /**
     * Created while the activity is built, so messages and posted runnables run one at a time on
     * that thread's looper.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CLEAR_EYES:
                    if (leftEyes != null) {
                        leftEyes.stop();
                        leftEyes = null;
                    }
                    if (rightEyes != null) {
                        rightEyes.stop();
                        rightEyes = null;
                    }
                    if (outRing != null) {
                        outRing.stop();
                        outRing = null;
                    }
                    break;
                case MSG_LOAD_FAILED:
                    showLoadFailureAndFinish();
                    break;
            }
            return false;
        }
    });
    private long startTime;
    private Observer<HkInterstitialAd> adLoadedObserver = new Observer<HkInterstitialAd>() {
        @Override
        public void onChanged(@Nullable HkInterstitialAd inad) {
            handleAd(inad);
        }

        public void handleAd(@Nullable final HkInterstitialAd inad) {
            // Posting keeps the ad hand-over on the handler's thread, in order with the poll that
            // reads adLoaded.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // A null or not-yet-loaded ad is ignored, and waiting goes on until another
                    // value arrives or the timeout hits.
                    if (inad != null && inad.isLoaded()) {
                        interstitialAd = inad;
                        adLoaded = true;
                        if (!destroyed) {
                            showInterstitialAd();
                        }
                    }
                }
            });
        }
    };
    private NativeAdLifecycleObserver nativeAdObserver;
    private Observer<String> adResultObserver = new Observer<String>() {
        @Override
        public void onChanged(@Nullable String adResult) {
            handleResult(adResult);
        }

        public void handleResult(@Nullable String adResult) {
            // Null or empty results are ignored, and the names below are matched ignoring case.
            if (!TextUtils.isEmpty(adResult)) {
                if (NLog.isDebug()) {
                    NLog.v("==InterstialAdViewModel==", "adResult=" + adResult);
                }
                if (adResult.equalsIgnoreCase("ad_start")) {
                    // 埋点 广告上报事件
                    StatsReporter.reportAdEvent(HomeAdLoadActivity.this, "camera_ad_trigger",
                            "1011006", "0000",
                            "c005", "");
                    StatsReporter.reportAdShow(HomeAdLoadActivity.this, "1006,0");
                } else if (adResult.equalsIgnoreCase("ad_success")) {
                    // Load time is counted from startTime; for example, a success 1500 ms later
                    // reports cost "0,1500".
                    long loadTime = System.currentTimeMillis() - startTime;
                    String cost = "" + 0 + "," + loadTime;
                    StatsReporter.reportAdResult(HomeAdLoadActivity.this, "camera_ad_trigger",
                            "1011006", "00031",
                            "c005", cost,
                            true, 0, loadTime);
                } else if (adResult.equalsIgnoreCase("ad_faile")) {
                    long loadTime = System.currentTimeMillis() - startTime;
                    // The failure cost adds the error code, for example "1,2300,3" for error 3
                    // after 2300 ms.
                    String cost = "" + 1 + "," + loadTime + "," + viewModel.getErrorCode();
                    StatsReporter.reportAdResult(HomeAdLoadActivity.this, "camera_ad_trigger",
                            "1011006", "00032",
                            "c005", cost,
                            false, viewModel.getErrorCode(), loadTime);
                    // Ends the screen at once instead of waiting for the ten-second timeout.
                    showLoadFailureAndFinish();
                } else if (adResult.equalsIgnoreCase("ad_show")) {
                    StatsReporter.reportAdEvent(HomeAdLoadActivity.this, "camera_ad_trigger",
                            "1011006", "0008", "c005", "");
                    StatsReporter.reportAdShow(HomeAdLoadActivity.this, "1006,1");
                } else if (adResult.equalsIgnoreCase("ad_click")) {
                    StatsReporter.reportAdEvent(HomeAdLoadActivity.this, "camera_ad_trigger",
                            "1011006", "0005",
                            "c005", "");
                } else if (adResult.equalsIgnoreCase("ad_close")) {
                    // Closing the shown ad also leaves the waiting screen.
                    finish();
                }
            }
        }
    };

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return getLifecycleRegistry();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_load);
        viewModel = ViewModelProviders.of(this).get(InterstitialAdViewModel.class);
        // LiveData delivers only to observers that are at least STARTED. This registry goes from
        // CREATED straight to RESUMED in onResume, so values set earlier arrive only after that
        // point.
        viewModel.getAdLiveData().observe(this, adLoadedObserver);
        viewModel.getAdResult().observe(this, adResultObserver);
        // The native ad observer gets its events from the same hand-driven registry and is removed
        // from it in onDestroy.
        nativeAdObserver = new NativeAdLifecycleObserver(this, getString(R.string.native_ad_unitid_home_icon), true, false);
        getLifecycleRegistry().addObserver(nativeAdObserver);
        // Set before loadAd, so both the timeout and the reported load times are measured from
        // here.
        startTime = System.currentTimeMillis();
        getLifecycleRegistry().markState(Lifecycle.State.CREATED);
        leftEyes = findViewById(R.id.v_left);
        rightEyes = findViewById(R.id.v_right);
        outRing = findViewById(R.id.v_outring);
        leftEyes.start();
        rightEyes.start();
        outRing.start();
        adPollTask = new Runnable() {
            @Override
            public void run() {
                // Runs every 100 ms. For example, at 10,050 ms with no ad the failure message is
                // sent; the task still reposts itself below, and showLoadFailureAndFinish then
                // cancels it.
                if (System.currentTimeMillis() - startTime > 10 * 1000 && !adLoaded) {
                    handler.sendEmptyMessage(MSG_LOAD_FAILED);
                }
                // Once an ad is loaded, the poll stops rescheduling and asks the handler to stop
                // the animations.
                if (adLoaded) {
                    handler.sendEmptyMessage(MSG_CLEAR_EYES);
                } else {
                    handler.postDelayed(adPollTask, 100);
                }
            }
        };
        handler.postDelayed(adPollTask, 100);
        destroyed = false;
        viewModel.loadAd();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Clears the destroyed flag, so an ad loaded after a new intent can still be shown.
        destroyed = false;
    }

    private void showLoadFailureAndFinish() {
        // Ends the poll, so the timeout does not fail the screen again every 100 ms.
        handler.removeCallbacks(adPollTask);
        Toast.makeText(this, ResourceUtil.getString(R.string.load_fail), Toast.LENGTH_SHORT).show();
        finish();
    }

    private void showInterstitialAd() {
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        getLifecycleRegistry().markState(Lifecycle.State.RESUMED);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After this point, a loaded ad is kept but no longer shown.
        destroyed = true;
        if (leftEyes != null) {
            leftEyes.stop();
            leftEyes = null;
        }
        if (rightEyes != null) {
            rightEyes.stop();
            rightEyes = null;
        }
        if (outRing != null) {
            outRing.stop();
            outRing = null;
        }
        if (interstitialAd != null) {
            // Releases the ad object taken from the view model.
            interstitialAd.destroy();
        }
        if (handler != null) {
            // Drops the pending poll, messages and posted ad runnables, so none of them runs
            // against the destroyed activity.
            handler.removeCallbacksAndMessages(null);
        }
        // Marking DESTROYED lets observers of this registry, including the native ad observer, see
        // the end before they are removed.
        getLifecycleRegistry().markState(Lifecycle.State.DESTROYED);
        if (viewModel != null) {
            viewModel.getAdLiveData().removeObserver(adLoadedObserver);
            viewModel.getAdResult().removeObserver(adResultObserver);
        }
        if (nativeAdObserver != null) {
            getLifecycleRegistry().removeObserver(nativeAdObserver);
        }
    }

    @NonNull
    public LifecycleRegistry getLifecycleRegistry() {
        return lifecycleRegistry;
    }


}

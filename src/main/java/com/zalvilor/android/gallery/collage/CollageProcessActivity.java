/*
 * Hosts the collage filter selection screen and drives a native ad for it. onCreate attaches
 * observers to an AdViewModel's result and status LiveData, registers a NativeAdLoader on a
 * hand-driven LifecycleRegistry, and adds the filter fragment once. onStart records a start time
 * and asks the view model to load. Status strings become stats reports, with load durations
 * measured from startTime. Each new ad result replaces the held native ad, destroys the previous
 * one and publishes a collage event; onDestroy removes the observers, releases the cache entry and
 * destroys the held ad.
 */
package com.zalvilor.android.gallery.collage;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LifecycleRegistry;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.zalvilor.adlib.cache.AdCacheManager;
import com.zalvilor.adlib.model.AdResult;
import com.zalvilor.android.ad.NativeAdProvider;
import com.zalvilor.android.ads.AdViewModel;
import com.zalvilor.android.ads.NativeAdLoader;
import com.zalvilor.android.adsdk.ads.HKNativeAd;
import com.zalvilor.android.hicamera.util.ResourceUtil;
import com.zalvilor.android.gallery.CollageTypeEvent;
import com.zalvilor.android.gallery.filter.FilterSelectionFragment;
import com.zalvilor.android.hicamera.R;
import com.zalvilor.android.hicamera.stats.StatsReporter;
import com.zalvilor.android.ui.base.BaseActivity;
import com.ralsadex.framework.log.NLog;
import com.ralsadex.framework.notification.NotificationCenter;

public class CollageProcessActivity extends BaseActivity implements LifecycleOwner, NativeAdProvider {
    /**
     * Intent extra keys; onNewIntent copies at most one of them into the current intent.
     */
    public static final String PHOTO_PATH = "photo_path";
    public static final String PIECE_SIZE = "piece_size";
    public static final String PIECE_PATH = "piece_path";
    public static final String BACK_TAG = "back_tag";
    public static final String TAG = CollageProcessActivity.class.getSimpleName();
    /**
     * Registry advanced by hand in onCreate and onResume. getLifecycle returns it, so the ad
     * loader and the LiveData observers registered with this owner see only the states marked
     * here.
     */
    private LifecycleRegistry lifecycleRegistry = new LifecycleRegistry(this);
    /**
     * The ad currently held; this activity destroys it when it is replaced and in onDestroy.
     */
    private HKNativeAd nativeAd;//广告
    private AdViewModel viewModel;
    private NativeAdLoader adLoader;
    /**
     * Time in milliseconds of the last load start or last load result, used to measure load
     * duration.
     */
    private long startTime;

    private Observer<AdResult> adResultObserver = new Observer<AdResult>() {

        @Override
        public void onChanged(@Nullable AdResult adResult) {
            onAdResult(adResult);
        }

        public void onAdResult(@Nullable AdResult adResult) {
            if (adResult != null && adResult.nativeAd != null) {
                // The previous reference is kept so it can be destroyed after the swap; if the
                // same object is delivered again, it is not destroyed, which would otherwise kill
                // the ad just stored.
                HKNativeAd previousAd = nativeAd;
                nativeAd = adResult.nativeAd;
                NotificationCenter.getInstance().publish(new CollageTypeEvent("type_collage"));
                if (previousAd != null && previousAd != nativeAd) {
                    previousAd.destory();
                }
                StatsReporter.reportAdEvent(CollageProcessActivity.this, "album_ad", "10110011", "0008", "c0010", "");
            }
        }
    };


    private Observer<String> adStateObserver = new Observer<String>() {

        @Override
        public void onChanged(@Nullable String state) {
            onAdState(state);
        }

        public void onAdState(@Nullable final String adResult) {
            if (!TextUtils.isEmpty(adResult)) {
                if (NLog.isDebug()) {
                    NLog.v("==HawkNativeAdViewModel==", "adResult=" + adResult);
                }
                // Status strings are matched ignoring case; "ad_init" and any unknown value report
                // nothing.
                if (adResult.equalsIgnoreCase("ad_init")) {
                    // nothing to report on init
                } else if (adResult.equalsIgnoreCase("ad_start")) {
                    StatsReporter.reportAdEvent(CollageProcessActivity.this, "album_ad", "10110011", "0001",
                            "c0010", "");

                    StatsReporter.reportAdShow(CollageProcessActivity.this, "10011,0");

                } else if (adResult.equalsIgnoreCase("ad_success")) {
                    // Duration since startTime: for example, a start at 1000 ms and success at
                    // 1800 ms gives time 800 and obj "0,800".
                    long time = System.currentTimeMillis() - startTime;
                    String obj = "0," + time;
                    StatsReporter.reportAdResult(CollageProcessActivity.this, "album_ad", "10110011", "00031",
                            "c0010",
                            obj, true, 0, time);
                    // Reset so that the next result is timed from this one rather than from the
                    // original start.
                    startTime = System.currentTimeMillis();
                    StatsReporter.reportAdShow(CollageProcessActivity.this, "10011,1");
                } else if (adResult.equalsIgnoreCase("ad_faile")) {
                    long time = System.currentTimeMillis() - startTime;
                    // The failure payload adds the view model's error code, e.g. "1,800,3" for 800
                    // ms and code 3.
                    String obj = "1," + time + "," + viewModel.getErrorCode();
                    StatsReporter.reportAdResult(CollageProcessActivity.this, "album_ad", "10110011", "00032",
                            "c0010",
                            obj, false, viewModel.getErrorCode(), time);
                    startTime = System.currentTimeMillis();
                } else if (adResult.equalsIgnoreCase("ad_click")) {
                    StatsReporter.reportAdEvent(CollageProcessActivity.this, "album_ad", "10110011", "0005",
                            "c0010", "");
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.collage_page);

        // ViewModelProviders scopes the view model to this activity, so the same instance is
        // returned across configuration changes.
        viewModel = ViewModelProviders.of(this).get(AdViewModel.class);
        viewModel.getAdResult().observe(this, adResultObserver);
        viewModel.getAdStatus().observe(this, adStateObserver);
        adLoader = new NativeAdLoader(this, ResourceUtil.getString(R.string.native_ad_unitid_gallery_select), true);
        getLifecycleRegistry().addObserver(adLoader);
        // Marking CREATED dispatches ON_CREATE to the loader; the LiveData observers stay inactive
        // until the registry reaches STARTED, which happens only when onResume marks RESUMED.
        getLifecycleRegistry().markState(Lifecycle.State.CREATED);

        // The tag check prevents adding a second fragment when the fragment manager has restored
        // the first one after recreation.
        if (getSupportFragmentManager().findFragmentByTag("FilterSelectionFragment") == null) {
            FilterSelectionFragment fragment = FilterSelectionFragment.newInstance();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.collage_page_container, fragment, "FilterSelectionFragment");
            // commitAllowingStateLoss avoids an exception if state was already saved, at the cost
            // that the add may not be kept in the saved state.
            transaction.commitAllowingStateLoss();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only the first extra present is copied, checked in the order PIECE_PATH, BACK_TAG,
        // PHOTO_PATH; the existing intent is changed in place, so later getIntent() reads see the
        // new value.
        if (getIntent() != null) {
            if (intent.hasExtra(PIECE_PATH)) {
                getIntent().putExtra(PIECE_PATH, intent.getStringExtra(PIECE_PATH));
            } else if (intent.hasExtra(BACK_TAG)) {
                getIntent().putExtra(BACK_TAG, intent.getBooleanExtra(BACK_TAG, false));
            } else if (intent.hasExtra(PHOTO_PATH)) {
                getIntent().putExtra(PHOTO_PATH, intent.getStringExtra(PHOTO_PATH));
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Clears Glide's in-memory image cache once the screen is finishing.
        com.bumptech.glide.Glide.get(this).clearMemory();
    }

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return getLifecycleRegistry();
    }

    @NonNull
    public LifecycleRegistry getLifecycleRegistry() {
        return lifecycleRegistry;
    }

    @Override
    protected void onStart() {
        super.onStart();
        startTime = System.currentTimeMillis();
        // Each onStart requests a new ad, so returning to the screen loads again; startTime is set
        // just before so that the next result is timed from this load.
        viewModel.loadAd(this);
        StatsReporter.reportAdEvent(CollageProcessActivity.this, "album_ad", "10110011", "0000", "c0010", "");
    }

    @Override
    protected void onResume() {
        super.onResume();
        getLifecycleRegistry().markState(Lifecycle.State.RESUMED);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        //移除结果自观察
        if (viewModel != null) {
            viewModel.getAdResult().removeObserver(adResultObserver);
            viewModel.getAdStatus().removeObserver(adStateObserver);
        }

        if (adLoader != null)
            getLifecycleRegistry().removeObserver(adLoader);

        // Releases the ad cache entry stored under the collage native ad unit id string.
        AdCacheManager.getInstance().release(ResourceUtil.getString(R.string.native_ad_unitid_collage));

        // Destroys the last ad still held; earlier ones were destroyed when they were replaced.
        if (nativeAd != null) {
            nativeAd.destory();
        }
    }

    @Override
    public HKNativeAd getNativeAd() {
        return nativeAd;
    }
}

/*
 * Shows the finished picture for one of four flows (photo, edit, face swap, collage), offers share
 * targets and return paths, and fills the page from two native ad sources. The intent carries an
 * ad unit id and a file path: readIntent turns the path into a shareable Uri, and configureByAdId
 * picks analytics labels, the again icon and the again label by matching the id against resource
 * strings. The activity drives its own LifecycleRegistry, so the two loaders added in onCreate and
 * every LiveData observer bound to this owner follow the states it marks by hand. Each ad view
 * model reports a result and a status string; the observers turn these into views or stats reports
 * and are detached in onDestroy. The share sheet is inflated from a ViewStub on first use only.
 */
package com.zalvilor.android.hicamera.complete;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LifecycleRegistry;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.etap.EtapNative;
import com.zalvilor.adlib.EtapAdViews;
import com.zalvilor.adlib.NativeAdViews;
import com.zalvilor.adlib.model.AdResult;
import com.zalvilor.android.ads.AdViewModel;
import com.zalvilor.android.ads.BannerAdLoader;
import com.zalvilor.android.ads.EtapNativeViewModel;
import com.zalvilor.android.ads.NativeAdLoader;
import com.zalvilor.android.adsdk.ads.HKNativeAd;
import com.zalvilor.android.cameralib.analytics.Analytics;
import com.zalvilor.android.cameralib.utils.CameraUtils;
import com.zalvilor.android.common.DrawableUtil;
import com.zalvilor.android.hicamera.MainActivity;
import com.zalvilor.android.hicamera.R;
import com.zalvilor.android.hicamera.config.FeatureSwitch;
import com.zalvilor.android.hicamera.analytics.FacebookEventLogger;
import com.zalvilor.android.hicamera.stats.StatsReporter;
import com.zalvilor.android.hicamera.util.ResourceUtil;
import com.zalvilor.android.hicamera.util.ShareUtil;
import com.zalvilor.android.hicamera.view.IconMenuLyt;
import com.zalvilor.android.ui.base.BaseActivity;
import com.ralsadex.framework.log.NLog;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Serves as the single click listener for every clickable view it binds, including those in the
 * share sheet, and dispatches on the view id in onClick.
 */
public class CompleteActivity extends BaseActivity implements LifecycleOwner, View.OnClickListener {
    /**
     * Intent extra keys written by start() and read back in readIntent.
     */
    public static final String INTENT_ADID = "intent_adid";
    public static final String INTENT_PATH = "intent_path";
    /**
     * Appended to the package name to form the FileProvider authority, e.g. package "a.b" gives
     * "a.b.fileProvider"; if no provider answers to that authority, getUriForFile throws and
     * resolveFileUri leaves fileUri null.
     */
    private static final String FILE_PROVIDER_SUFFIX = ".fileProvider";
    private static final String TAG = CompleteActivity.class.getSimpleName();
    private Context context = null;
    /**
     * Stays null when the path is empty or the provider lookup fails; share calls pass it on
     * unchecked.
     */
    private Uri fileUri = null;
    private ImageView previewImage;
    private FrameLayout adContainer;
    private FrameLayout adMobiContainer;
    private RelativeLayout lytMobiAd;
    private ImageView cameraIcon;
    private ImageView goBackIcon;
    private IconMenuLyt editMenu;
    private IconMenuLyt magicCamMenu;
    private IconMenuLyt collageMenu;
    private LinearLayout bottomLayout;
    private ImageView adCloseImage;
    private ImageView mobiAdImage;
    /**
     * Taken from CameraUtils.cachedBitmap in onCreate; a null value turns off the preview tap, the
     * share button and the large preview in the share sheet.
     */
    private Bitmap previewBitmap = null;
    private ImageView sharePicImage;
    private ImageView bigPreviewImage;
    private ImageView closeImage;
    private LinearLayout instagramLayout;
    private LinearLayout facebookLayout;
    private LinearLayout whatsappLayout;
    private LinearLayout moreLayout;

    private ImageView againImage;
    private TextView againText;
    private ImageView againDoneImage;
    private TextView againDoneText;
    private LinearLayout againDoneLayout;

    private RelativeLayout shareLayout;
    /**
     * Decides which page variant configureByAdId sets up; it is also handed to NativeAdLoader.
     */
    private String adId;

    private NativeAdLoader nativeAdLoader;
    private AdViewModel adViewModel;
    private BannerAdLoader bannerAdLoader;
    private EtapNativeViewModel etapViewModel;

    /**
     * The ad currently on screen. It is kept so it can be destroyed when replaced or in onDestroy,
     * and while it is null a failed load schedules a retry.
     */
    private HKNativeAd hkNativeAd;
    /**
     * All fields from here to shareStatPage are filled by configureByAdId and keep their defaults
     * (0 or "") when adId is empty; with a non-empty id that matches none of the flows, the
     * photo-flow icon and label are used but the stats labels stay "".
     */
    private int againIconRes;
    private String adEventName = "";
    private String adEventCode = "";
    private String adPosition = "";
    private String adShowCode = "";
    private String adClickPage = "";
    private String shareStatPage = "";
    /**
     * Start times for the two ad requests, used to report load latency in the status observers;
     * each is reset after every success or failure report.
     */
    private long startTime;
    private long etapStartTime;
    private String filePath;
    /**
     * Registry returned by getLifecycle, so LiveData observers registered with this activity as
     * owner are gated by the states marked here rather than by the framework lifecycle.
     */
    private LifecycleRegistry lifecycleRegistry = new LifecycleRegistry(this);
    /**
     * Created during construction, so it posts to the thread the activity is built on; used only
     * for the load retry and cleared in onDestroy.
     */
    private Handler handler = new Handler();
    private String againLabel = "";
    private String pageName = "";
    private ObjectAnimator animator;

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        // Because LiveData.observe(this, ...) reads this registry, observers only receive values
        // once it has been marked at least STARTED, which first happens in onResume.
        return lifecycleRegistry();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before anything else so that readIntent, the loaders and the observers can use it.
        context = this;
        super.onCreate(savedInstanceState);
        // Must run before the loaders are built, since NativeAdLoader takes adId and the
        // observers' stats labels come from configureByAdId.
        readIntent();

        // The view model comes from ViewModelProviders, so it outlives configuration changes; the
        // two observers added to it stay inactive until the registry reaches STARTED.
        adViewModel = ViewModelProviders.of(this).get(AdViewModel.class);
        adViewModel.getAdResult().observe(this,adResultObserver);
        adViewModel.getAdStatus().observe(this,adStatusObserver);
        nativeAdLoader=new NativeAdLoader(this,adId, FeatureSwitch.isPreViewShowAd());
        // The loader follows only the states this activity marks on its own registry: CREATED,
        // RESUMED and DESTROYED.
        lifecycleRegistry().addObserver(nativeAdLoader);

        etapViewModel= ViewModelProviders.of(this).get(EtapNativeViewModel.class);
        etapViewModel.getEtapNative().observe(this,etapNativeObserver);
        etapViewModel.getAdStatus().observe(this,etapStatusObserver);

        bannerAdLoader = new BannerAdLoader(this,"ETAP_AD_UNIT_ID",true);
        lifecycleRegistry().addObserver(bannerAdLoader);

        // Marked after both loaders are added, so each observer is taken to CREATED in a single
        // step.
        lifecycleRegistry().markState(Lifecycle.State.CREATED);

        previewBitmap = CameraUtils.cachedBitmap;
        // The bitmap arrives through a static field; a null or recycled bitmap leaves the preview
        // empty.
        if (previewBitmap != null && !previewBitmap.isRecycled()) {
            // Sizes the view before the bitmap is set, so the first layout already uses the
            // bitmap's aspect ratio.
            scalePreview();
            previewImage.setImageBitmap(previewBitmap);
        }
        // Values come from configureByAdId; when adId was empty againIconRes is 0, and
        // setBackgroundResource(0) removes the background.
        againImage.setBackgroundResource(againIconRes);
        againText.setText(againLabel);
        startFacebookAnimation();
    }

    @Override
    protected void setupLayout() {
        super.setupLayout();
        setContentView(R.layout.activity_complete);
    }


    /**
     * init the view
     */
    @Override
    protected void bindViews() {
        super.bindViews();
        previewImage = (ImageView) findViewById(R.id.iv_preview);
        adContainer = (FrameLayout) findViewById(R.id.ad_container);
        adMobiContainer = (FrameLayout) findViewById(R.id.ad_mobi_container);
        lytMobiAd = (RelativeLayout) findViewById(R.id.lyt_mobi_ad);
        cameraIcon = (ImageView) findViewById(R.id.iv_camera);
        goBackIcon = (ImageView) findViewById(R.id.iv_goBack);
        editMenu = (IconMenuLyt) findViewById(R.id.menu_edit);
        magicCamMenu = (IconMenuLyt) findViewById(R.id.menu_magiccam);
        collageMenu = (IconMenuLyt) findViewById(R.id.menu_collage);
        adCloseImage = (ImageView) findViewById(R.id.iv_ad_close);
        mobiAdImage = (ImageView) findViewById(R.id.iv_mobiad);
        againImage = (ImageView) findViewById(R.id.iv_doagain);
        againText = (TextView) findViewById(R.id.tv_doagain);

        // If no selector can be built, the image set in the layout remains.
        StateListDrawable selector = DrawableUtil.createSelector(this, R.drawable.home_appwall_ad, R.drawable.home_appwall_ad_pressed);
        if (selector != null) {
            mobiAdImage.setImageDrawable(selector);
        }

        bottomLayout = (LinearLayout) findViewById(R.id.ll_buttom);

        sharePicImage = (ImageView) findViewById(R.id.iv_pic_share);
        // Every listener set here leads to onClick, which tells the views apart by id.
        sharePicImage.setOnClickListener(this);
        bottomLayout.setOnClickListener(this);
        mobiAdImage.setOnClickListener(this);
        adCloseImage.setOnClickListener(this);
        editMenu.setOnClickListener(this);
        magicCamMenu.setOnClickListener(this);
        collageMenu.setOnClickListener(this);
        cameraIcon.setOnClickListener(this);
        goBackIcon.setOnClickListener(this);
        previewImage.setOnClickListener(this);
    }

    /**
     * read data and ad
     */
    private void readIntent() {
        Intent intent = getIntent();
        // When the intent or an extra is missing, adId and filePath stay null, which
        // resolveFileUri and configureByAdId both treat as empty.
        if (intent != null) {
            adId = intent.getStringExtra(INTENT_ADID);
            filePath = intent.getStringExtra(INTENT_PATH);
        }
        // Order matters: the path has to be read before the Uri is built, and adId before the page
        // is configured.
        resolveFileUri();
        configureByAdId();
    }

    /**
     * the facebook animator
     */
    private void startFacebookAnimation() {
        // Shown only on the photo-result page and only while the feature switch is on; otherwise
        // the view keeps its layout visibility and no animator is created.
        if (!FeatureSwitch.isFacebookPostEnabled() || !isCameraResult()) {
            return;
        }
        LinearLayout faceSend = (LinearLayout) findViewById(R.id.ll_facebook);
        faceSend.setVisibility(View.VISIBLE);
        faceSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Takes the same path as the share-sheet button, then logs an extra event for this
                // entry point.
                shareTo("com.facebook.katana");
                FacebookEventLogger.logEvent("st_gif_preview_post");
            }
        });
        View targetView = findViewById(R.id.tv_win_ipad);
        // Moves the label between +3 and -3 px. With REVERSE and INFINITE, each 500 ms leg travels
        // 6 px and the next leg comes back, until onDestroy cancels it.
        animator = ObjectAnimator.ofFloat(targetView, "translationY", 3.0F, -3.0F);
        animator.addListener(new Animator.AnimatorListener() {
            public void onAnimationStart(Animator animator) {
            }

            public void onAnimationEnd(Animator animator) {
            }

            public void onAnimationCancel(Animator animator) {
            }

            public void onAnimationRepeat(Animator animator) {
            }
        });
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setDuration(500);
        animator.start();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The preview tap opens the share sheet only when a bitmap exists; without one the tap
            // does nothing.
            case R.id.iv_preview:
                if (previewBitmap != null) {
                    Map<String, String> props = new HashMap<String, String>();
                    props.put("page", pageName);
                    Analytics.getInstance().logEvent(this, "st_savepage_pre_click", props);
                    showShareDetail();
                }
                break;
            case R.id.iv_goBack:
                finish();
                // Called after finish so that the leaving slide mirrors the entering slide set in
                // start().
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                break;
            case R.id.iv_mobiad:
                // Logs under adClickPage, which is "" if configureByAdId matched no flow, then
                // opens the overlay that holds the second ad source's view.
                Analytics.getInstance().logSimpleEvent(this, adClickPage);
                lytMobiAd.setVisibility(View.VISIBLE);
                break;
            case R.id.iv_pic_share:
            case R.id.ll_buttom:
                // The two ids share one case and are split again here: the share icon opens the
                // sheet, and the bottom bar closes the page.
                if (view.getId() == R.id.iv_pic_share) {
                    if (previewBitmap != null) {
                        Map<String, String> props = new HashMap<String, String>();
                        props.put("page", pageName);
                        Analytics.getInstance().logEvent(this, "st_savepage_share", props);
                        showShareDetail();
                    }
                } else {
                    // finish only schedules teardown, so the analytics event below is still
                    // logged.
                    finish();
                    Map<String, String> props = new HashMap<String, String>();
                    props.put("page", pageName);
                    Analytics.getInstance().logEvent(this, "st_savepage_continue", props);
                }
                break;
            case R.id.menu_edit:
                // Each menu entry reopens MainActivity with an action string and closes this page;
                // no slide animation is applied on these paths.
                MainActivity.start(this, "action_gallery");
                finish();
                break;
            case R.id.menu_magiccam:
                MainActivity.start(this, "action_swapface");
                finish();
                break;
            case R.id.menu_collage:
                MainActivity.start(this, "action_collage");
                finish();
                break;
            case R.id.iv_camera:
                MainActivity.start(this, "action_maskcamera");
                finish();
                break;
            case R.id.iv_ad_close:
                lytMobiAd.setVisibility(View.GONE);
                break;
            case R.id.v_complete_preview:
            case R.id.iv_close:
            case R.id.lyt_bigpic_preview:
                // Any of these ids simply hides the share sheet; it stays inflated for reuse.
                shareLayout.setVisibility(View.GONE);
                break;
            case R.id.lyt_more:
                // Passes null as the target package, unlike shareTo, and logs share_type "more";
                // fileUri may be null here as well.
                ShareUtil.shareImage(this, null, "", "", fileUri);
                Map<String, String> params = new HashMap<String, String>();
                params.put("share_type", "more");
                params.put("page", pageName);
                Analytics.getInstance().logEvent(this, "st_savepage_detail_share", params);
                break;
            case R.id.lyt_instagram:
                shareTo("com.instagram.android");
                break;
            case R.id.lyt_whatsapp:
                shareTo("com.whatsapp");
                break;
            case R.id.lyt_facebook:
                shareTo("com.facebook.katana");
                break;
            case R.id.lyt_again_done:
                // As with the bottom bar, the page is closed first and the event logged
                // afterwards, under the share sheet's own event name.
                finish();
                Map<String, String> againParams = new HashMap<String, String>();
                againParams.put("page", pageName);
                Analytics.getInstance().logEvent(this, "st_savepage_detail_continue", againParams);
                break;
        }
    }

    /**
     * share the file
     */
    private void shareTo(String channel) {
        // The channel is a package name. An empty channel or an app that is not installed shows a
        // toast and logs nothing; otherwise the package name itself is logged as share_type.
        if (!TextUtils.isEmpty(channel) && ShareUtil.isPackageInstalled(context, channel)) {
            ShareUtil.shareImage(this, channel, "", "", fileUri);
            Map<String, String> params = new HashMap<String, String>();
            params.put("share_type", channel);
            params.put("page", pageName);
            Analytics.getInstance().logEvent(this, "st_savepage_detail_share", params);
        } else {
            Toast.makeText(context, getString(R.string.share_not_install), Toast.LENGTH_SHORT).show();
        }
    }

    private void resolveFileUri() {
        // An empty or null path leaves fileUri null.
        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            if (file != null) {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                    try {
                        fileUri = FileProvider.getUriForFile(context, context.getPackageName() + FILE_PROVIDER_SUFFIX, file);
                    } catch (Exception e) {
                        if (NLog.isDebug()) {
                            NLog.printStackTrace(e);
                        }
                    }
                } else {
                    // Below API 24 the plain file Uri is used directly.
                    fileUri = Uri.fromFile(file);
                }
            }
        }
    }

    /**
     * hide the mobi ad layer and load both ads
     */
    @Override
    protected void onStart() {
        super.onStart();
        // Closes the ad overlay when the page comes back into view.
        if (lytMobiAd.getVisibility() == View.VISIBLE) {
            lytMobiAd.setVisibility(View.GONE);
        }
        // Reset right before each request so the reported latency covers only that request.
        startTime = System.currentTimeMillis();
        // Runs on every start, so returning to the page asks both sources for a new ad.
        adViewModel.loadAd(this);

        etapStartTime=System.currentTimeMillis();
        etapViewModel.loadAd(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The only point where the registry goes beyond CREATED; it is not moved back on pause or
        // stop, so observers stay active until onDestroy.
        lifecycleRegistry().markState(Lifecycle.State.RESUMED);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * pull ad callback
     */
    private Observer<AdResult> adResultObserver = new Observer<AdResult>() {
        @Override
        public void onChanged(@Nullable AdResult adResult) {
            // A null result, or a result without an ad, changes nothing.
            if (adResult != null && adResult.nativeAd != null) {
                // The new ad is stored and shown before the old one is destroyed, and only a
                // different instance is destroyed, so a repeat delivery of the same ad keeps it
                // alive.
                HKNativeAd previousAd = hkNativeAd;
                hkNativeAd = adResult.nativeAd;
                showBannerAd(adResult.nativeAd);
                if (previousAd != null && previousAd != hkNativeAd) {
                    previousAd.destory();
                }
            }
        }
    };

    /**
     * ad event callback
     */
    private Observer<String> adStatusObserver = new Observer<String>() {
        @Override
        public void onChanged(@Nullable String status) {
            // Empty statuses are ignored; the rest are compared case-insensitively against the
            // exact strings the view model emits, and unknown strings are dropped.
            if (!TextUtils.isEmpty(status)) {
                if (NLog.isDebug()) {
                    NLog.v("==HawkNativeAdViewModel==", "adResult=" + status);
                }
                if (status.equalsIgnoreCase("ad_init")) {
                    // Each status maps to a fixed code string that is passed to StatsReporter as
                    // it stands, together with the labels set by configureByAdId.
                    StatsReporter.reportAdEvent(context, adEventName, adEventCode, "0000", adPosition, "");
                } else if (status.equalsIgnoreCase("ad_start")) {
                    StatsReporter.reportAdEvent(context, adEventName, adEventCode, "0001", adPosition, "");
                    StatsReporter.reportAdShow(context, adShowCode + ",0");
                } else if (status.equalsIgnoreCase("ad_success")) {
                    // Latency since the last reset: a start at t=1000 ms and success at t=3500 ms
                    // gives adData "0,2500". The clock is then reset so that a later report
                    // measures from this point.
                    long intervalTime = System.currentTimeMillis() - startTime;
                    String adData = "0," + intervalTime;
                    StatsReporter.reportAdResult(context, adEventName, adEventCode, "00031", adPosition, adData, true, 0, intervalTime);
                    startTime = System.currentTimeMillis();
                    StatsReporter.reportAdShow(context, adShowCode + ",1");
                } else if (status.equalsIgnoreCase("ad_faile")) {
                    long intervalTime = System.currentTimeMillis() - startTime;
                    // Same latency as on success, followed by the view model's error code, e.g.
                    // "1,2500,<code>".
                    String adData = "1," + intervalTime + "," + adViewModel.getErrorCode();
                    StatsReporter.reportAdResult(context, adEventName, adEventCode, "00032", adPosition, adData, false, adViewModel.getErrorCode(), intervalTime);
                    startTime = System.currentTimeMillis();
                    // Retries only while no ad has been shown; once one is on screen, failures are
                    // just reported.
                    if(hkNativeAd==null){
                        scheduleEtapRetry();
                    }
                } else if (status.equalsIgnoreCase("ad_click")) {
                    StatsReporter.reportAdEvent(context, adEventName, adEventCode, "0005", adPosition, "");
                }
            }

        }
    };

    /**
     * etap ad pull callback
     */
    private Observer<EtapNative> etapNativeObserver=new Observer<EtapNative>() {
        @Override
        public void onChanged(@Nullable EtapNative etapNative) {
            // Each delivered ad replaces the container's previous view and shows the button that
            // opens the overlay; if no view can be built, the old content and button state are
            // left as they were.
            if(etapNative!=null){
                View view = EtapAdViews.createView(CompleteActivity.this,etapNative);
                if(view!=null){
                    if (adMobiContainer != null) {
                        adMobiContainer.removeAllViews();
                    }
                    adMobiContainer.addView(view);
                    mobiAdImage.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    /**
     * etap ad event callback
     */
    private Observer<String> etapStatusObserver = new Observer<String>() {
        @Override
        public void onChanged(@Nullable String status) {
            if (!TextUtils.isEmpty(status)) {
                if (NLog.isDebug()) {
                    NLog.v("==EtapNativeViewModel==", "adResult=" + status);
                }
                if (status.equalsIgnoreCase("ad_init")) {
                    // This source uses fixed labels for every page variant, unlike the first
                    // source, whose labels depend on adId.
                    StatsReporter.reportAdEvent(context, "camera_ad_end_bat", "10110010", "0000", "c009", "");
                } else if (status.equalsIgnoreCase("ad_start")) {
                    StatsReporter.reportAdEvent(context, "camera_ad_end_bat", "10110010", "0001", "c009", "");
                    StatsReporter.reportAdShow(context, "10010,0");
                } else if (status.equalsIgnoreCase("ad_success")) {
                    // Measured from etapStartTime, which onStart sets, so the two sources'
                    // latencies are timed separately.
                    long intervalTime = System.currentTimeMillis() - etapStartTime;
                    String adData = "0," + intervalTime;
                    StatsReporter.reportAdResult(context, "camera_ad_end_bat", "10110010", "00031", "c009", adData, true, 0, intervalTime);
                    etapStartTime = System.currentTimeMillis();
                    StatsReporter.reportAdShow(context, "10010,1");
                } else if (status.equalsIgnoreCase("ad_faile")) {
                    long intervalTime = System.currentTimeMillis() - etapStartTime;
                    String adData = "1," + intervalTime + "," + etapViewModel.getErrorCode();
                    StatsReporter.reportAdResult(context, "camera_ad_end_bat", "10110010", "00032", "c009", adData, false, etapViewModel.getErrorCode(), intervalTime);
                    etapStartTime = System.currentTimeMillis();
                } else if (status.equalsIgnoreCase("ad_click")) {
                    StatsReporter.reportAdEvent(context, "camera_ad_end_bat", "10110010", "0005", "c009", "");
                }
            }

        }
    };

    /**
     * show the view banner ad
     */
    private void showBannerAd(HKNativeAd hkAd) {
        // Any exception while building or adding the ad view is swallowed and logged in debug
        // builds only.
        try {
            if (adContainer != null) {
                adContainer.removeAllViews();
            }
            if (hkAd != null) {
                // The container is made visible even if no view can be built; the shown event is
                // reported only when a view is actually added.
                adContainer.setVisibility(View.VISIBLE);
                View adView = NativeAdViews.createView(context.getApplicationContext(), hkAd);
                if (adView != null) {
                    adContainer.addView(adView);
                    StatsReporter.reportAdEvent(context, adEventName, adEventCode, "0008", adPosition, "");
                }
                // When an ad arrives, the share sheet is hidden.
                shareLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            if (NLog.isDebug()) {
                NLog.printStackTrace(e);
            }
        }
    }

    /**
     * config views by adid
     */
    private void configureByAdId() {
        // An empty adId leaves every label at its default and logs no page view.
        if (!TextUtils.isEmpty(adId)) {
            // Photo-flow icon and label are set first as defaults, and the edit, face-swap and
            // collage branches overwrite them.
            againIconRes = R.drawable.icon_again_camera;
            againLabel = ResourceUtil.getString(R.string.complete_again_takephoto);
            // The photo result is checked first; each check compares adId case-insensitively with
            // a resource string, so the first match decides the variant.
            if (isCameraResult()) {
                Analytics.getInstance().logSimpleEvent(this, "st_preview_photo_pv");
                adEventName = "camera_ad_take_photo";
                adEventCode = "1011003";
                adPosition = "c003";
                adShowCode = "1003";
                adClickPage = "st_preview_photo_ad";
                shareStatPage = "st_preview_photo_share_new";
                pageName = "take_photo";
            } else if (ResourceUtil.getString(R.string.native_ad_unitid_edit).equalsIgnoreCase(adId)) {
                Analytics.getInstance().logSimpleEvent(this, "st_preview_edit_pv");
                adEventName = "camera_ad_edit";
                adEventCode = "1011007";
                adPosition = "c006";
                adShowCode = "1007";
                adClickPage = "st_preview_edit_ad";
                shareStatPage = "st_preview_edit_share_new";
                againIconRes = R.drawable.icon_again_edit;
                againLabel = ResourceUtil.getString(R.string.complete_again_editphoto);
                pageName = "edit";
            } else if (ResourceUtil.getString(R.string.native_ad_unitid_swapface).equalsIgnoreCase(adId)) {
                Analytics.getInstance().logSimpleEvent(this, "st_preview_faceswap_pv");
                adEventName = "camera_ad_faceswap";
                adEventCode = "1011009";
                adPosition = "c008";
                adShowCode = "1009";
                adClickPage = "st_preview_faceswap_ad";
                shareStatPage = "st_preview_faceswap_share_new";
                againIconRes = R.drawable.icon_again_transface;
                againLabel = ResourceUtil.getString(R.string.complete_again_transface);
                pageName = "face_swap";
            } else if (ResourceUtil.getString(R.string.native_ad_unitid_collage).equalsIgnoreCase(adId)) {
                Analytics.getInstance().logSimpleEvent(this, "st_preview_collage_pv");
                adEventName = "camera_ad_collage";
                adEventCode = "1011008";
                adPosition = "c007";
                adShowCode = "1008";
                adClickPage = "st_preview_collage_ad";
                shareStatPage = "st_preview_collage_share_new";
                againIconRes = R.drawable.icon_again_puzzle;
                againLabel = ResourceUtil.getString(R.string.complete_again_puzzle);
                pageName = "collage";
            }

            // Logged for any non-empty adId, with page "" when no branch matched.
            Map<String, String> params = new HashMap<String, String>();
            params.put("page", pageName);
            Analytics.getInstance().logEvent(this, "st_savepage_pv", params);
        }
    }


    private boolean isCameraResult() {
        // A null adId gives false, since equalsIgnoreCase returns false for a null argument.
        return ResourceUtil.getString(R.string.native_ad_unitid_camera_result).equalsIgnoreCase(adId);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Taking the registry to DESTROYED sends the loaders their final event and detaches any
        // remaining owner-bound observers.
        lifecycleRegistry().markState(Lifecycle.State.DESTROYED);
        // The observers are also removed explicitly, so no callback reaches this activity after
        // teardown.
        if (adViewModel != null) {
            adViewModel.getAdResult().removeObserver(adResultObserver);
            adViewModel.getAdStatus().removeObserver(adStatusObserver);
        }

        if (nativeAdLoader != null) {
            lifecycleRegistry().removeObserver(nativeAdLoader);
        }

        if (etapViewModel != null) {
            etapViewModel.getEtapNative().removeObserver(etapNativeObserver);
            etapViewModel.getAdStatus().removeObserver(etapStatusObserver);
        }

        if (bannerAdLoader != null) {
            lifecycleRegistry().removeObserver(bannerAdLoader);
        }
        // A null token removes every pending runnable, so a scheduled retry cannot fire after
        // destroy.
        handler.removeCallbacksAndMessages(null);
        // The last shown ad is destroyed here; ads that were replaced earlier were already
        // destroyed in the result observer.
        if (hkNativeAd != null) {
            hkNativeAd.destory();
            hkNativeAd = null;
        }

        if (adContainer != null) {
            adContainer.removeAllViews();
        }

        if (animator != null) {
            // The infinite animator is cancelled so it stops holding the target view.
            animator.cancel();
            animator.removeAllListeners();
            animator = null;
        }
    }

    @NonNull
    public LifecycleRegistry lifecycleRegistry() {
        return lifecycleRegistry;
    }

    private void scheduleEtapRetry(){
        // Waits 3000 ms and then checks again, because an ad may have arrived in the meantime. A
        // new failure while no ad is shown schedules the next attempt, so retries repeat every 3 s
        // until an ad appears or the page is destroyed.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(hkNativeAd==null){
                    startTime=System.currentTimeMillis();
                    adViewModel.loadAd(CompleteActivity.this);
                }
            }
        },3000);
    }

    /**
     * show the share detail
     */
    private void showShareDetail() {
        // A ViewStub can be inflated only once and leaves the hierarchy afterwards, so the null
        // check makes every later call reuse the inflated layout.
        if (shareLayout == null) {
            inflateShareView();
        }
        shareLayout.setVisibility(View.VISIBLE);
        Map<String, String> params = new HashMap<String, String>();
        params.put("page", pageName);
        Analytics.getInstance().logEvent(this, "st_savepage_detail_pv", params);
    }

    /**
     * the share detail view
     */
    private void inflateShareView() {
        ViewStub shareStub = (ViewStub) findViewById(R.id.vstub_share);
        shareLayout = (RelativeLayout) shareStub.inflate();
        bigPreviewImage = (ImageView) shareLayout.findViewById(R.id.iv_bigpic_preview);

        // Looked up on the activity rather than on shareLayout; this works because the inflated
        // layout is now part of the activity's view tree.
        closeImage = (ImageView) findViewById(R.id.iv_close);
        closeImage.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        instagramLayout = (LinearLayout) shareLayout.findViewById(R.id.lyt_instagram);
        facebookLayout = (LinearLayout) shareLayout.findViewById(R.id.lyt_facebook);
        whatsappLayout = (LinearLayout) shareLayout.findViewById(R.id.lyt_whatsapp);
        moreLayout = (LinearLayout) shareLayout.findViewById(R.id.lyt_more);

        instagramLayout.setOnClickListener(this);
        facebookLayout.setOnClickListener(this);
        whatsappLayout.setOnClickListener(this);
        moreLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);

        // second page finish
        againDoneImage = (ImageView) shareLayout.findViewById(R.id.iv_again_done);
        againDoneText = (TextView) shareLayout.findViewById(R.id.tv_again_done);
        // Uses the same icon and label as the main page, chosen in configureByAdId.
        againDoneImage.setBackgroundResource(againIconRes);
        againDoneText.setText(againLabel);

        if (previewBitmap != null) {
            int preHeight = previewBitmap.getHeight();
            int preWidth = previewBitmap.getWidth();
            RelativeLayout.LayoutParams preParams = (RelativeLayout.LayoutParams) bigPreviewImage.getLayoutParams();
            // Fixed height of 280 dp, with the width following the bitmap's aspect ratio: a
            // 1080x1920 bitmap at density 3 gives a height of 840 px and a width of 1080*840/1920
            // = 472 px.
            preParams.height = ResourceUtil.dpToPx(280.0F);
            preParams.width = (int) ((float) preWidth * (float) preParams.height / (float) preHeight);
            bigPreviewImage.setLayoutParams(preParams);
            bigPreviewImage.setImageBitmap(previewBitmap);
        }
        againDoneLayout = (LinearLayout) shareLayout.findViewById(R.id.lyt_again_done);
        againDoneLayout.setOnClickListener(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // Back first closes an open share sheet and only otherwise leaves the page with the slide
        // animation; the key counts as handled in both cases, and other keys go to the default
        // handling.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            if (shareLayout != null && shareLayout.getVisibility() == View.VISIBLE) {
                shareLayout.setVisibility(View.GONE);
            } else {
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }
            handled = true;
        }
        return handled ? handled : super.onKeyDown(keyCode, event);
    }

    /**
     * scale the preview dynamic
     */
    private void scalePreview() {
        // Needs a non-null previewBitmap and a FrameLayout parent. The height is 30% of the screen
        // height minus 6 dp and the width keeps the aspect ratio: a 2000 px tall screen at density
        // 3 gives 600-18 = 582 px, and a 1080x1920 bitmap then gets 1080*582/1920 = 327 px after
        // truncation.
        int preHeight = previewBitmap.getHeight();
        int preWidth = previewBitmap.getWidth();
        Point screenSize = CameraUtils.getScreenSize(this);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) previewImage.getLayoutParams();
        layoutParams.height = (int) (0.3 * (float) screenSize.y) - ResourceUtil.dpToPx(6.0F);
        layoutParams.width = (int) ((float) preWidth * (float) layoutParams.height / (float) preHeight);
        previewImage.setLayoutParams(layoutParams);
    }

    /**
     * Launches the page with both extras and slides it in from the right; the exit paths use the
     * opposite slide.
     */
    public static void start(Activity from, String adId, String path){
        Intent intent = new Intent(from, CompleteActivity.class);
        intent.putExtra(CompleteActivity.INTENT_ADID, adId);
        intent.putExtra(CompleteActivity.INTENT_PATH, path);
        from.startActivity(intent);
        from.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

}

/*
 * Serves as the launch screen. It starts crash reporting, creates the launcher shortcut once,
 * splits first launches from returning ones and shows the splash image. It also preloads an
 * interstitial ad when the remote config supplies an id. Returning users see no buttons and are
 * forwarded after SPLASH_DELAY_MS, while first-time users must tap a start button, which clears
 * the stored "is_firstin" flag. goToNextScreen opens CameraActivity if
 * HiApplication.nativeLibsLoaded is set and LoadActivity otherwise, then finishes. onResume
 * refreshes home content, and with a network connection the cached splash image, at most once per
 * day as gated by DailyResetChecker.
 */
package com.zalvilor.android.hicamera.splash;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.zalvilor.android.device.DailyResetChecker;
import com.zalvilor.android.app.HiApplication;
import com.zalvilor.android.cameralib.analytics.Analytics;
import com.zalvilor.android.cameralib.utils.CameraUtils;
import com.zalvilor.android.cameralib.utils.PrefsUtils;
import com.zalvilor.android.hicamera.R;
import com.zalvilor.android.hicamera.camera.CameraActivity;
import com.zalvilor.android.hicamera.content.HomeContentManager;
import com.zalvilor.android.hicamera.loading.LoadActivity;
import com.zalvilor.android.hicamera.util.FileUtils;
import com.zalvilor.android.hicamera.util.ShortcutUtil;
import com.zalvilor.android.ui.base.BaseActivity;
import com.elviro.USdk;
import com.ralsadex.faext.PrivacyPolicyActivity;
import com.elviro.config.AConfig;

import io.fabric.sdk.android.Fabric;
import loader.adver.UAdid;

public class SplashActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Delay in milliseconds before a returning user is forwarded; 2000 gives a two-second splash.
     */
    private static final int SPLASH_DELAY_MS = 2000;
    private ValueAnimator pulseAnimator;
    private ImageView splashImage;
    private Button startButton;
    private Button startTitleButton;
    private TextView termsText;

    private boolean isFirstLaunch;
    /**
     * Created while the activity is constructed on the main thread, so the delayed forward runs
     * there; onDestroy clears it.
     */
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Fabric.with(this, new Crashlytics());

        // Creates the launcher shortcut on the first run only; the flag kept through ShortcutUtil
        // stops it from being made again.
        showPrivacyIfNeeded();

        // Must come before showSplashImage, which reads isFirstLaunch, and after the views are
        // bound, since it hides or animates them.
        initLaunchState();

        showSplashImage();

        initAnalytics();
        Analytics.getInstance().trackEvent(this, "fls_pv");

        AConfig aConfig = AConfig.Companion.getInstance(getApplicationContext());
        String homeInterstitialId = aConfig.config().homePageID;
        // A null or empty home-page id skips the ad preload.
        if (!TextUtils.isEmpty(homeInterstitialId)) {
            USdk.Companion.getIns(getApplicationContext())
                            .loadInterstitialAd(this, new UAdid(homeInterstitialId));
        }

    }

    @Override
    protected void setupLayout() {
        super.setupLayout();
        setContentView(R.layout.activity_splash);

    }

    @Override
    protected void bindViews() {
        super.bindViews();

        splashImage = (ImageView) findViewById(R.id.splashImageview);
        startButton = (Button) findViewById(R.id.btn_start);
        startTitleButton = (Button) findViewById(R.id.btn_start_title);
        termsText = (TextView) findViewById(R.id.about_terms_text);


        termsText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
        termsText.getPaint().setAntiAlias(true);

        termsText.setOnClickListener(this);
        startButton.setOnClickListener(this);
        startTitleButton.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Home content syncs on the first resume of each day, while the splash image is fetched
        // only if a network connection is present then.
        if(DailyResetChecker.isFirstRunToday()){
            HomeContentManager.syncHomeContent();
            if (CameraUtils.isNetworkConnected(this)) {
                SplashImageUpdater.refreshSplashImage();
            }
        }
    }

    private void showSplashImage() {
        Bitmap splashBitmap = FileUtils.loadBitmap(this, "splash_img");
        // The downloaded image is shown only to returning users; a first launch, or a missing or
        // unreadable saved file, falls back to the bundled drawable.
        if (splashBitmap != null && !isFirstLaunch) {
            splashImage.setImageBitmap(splashBitmap);
        } else {
            splashImage.setImageResource(R.drawable.loading);
        }
    }

    private void initLaunchState() {
        // An absent key defaults to true, so a fresh install counts as a first launch; only a tap
        // on a start button writes false.
        isFirstLaunch = PrefsUtils.getBoolean(SplashActivity.this, "is_firstin", true);
        if (!isFirstLaunch) {
            startButton.setVisibility(View.GONE);
            startTitleButton.setVisibility(View.GONE);
            termsText.setVisibility(View.GONE);
            // Runs goToNextScreen after SPLASH_DELAY_MS unless onDestroy removes it first.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    goToNextScreen();
                }
            }, SPLASH_DELAY_MS);
            Analytics.getInstance().trackEvent(activity, "fls_pv_old");
        } else {
            startPulseAnimation();
            splashImage.setImageResource(R.drawable.loading);
            Analytics.getInstance().trackEvent(activity, "fls_pv_new");
        }
    }

    private void startPulseAnimation() {
        // No target object is given; the update listener applies each value from 1 to 1.1 to the
        // start button by hand.
        pulseAnimator = ObjectAnimator.ofFloat(1f, 1.1f);
        pulseAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float animValue = (Float) animation.getAnimatedValue();
                startButton.setScaleX(animValue);
                // Y scales by the square of the value; at the peak, X is 1.1 and Y is 1.21, so the
                // button swells more vertically.
                startButton.setScaleY(animValue*animValue);
            }
        });
        // Repeats back and forth forever, 1000 ms each way, until onClick or onDestroy cancels it.
        pulseAnimator.setRepeatCount(ValueAnimator.INFINITE);
        pulseAnimator.setRepeatMode(ValueAnimator.REVERSE);
        pulseAnimator.setInterpolator(new LinearInterpolator());
        pulseAnimator.setDuration(1000);
        pulseAnimator.start();
    }

    private void initAnalytics() {
        ShortcutUtil.reportCpuAbi(this);
    }

    private void showPrivacyIfNeeded() {
        if (!ShortcutUtil.isShortcutCreated()) {
            ShortcutUtil.createShortcut(this);
            ShortcutUtil.setShortcutCreated(true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_start:
            case R.id.btn_start_title:
                if (pulseAnimator != null) {
                    pulseAnimator.cancel();
                }
                Analytics.getInstance().trackEvent(SplashActivity.this, "fls_click");
                // Written before navigating, so the next launch takes the returning-user path.
                PrefsUtils.putBoolean(SplashActivity.this, "is_firstin", false);
                goToNextScreen();
                break;
            case R.id.about_terms_text:
                startActivity(new Intent(this, PrivacyPolicyActivity.class));
                break;
            default:
                break;
        }
    }

    private void goToNextScreen() {
        Intent intent;
        if (HiApplication.nativeLibsLoaded) {
            intent = new Intent(this, CameraActivity.class);
        } else {
            intent = new Intent(this, LoadActivity.class);
            intent.putExtra("intent_type", 2);
        }
        // Carries the value read at start-up, so a first-time user who has just tapped start
        // arrives with true.
        intent.putExtra("is_first_start", isFirstLaunch);
        startActivity(intent);
        // Finishing removes the splash from the back stack, so back from the next screen does not
        // return here.
        finish();
        Analytics.getInstance().trackEvent(this, "fls_pv_end");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A null token removes every pending callback, including the delayed forward, so a
        // destroyed splash never opens the next screen.
        handler.removeCallbacksAndMessages(null);
        if (pulseAnimator != null) {
            pulseAnimator.cancel();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
        // Returning users cannot leave during the timed splash because back is swallowed;
        // first-time users get the event logged and the default back handling.
        if (KeyEvent.KEYCODE_BACK == keyCode && !isFirstLaunch) {
            return true;
        }
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            Analytics.getInstance().trackEvent(this, "fls_back");
        }
        return super.onKeyDown(keyCode, event);
    }

}

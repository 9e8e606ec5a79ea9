/*
 * Runs a portrait camera screen on a GL preview owned by CameraController. Around the preview it
 * hosts four panels: filters, beauty levels, collage templates and stickers. The filter, beauty
 * and template panels replace one another through animatePanel, which also resizes the bottom
 * action bar. A shot starts in takePicture, from the shutter button, a tap or a volume key, and
 * may wait first for the torch or a countdown. MSG_REPORT on the handler then calls captureFrame,
 * whose callback draws the stickers onto the frame and posts MSG_CAPTURE_FINISHED. A single shot
 * is saved and animated at once. Collage frames pile up in collageBitmaps until row × col exist; a
 * background thread then composes them under saveLock, and MSG_RESET restores the default
 * template.
 */
package com.zalvilor.android.hicamera.camera;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.SoundPool;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvilor.android.app.HiApplication;
import com.zalvilor.android.cameralib.CameraController;
import com.zalvilor.android.cameralib.CollageTemplate;
import com.zalvilor.android.cameralib.FilterAdapter;
import com.zalvilor.android.cameralib.FilterRecyclerView;
import com.zalvilor.android.cameralib.FilterSelection;
import com.zalvilor.android.cameralib.FilterType;
import com.zalvilor.android.cameralib.GridTypeAdapter;
import com.zalvilor.android.cameralib.ImageUtils;
import com.zalvilor.android.cameralib.OrientationManager;
import com.zalvilor.android.cameralib.TextSwitchAnimator;
import com.zalvilor.android.cameralib.ViewFadeAnimator;
import com.zalvilor.android.cameralib.analytics.Analytics;
import com.zalvilor.android.cameralib.utils.CameraUtils;
import com.zalvilor.android.hicamera.util.ResourceUtil;
import com.zalvilor.android.cameralib.utils.PrefsUtils;
import com.zalvilor.android.hicamera.MainActivity;
import com.zalvilor.android.hicamera.R;
import com.zalvilor.android.hicamera.analytics.FacebookEventLogger;
import com.zalvilor.android.hicamera.bean.FilterBean;
import com.zalvilor.android.hicamera.bean.StickerBean;
import com.zalvilor.android.hicamera.db.camera.FilterDao;
import com.zalvilor.android.hicamera.gallery.GalleryActivity;
import com.zalvilor.android.hicamera.util.AssetUtil;
import com.zalvilor.android.hicamera.view.CameraAdjustBar;
import com.zalvilor.android.hicamera.view.CameraTopMenuBar;
import com.zalvilor.android.hicamera.view.CircleProgressBar;
import com.zalvilor.android.hicamera.view.RectView;
import com.zalvilor.android.hicamera.view.StickerLayout;
import com.zalvilor.android.hicamera.view.VerticalSeekBar;
import com.zalvilor.android.hicamera.view.snap.SnapBitmapView;
import com.zalvilor.android.hicamera.view.snap.StickerCallback;
import com.zalvilor.android.hicamera.view.snap.StickerItem;
import com.zalvilor.android.ui.base.BaseActivity;
import com.ralsadex.framework.log.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.cl;

/**
 * Camera Activity
 */
public class CameraActivity extends BaseActivity implements
        View.OnClickListener, CameraUtils.ViewListenerSetter {
    private static String TAG = "CameraActivity";

    /**
     * Message codes switched on by the handler below. CAPTURE_FINISHED follows each captured
     * frame, RESET follows composition of a finished collage, and REPORT triggers the real frame
     * capture plus its analytics; CAPTURE_STARTED is accepted and ignored.
     */
    private static final int MSG_CAPTURE_FINISHED = 0;
    private static final int MSG_CAPTURE_STARTED = 1;
    private static final int MSG_RESET = 2;
    private static final int MSG_REPORT = 3;
    private static final int MSG_EXTRA = 5;

    /**
     * Request codes passed to checkAndRequestPermissions and switched on in onPermissionsChecked.
     * The request from onResume uses the literal 1, ACTION_PREVIEW follows a saved photo, and
     * REQUEST_PREVIEW is the result code handed to startActivityForResult for PreviewActivity.
     */
    private static final int ACTION_NONE = 0;
    private static final int ACTION_SWITCH_CAMERA = 3;
    private static final int ACTION_GALLERY = 2;
    private static final int REQUEST_PREVIEW = 4;
    private static final int ACTION_PREVIEW = 11;

    /**
     * Created in initCameraState; showGuide uses it to fade out the white guide background.
     */
    private AdjustBarAnimator buttonFadeAnimator;

    /**
     * Created in bindPreviewViews. It must exist before bindTopMenu (camera count check) and
     * bindFilterPanel (GPU image for the filter list) run, which setupViews guarantees by its call
     * order.
     */
    private CameraController cameraController;
    /**
     * Countdown ring. Its animation time is the adjust bar's continuous interval in milliseconds,
     * and when the animation finishes startCollageTimer's callback sends MSG_REPORT.
     */
    private CircleProgressBar progressBar = null;
    /**
     * Shows short-lived text in filterNameView: the exposure offset, countdown seconds, the
     * "original" label and filter names.
     */
    private TextSwitchAnimator textAnimator = new TextSwitchAnimator();
    /**
     * Holds the latest captured frame with its stickers drawn in, or the composed collage. Both
     * the capture callback and the collage thread write it. showCaptured treats null as a failed
     * save.
     */
    private Bitmap lastBitmap = null;
    /**
     * Set by the adjust bar's touch toggle. When true, a tap on the preview with no panel open
     * takes a picture instead of focusing.
     */
    private boolean touchCaptureEnabled = false;
    /**
     * Reloaded from the "volume_key_to_take_picture" preference (default true) after the resume
     * permission check. While true, volume keys shoot, and both their down and up events are
     * consumed so the system volume is left alone.
     */
    private boolean volumeKeyCapture = false;
    /**
     * Mirrors the last setControlsEnabled call. It gates volume-key capture and template
     * selection, and captureFrame sets it back to true when starting a capture throws.
     */
    private boolean shutterEnabled = true;
    private boolean specialFilterUsed = false;
    /**
     * Number of frames the current template needs, row × col; set when a template is picked and
     * reset to 1 by MSG_RESET.
     */
    private int targetShotCount = 1;

    // top menu
    private CameraTopMenuBar topMenuBar;

    // sticker
    private ImageView emojiIcon;

    /**
     * Counts finished frames. Each MSG_CAPTURE_FINISHED increments it. takePicture zeroes it
     * outside collage mode, and template selection and MSG_RESET also set it to 0.
     * startCollageTimer uses it as the grid cell to highlight.
     */
    private int shotCount = 0;
    /**
     * Frames gathered while collageMode is on. The collage is complete when its size equals
     * targetShotCount. recycleCollage recycles and empties it. It is created in bindTemplateViews,
     * and the rest of the class assumes it is non-null.
     */
    private List<Bitmap> collageBitmaps = null;

    // action bottom bar
    private ImageView animatorView;
    /**
     * Its height moves between defaultActionBarHeight and bottomActionHeight through animatePanel,
     * which writes every animated value back into actionBarHeight.
     */
    private LinearLayout actionBar;
    private View galleryButton;
    private View stickerButton;
    private View filterButton;
    private View takePictureButton;
    private ImageView galleryIcon;
    private ImageView gotoFirstButton;
    private ImageView gotoLastButton;

    private ImageView beautyIcon;
    private ImageView filterIcon;

    private ImageView mosaicIcon;
    private ImageView newFilterBadge;

    private SnapBitmapView snapBitmapView;

    // exposure seekbar
    private VerticalSeekBar exposureSeekBar;
    private CameraAdjustBar adjustBar;
    private ImageView adjustMenuIcon;
    private ImageView showMenuIcon;

    // filter intensity seekbar
    private TextView moveNumberText;
    private SeekBar intensitySeekBar;
    private FilterRecyclerView filterRecyclerView;
    private View filterContainer;
    private FrameLayout originalFrame;
    private View filterThumbBg;
    private ImageView selectedIcon;
    private ImageView originalView;
    /**
     * One of three strings set just before takePicture is called. MSG_REPORT switches on it to
     * pick the analytics event name, so it must be non-null by then: a switch on a null String
     * throws.
     */
    private String captureSource;
    /**
     * Current filter name and its intensity. Releasing the intensity slider stores it through
     * FilterDao, so picking the same filter again (tap or swipe) restores that progress instead of
     * the default 50.
     */
    private FilterBean filterBean;

    // indicate that we are performing an action which cannot be interrupted.
    private boolean controlsEnabled = true;

    // beauty
    private LinearLayout beautyLayout;
    private TextView beautyOne;
    private TextView beautyTwo;
    private TextView beautyThree;
    private TextView beautyFour;
    private TextView beautyFive;
    /**
     * Highlighted beauty level label. selectBeautyLevel returns early when the same label is
     * chosen again, so repeated taps neither re-apply the level nor log analytics.
     */
    private TextView selectedBeautyText = null;

    // filter
    private LinearLayout filterLayout;

    private View topSpace;
    /**
     * Maps raw sensor degrees to 0, 90, 180 or 270 for the camera controller; disabled in
     * onDestroy.
     */
    private OrientationEventListener orientationListener;

    //guide animation
    private RelativeLayout collectionLayout;
    private ImageView showFilterIcon;
    private ImageView showHandIcon;
    private ImageView collectHand;
    private ImageView collectStat;
    private ImageView collectBlank;
    private TextView showInfoText;
    private TextView collectInfoText;
    private AnimatorSet hintAnimator;
    private AnimatorSet collectAnimator;
    private AnimationSet previewAnimation;
    /**
     * Static and public. It is reloaded from the "isFirstFilter" preference each time the filter
     * panel opens; the guide runs only while that preference is still true.
     */
    public static boolean firstFilterGuide = true;
    /**
     * Attached to glSurfaceView in bindPreviewViews with the system touch slop as swipe threshold.
     * Horizontal swipes step through filters, a vertical swipe clears the filter, a tap closes
     * panels or shoots or focuses, and a pinch zooms.
     */
    TouchGestureDetector touchGestureDetector = new TouchGestureDetector(this, new GestureCallback() {
        @Override
        public void onSwipeLeft() {
            // A left swipe asks for the next filter (+1) and a right swipe for the previous one
            // (-1); scrollFilter resolves the offset through filterRecyclerView.getFilterItem.
            scrollFilter(1);
        }

        @Override
        public void onSwipeRight() {
            scrollFilter(-1);
        }

        @Override
        public void onSwipeVertical() {
            // Returns to the unfiltered state, the same as tapping the "original" thumbnail: its
            // selection mark reappears and the intensity slider goes away because there is no
            // filter to weaken.
            selectedIcon.setVisibility(View.VISIBLE);
            filterThumbBg.setVisibility(View.VISIBLE);
            filterRecyclerView.setNoFilter(CameraActivity.this);
            intensitySeekBar.setVisibility(View.GONE);
            Analytics.getInstance().onEvent(CameraActivity.this, "beau_fil_cancelslide");
        }

        @Override
        public void onTap(float x, float y) {
            // controlsEnabled stays false while an animatePanel set runs, so taps during a panel
            // slide are dropped.
            if (!controlsEnabled) {
                return;
            }

            // Every open panel is closed first, and any closure consumes the tap. Example: filter
            // panel open with touch capture on — the tap only hides the panel, and a second tap is
            // needed to shoot.
            boolean shouldCapture = true;
            if (stickerLayout.getVisibility() == View.VISIBLE) {
                stickerLayout.setVisibility(View.GONE);
                shouldCapture = false;
            }
            if (adjustBar.getVisibility() == View.VISIBLE) {
                adjustBar.setVisibility(View.GONE);
                adjustMenuIcon.setImageResource(R.drawable.icon_camera_adjust);
                showMenuIcon.setVisibility(View.GONE);
                shouldCapture = false;
            }
            if (beautyLayout.getVisibility() == View.VISIBLE) {
                animatePanel(true, CameraUtils.createHideAnimator(beautyLayout));
                beautyIcon.setImageResource(R.drawable.icon_beauty_pressed);
                shouldCapture = false;
            }
            if (filterLayout.getVisibility() == View.VISIBLE) {
                animatePanel(true, CameraUtils.createHideAnimator(filterLayout));
                filterIcon.setImageResource(R.drawable.icon_filter_btn_changed);
                shouldCapture = false;
            }
            if (templateLayout.getVisibility() == View.VISIBLE) {
                animatePanel(true, CameraUtils.createHideAnimator(templateLayout));
                mosaicIcon.setImageResource(R.drawable.icon_template_selected);
                shouldCapture = false;
            }
            // With nothing to close, the tap either shoots (touch capture on) or focuses at the
            // touched point.
            if (touchCaptureEnabled && shouldCapture) {
                captureSource = "btn_takephoto";
                takePicture();
            } else if (shouldCapture) {
                focusAt(x, y);
            }
        }

        @Override
        public void onPinch(boolean zoomIn) {
            // Zooms the raw camera held by the controller one step in or out.
            ZoomHelper.zoom(CameraActivity.this, zoomIn, cameraController.camera);
        }
    });

    /**
     * The drag start fades in filterNameView, which exposureListener fills with the exposure text.
     * The drag end fades it out again and logs the final bar value.
     */
    VerticalSeekBar.VerticalSeekListener verticalSeekListener = new VerticalSeekBar.VerticalSeekListener() {

        @Override
        public void onDragStart(VerticalSeekBar seekBar) {
            textAnimator.fadeIn(filterNameView);
            HashMap<String, String> param = new HashMap<String, String>();
            param.put("position", "3");
            Bundle b = new Bundle();
            b.putString("position", "3");
            Analytics.getInstance().onEventWithParams(CameraActivity.this, "btn_adjust", param);

        }

        @Override
        public void onDragEnd(VerticalSeekBar seekBar) {
            textAnimator.fadeOut(filterNameView);
            HashMap<String, String> param = new HashMap<String, String>();
            param.put("bright_type", String.valueOf(seekBar.getProgress()));
            Analytics.getInstance().onEventWithParams(CameraActivity.this, "beau_bar_bright_adjust", param);

        }
    };


    CameraAdjustBar.AdjustBarListener adjustBarListener = new CameraAdjustBar.AdjustBarListener() {

        @Override
        public void onIntervalChanged(HashMap<String, String> param) {
            // The interval is in milliseconds. 0 hides the ring; 3000 and 5000 show it and log
            // their own event. Any other value leaves the ring's visibility as it was, but the
            // animation time below is still updated.
            switch (adjustBar.getContinuousInterval()) {
                case 0:
                    progressBar.setVisibility(View.GONE);
                    Analytics.getInstance().onEvent(CameraActivity.this, "beau_bar_time_close");
                    break;
                case 3 * 1000:
                    progressBar.setVisibility(View.VISIBLE);
                    Analytics.getInstance().onEvent(CameraActivity.this, "beau_bar_time_three");
                    break;
                case 5 * 1000:
                    progressBar.setVisibility(View.VISIBLE);
                    Analytics.getInstance().onEvent(CameraActivity.this, "beau_bar_time_five");
                    break;
            }
            progressBar.setAnimationTime(adjustBar.getContinuousInterval());
            Analytics.getInstance().onEventWithParams(CameraActivity.this, "btn_photosize", param);
        }

        @Override
        public void onRangeClick() {
            // The range view's selected state is the only record of whether the exposure bar is
            // showing, so the two are flipped together.
            if (adjustBar.getRangeView().isSelected()) {
                adjustBar.getRangeView().setSelected(false);
                exposureSeekBar.setVisibility(View.GONE);
                Analytics.getInstance().onEvent(CameraActivity.this, "beau_bar_bright_close");
            } else {
                adjustBar.getRangeView().setSelected(true);
                exposureSeekBar.setVisibility(View.VISIBLE);
                Analytics.getInstance().onEvent(CameraActivity.this, "beau_bar_bright");
            }
        }

        @Override
        public void onVignetteClick() {
            // The flag alone does nothing until rebuildFilters runs, so each toggle sets the flag
            // and then rebuilds the filter chain.
            if (adjustBar.getVignetteView().isSelected()) {
                adjustBar.getVignetteView().setSelected(false);
                filterRecyclerView.vignetteEnabled = false;
                filterRecyclerView.rebuildFilters();
                Analytics.getInstance().onEvent(CameraActivity.this, "beau_bar_dark_close");
            } else {
                adjustBar.getVignetteView().setSelected(true);
                filterRecyclerView.vignetteEnabled = true;
                filterRecyclerView.rebuildFilters();
                Analytics.getInstance().onEvent(CameraActivity.this, "beau_bar_dark");
            }
        }

        @Override
        public void onTouchChanged(boolean enabled) {
            touchCaptureEnabled = enabled;
            if (enabled) {
                Analytics.getInstance().onEvent(CameraActivity.this, "beau_bar_touch");
            } else {
                Analytics.getInstance().onEvent(CameraActivity.this, "beau_bar_touch_close");
            }
        }

        @Override
        public void onRatioChanged(float ratio) {
            // updateRatio is shared with template selection; both move the preview between the
            // square and 4:3 layouts.
            updateRatio(ratio);
        }

        @Override
        public void onFlashModeChanged(int flashRes) {
            // 0 means flash off and 1 flash on; other values only skip analytics. The actual flash
            // use at capture time is read later through adjustBar.isFlashOn in takePicture.
            switch (flashRes) {

                case 0:
                    //flash off
                    Analytics.getInstance().onEvent(CameraActivity.this, "beau_bar_flash_close");
                    break;
                case 1:
                    Analytics.getInstance().onEvent(CameraActivity.this, "beau_bar_flash");
                    //flash on
                    break;
                default:
                    break;

            }
        }
    };

    CameraTopMenuBar.TopMenuListener topMenuListener = new CameraTopMenuBar.TopMenuListener() {

        @Override
        public void onAdjustClick() {
            // The adjust icon's drawable is the visible record of whether the adjust bar is open;
            // showMenuIcon is shown and hidden with the bar.
            if (adjustBar.getVisibility() == View.VISIBLE) {
                adjustBar.setVisibility(View.GONE);
                showMenuIcon.setVisibility(View.GONE);
                adjustMenuIcon.setImageResource(R.drawable.icon_camera_adjust);
            } else {
                adjustBar.setVisibility(View.VISIBLE);
                showMenuIcon.setVisibility(View.VISIBLE);
                Analytics.getInstance().onEvent(CameraActivity.this, "beau_bar");
                FacebookEventLogger.logEvent("beau_bar");
                adjustMenuIcon.setImageResource(R.drawable.icon_camera_adjust_show);
            }
        }

        @Override
        public void onSwitchCameraClick() {
            // The flash control is refreshed after the switch so it matches the new camera. The
            // event is logged only when the camera now in use is the back one.
            cameraController.switchCamera();
            adjustBar.refreshFlashState();
            if (cameraController.isBackCamera()) {
                Analytics.getInstance().onEvent(CameraActivity.this, "beau_transpose");
                FacebookEventLogger.logEvent("beau_transpose");
            }

        }

        @Override
        public void onCameraLaunched() {
            finish();
        }

        // Same exit as the back key with no panel open: start MainActivity, then finish this
        // screen.
        @Override
        public void onHomeRequested() {
            FacebookEventLogger.logEvent("beau_back");
            Intent intent = new Intent(CameraActivity.this, MainActivity.class);
            startActivity(intent);
            finish();
        }
    };

    /**
     * Exposure progress with 50 as the neutral start. The label shows the signed distance from 50:
     * progress 62 gives "+12", 38 gives "-12", and 50 gives a plain space and 0.
     */
    SeekBar.OnSeekBarChangeListener exposureListener = new SeekBar.OnSeekBarChangeListener() {
        // Reassigned on every progress change before use; it is kept in a field only out of
        // convenience.
        String symbol;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            filterRecyclerView.setExposure(progress);
            symbol = " ";
            if (progress > 50) {
                symbol = " +";
            } else if (progress < 50) {
                symbol = " -";
            }
            textAnimator.setText(filterNameView, getResources().getString(R.string.exposure) + symbol + Math.abs(progress - 50));
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            //not used
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            //not used
        }
    };

    SeekBar.OnSeekBarChangeListener intensityListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Intensity is applied as progress/100, so 75 becomes 0.75. It is not applied for
            // NUM101 and NUM102 filter types, yet the number label below still follows the thumb.
            if (filterRecyclerView != null &&
                    FilterType.NUM101 != filterRecyclerView.getCurrentFilterType() && FilterType.NUM102 != filterRecyclerView.getCurrentFilterType()) {
                filterRecyclerView.setIntensity(progress / 100.0f);
            }
            int step = seekBar.getProgress();
            moveNumberText.setVisibility(View.VISIBLE);
            moveNumberText.setText(step + "");

            // The label follows the thumb: drawable width × progress / max, plus 23dp. This is
            // computed in int before being widened, so fractions are dropped. Example: width
            // 600px, progress 50, max 100 gives 300px plus 23dp.
            float seekWidth = seekBar.getProgressDrawable().getBounds().width() * seekBar.getProgress() / seekBar.getMax();
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) moveNumberText.getLayoutParams();
            params.leftMargin = ((int) seekWidth + CameraUtils.dpToPx(CameraActivity.this, 23));
            moveNumberText.setLayoutParams(params);

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            moveNumberText.setVisibility(View.VISIBLE);
            moveNumberText.setText(seekBar.getProgress() + "");
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Releasing the thumb hides the label, logs the value and persists it under
            // filterBean.type, which onFilterSelected and scrollFilter read back next time.
            moveNumberText.setVisibility(View.INVISIBLE);
            HashMap<String, String> param = new HashMap<String, String>();
            param.put("beau_filt_adjust_type", String.valueOf(seekBar.getProgress()));
            Analytics.getInstance().onEventWithParams(CameraActivity.this, "beau_filt_adjust", param);
            filterBean.progress = seekBar.getProgress();
            FilterDao.insert(CameraActivity.this, filterBean);
        }
    };

    FilterAdapter.SelectionListener selectionListener = new FilterAdapter.SelectionListener() {
        @Override
        public void onFilterSelected(FilterType filter, int position) {
            // The first filter tap ever ("isFirstTouch" still true) shows the favourite guide.
            // That guide disables the controls until its animation ends and clears the preference.
            if (PrefsUtils.getBoolean(HiApplication.getAppContext(), "isFirstTouch", true)) {
                showFilterCollectGuide();
            }
            selectedIcon.setVisibility(View.INVISIBLE);
            filterThumbBg.setVisibility(View.INVISIBLE);
            intensitySeekBar.setVisibility(View.VISIBLE);
            // Restores the stored intensity for this filter, or 50 when none is stored.
            // setProgress notifies intensityListener when the value actually changes, which pushes
            // the new intensity into the filter.
            FilterBean bean = FilterDao.queryAllProgressInfo(CameraActivity.this, filter.toString());
            if (bean != null) {
                intensitySeekBar.setProgress(bean.progress);
            } else {
                intensitySeekBar.setProgress(50);
            }
            HashMap<String, String> param = new HashMap<>();
            param.put("beau_filt_type", filter.toString());
            Analytics.getInstance().onEventWithParams(CameraActivity.this, "beau_filt_choose", param);
            filterBean.type = filter.toString();
            moveNumberText.setVisibility(View.INVISIBLE);

        }

        @Override
        public void onFavoriteChanged(FilterType filterType) {
            HashMap<String, String> param = new HashMap<String, String>();
            param.put("filterType", filterType.toString());
            Bundle b = new Bundle();
            b.putString("filterType", filterType.toString());
            Analytics.getInstance().onEventWithParams(CameraActivity.this, "btn_filter_item_favriote", param);
            Analytics.getInstance().onEvent(CameraActivity.this, "beau_fil_favorite");
        }

        @Override
        public void onFavoriteRemoved(FilterType filterType) {
            // Removing a favourite shows the affected filter's name briefly over the preview.
            textAnimator.showFilterName(filterNameView, filterType);
        }

        @Override
        public void onSelectionCleared() {
            Analytics.getInstance().onEvent(CameraActivity.this, "beau_fil_notfavorite");
        }
    };

    /**
     * All UI-side capture steps run here. The collage composition thread and the capture callback
     * reach the UI only by sending messages to this handler. handleMessage returns false after
     * each case.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            int what = msg.what;
            switch (what) {
                case MSG_CAPTURE_FINISHED:
                    try {
                        // Incremented for every finished frame, including single shots, where
                        // takePicture zeroes it again before the next one.
                        shotCount++;
                        // The collage is complete once the collected frames equal the target, e.g.
                        // 4 for a 2×2 grid. collageMode is cleared first so the auto-advance check
                        // below is skipped. The controls stay off until MSG_RESET, and composition
                        // runs off the UI thread.
                        if (collageMode && collageBitmaps.size() == targetShotCount) {
                            collageMode = false;
                            setControlsEnabled(false);
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // saveLock serializes composition. It is passed the current
                                    // filters, every frame, the sticker id recorded per shot, the
                                    // grid size and the new file name. The frames are recycled
                                    // right after, and MSG_RESET hands the result back to the UI
                                    // thread.
                                    synchronized (saveLock) {
                                        savedFileName = CameraUtils.getTimeStamp() + ".jpg";
                                        lastBitmap = ImageUtils.composeGridFilter(CameraActivity.this,
                                                filterRecyclerView.getFilters(), collageBitmaps, collageIndexes,
                                                currentTemplate.row, currentTemplate.col, savedFileName);
                                        recycleCollage();
                                        handler.sendEmptyMessage(MSG_RESET);
                                    }
                                }
                            }).start();
                        } else if (!collageMode) {// 非mosaic模式
                            // A single shot is shown and saved at once. A collage still missing
                            // frames matches neither branch and just waits for more shots.
                            showCaptured();
                        }
                        progressBar.setProgress(0);
                        // When the flash is on, takePicture switched the camera to torch mode;
                        // here the torch is turned off again after the shot. setParameters applies
                        // the change after the autofocus request.
                        if (adjustBar.isFlashOn()) {
                            Camera.Parameters parameters = cameraController.camera.getParameters();
                            String mFlashMode = parameters.getFlashMode();
                            if (mFlashMode != null && mFlashMode.equals(Camera.Parameters.FLASH_MODE_TORCH)) {
                                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                                cameraController.camera.autoFocus(new Camera.AutoFocusCallback() {
                                    @Override
                                    public void onAutoFocus(boolean success, Camera camera) {
                                        DebugLog.debug(TAG, "autoFocus : %b", success);
                                    }
                                });
                                cameraController.camera.setParameters(parameters);
                            }

                        }
                        // Auto-advance for a collage still being filled and not paused by onPause:
                        // pick a new random emoji, re-enable input and start the next countdown.
                        // For a 2×2 grid, shotCount 1, 2 and 3 each restart the timer; the fourth
                        // shot took the composition branch instead.
                        if (collageMode && !collagePaused) {
                            if (shotCount < targetShotCount) {
                                randomEmoji();
                                setControlsEnabled(true);
                                startCollageTimer();
                            }
                        }
                    } catch (Exception e) {
                        // Any failure in this step is swallowed and logged only in debug builds,
                        // so the screen stays in whatever state it reached.
                        if (DebugLog.isDebug()) {
                            DebugLog.logException(e);
                        }
                    }
                    break;
                // Runs after a collage is composed. It restores the default 3:4 single-cell
                // template, clears the counters, template highlight and sticker ids, hides the
                // grid indicator, then shows the composed lastBitmap and re-enables input.
                case MSG_RESET:
                    initDefaultTemplate();
                    shotCount = 0;
                    targetShotCount = 1;
                    templateAdapter.resetSelection();
                    collageIndexes.clear();
                    if (rectView.getVisibility() == View.VISIBLE) {
                        rectView.setVisibility(View.GONE);
                    }
                    showCaptured();
                    setControlsEnabled(true);
                    progressBar.setProgress(0);
                    break;
                case MSG_CAPTURE_STARTED:
                    // nothing
                    break;
                // The countdown's end (or an immediate shot) lands here. captureFrame starts the
                // capture first, then one event is logged to both analytics services with the
                // filter, collage type, ratio, interval and beauty step.
                case MSG_REPORT:
                    captureFrame();
                    HashMap<String, String> params = new HashMap<String, String>();
                    Bundle bundle = new Bundle();
                    params.put("filterType", filterRecyclerView.getCurrentFilterType().toString());
                    params.put("mosaicPosition", "0");
                    params.put("college_type", collageType);
                    params.put("screen_type", CameraUtils.defaultRatio);
                    params.put("time_type", String.valueOf(adjustBar.getContinuousInterval()));
                    params.put("filter_type", filterBean.type);
                    params.put("beautyfilter_type", String.valueOf(beautyFilterStep));
                    bundle.putString("filterType", filterRecyclerView.getCurrentFilterType().toString());
                    bundle.putString("mosaicPosition", "0");
                    bundle.putString("college_type", collageType);
                    bundle.putString("screen_type", CameraUtils.defaultRatio);
                    bundle.putString("time_type", String.valueOf(adjustBar.getContinuousInterval()));
                    bundle.putString("filter_type", filterBean.type);
                    bundle.putString("beautyfilter_type", String.valueOf(beautyFilterStep));
                    // The shutter button's source "camera_btn_takephoto" is reported as
                    // "beau_takephoto". The tap and volume sources are reported under their own
                    // names, and any other value keeps the default.
                    String reportAction = "btn_takephoto";
                    String captureSource = CameraActivity.this.captureSource;
                    switch(captureSource) {
                        case "btn_takephoto":
                            reportAction = "btn_takephoto";
                            break;
                        case "camera_volume_takephoto":
                            reportAction = "camera_volume_takephoto";
                            break;
                        case "camera_btn_takephoto":
                            reportAction = "beau_takephoto";
                            break;
                    }

                    logTakePhotoEvents();
                    Analytics.getInstance().onEventWithParams(CameraActivity.this, reportAction, params);
                    FacebookEventLogger.logEventWithBundle(reportAction, bundle);
                    break;
            }
            return false;

        }

    });

    /**
     * Last beauty level picked by the user, reported with each photo. The buttons set 0, 1, 2, 3
     * or 5, and it starts at 2 to match the level selected in initCameraState.
     */
    private int beautyFilterStep = 2;

    /**
     * Logs which panels were open when the photo was taken; several events fire when several
     * panels are visible.
     */
    private void logTakePhotoEvents() {
        if (templateLayout.getVisibility() == View.VISIBLE) {
            Analytics.getInstance().onEvent(this, "beau_collage_takephoto");
            FacebookEventLogger.logEvent("beau_collage_takephoto");
        }

        if (beautyLayout.getVisibility() == View.VISIBLE) {
            Analytics.getInstance().onEvent(this, "beau_level_takephoto");
            FacebookEventLogger.logEvent("beau_level_takephoto");
        }
        if (filterLayout.getVisibility() == View.VISIBLE) {
            Analytics.getInstance().onEvent(this, "beau_filter_takephoto");
            FacebookEventLogger.logEvent("beau_filter_takephoto");
        }
    }


    /**
     * Sticker picker panel. The sticker button opens it; a preview tap or the back key closes it.
     */
    private StickerLayout stickerLayout;

    private StickerLayout.MaterialClickListener materialClickListener = new StickerLayout.MaterialClickListener() {

        @Override
        public void onMaterialSelected(StickerBean stickerBean) {
            // The chosen material is decoded from assets and placed at a random spot on the
            // sticker overlay.
            addSticker(AssetUtil.decodeAssetBitmap(CameraActivity.this, stickerBean.parentFile, stickerBean.fileName));
            Analytics.getInstance().onEvent(CameraActivity.this, "beau_stic_choose");
        }

    };
    /**
     * Each item is one of the 12 templates from initTemplates; the clicked index also becomes
     * collageType.
     */
    private RecyclerView templateRecycler;
    private GridTypeAdapter templateAdapter;
    private CollageTemplate[] templates = null;
    /**
     * The active grid. initDefaultTemplate sets it to a fresh 3:4 single cell that is not one of
     * the array entries; template selection points it at an array entry.
     */
    private CollageTemplate currentTemplate = null;
    /**
     * True while a multi-cell template is being filled. takePicture switches it on at a shot when
     * the grid has more than one cell and frames are still missing; completing the collage
     * switches it off.
     */
    private boolean collageMode = false;
    /**
     * Set by onPause mid-collage so a finished frame does not start the next countdown; the next
     * takePicture clears it.
     */
    private boolean collagePaused = false;
    /**
     * Index of the chosen template as a string, reported with each photo.
     */
    private String collageType = "6";
    private RectView rectView = null;
    private View templateLayout;
    /**
     * Height computed by layoutPreview; closing a panel grows the bar back to it.
     */
    private int defaultActionBarHeight;
    /**
     * Reduced bar height used while a panel is open; read from a dimension resource in onCreate.
     */
    private int bottomActionHeight;
    /**
     * Current bar height, rewritten on every frame of animatePanel. Its comparison with
     * bottomActionHeight decides whether the next animation shrinks or grows the bar.
     */
    private int actionBarHeight;

    // -1 until the preview's Y offset on screen has been measured
    private float ratio = -1;
    /**
     * Focus ring added to the preview container; FocusHelper shows it and the autofocus callback
     * hides it.
     */
    private ImageView focusView;
    /**
     * Blocks a new focus request until the previous autofocus callback has fired.
     */
    private boolean focusing = false;

    /**
     * Id of the emoji currently drawn by randomEmoji. captureFrame appends it to collageIndexes
     * for each frame; it starts at 1.
     */
    private int stickerId = 1;

    /**
     * Most recent panel animation; cancelled in onDestroy.
     */
    private AnimatorSet toggleAnimator;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before any layout because animatePanel compares against it.
        bottomActionHeight = ResourceUtil.getDimensionPixelOffset(R.dimen.camera_action_bottom);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_camera);
        // Single-stream pool for the shutter click; the capture callback plays it with sound id 1.
        soundPool = new SoundPool(1, AudioManager.STREAM_SYSTEM, 5);
        soundPool.load(this, R.raw.camera_click, 10);

        // defaultRatio is a shared static that updateRatio changes and analytics reports, so each
        // launch resets it to the 4:3 default.
        CameraUtils.defaultRatio = "4/3";
        getWindow().setBackgroundDrawable(null);//去除window background
        // setupViews must run before initCameraState, which reads the views bound there.
        // animatorView is bound afterwards and used only by animateCaptured.
        setupViews();
        animatorView = (ImageView) findViewById(R.id.animatorView);
        initCameraState();
        Analytics.getInstance().onEvent(this, "beau_pv");
    }

    private void setupViews() {
        orientationListener = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int orientation) {
                // -1 is OrientationEventListener's unknown value, reported for example when the
                // device lies flat; those readings are ignored.
                if (orientation == -1) {
                    return;
                }

                int o;
                // Each reading is snapped to the nearest quarter turn: 330° and 20° give 0, 100°
                // gives 90, 200° gives 180, 300° gives 270.
                if ((orientation >= 315) || (orientation < 45)) {
                    o = 0;
                } else if ((orientation >= 45) && (orientation < 135)) {
                    o = 90;
                } else if ((orientation >= 135) && (orientation < 225)) {
                    o = 180;
                } else if ((orientation >= 225) && (orientation < 315)) {
                    o = 270;
                } else {
                    return;
                }

                // The null check covers readings that could arrive before bindPreviewViews creates
                // the controller.
                if (cameraController != null) {
                    cameraController.setDeviceOrientation(o);
                }
            }
        };

        // Without an orientation sensor the listener stays off and no rotation updates are sent.
        if (orientationListener.canDetectOrientation()) {
            orientationListener.enable();
        } else {
            orientationListener.disable();
            if (cameraController != null) {
                cameraController.setDeviceOrientation(0);
            }
        }

        // Binding order matters: bindPreviewViews creates the controller used by bindTopMenu and
        // bindFilterPanel, and bindBottomBar binds the gallery views that loadGalleryThumbnail
        // needs.
        bindPreviewViews();
        bindBottomBar();
        bindTopMenu();
        bindFilterPanel();
        bindBeautyViews();
        bindTemplateViews();
        bindFilterClick();

        loadGalleryThumbnail();
        bindGuideViews();


        // focus view
        focusView = new ImageView(this);
        // Added to the preview container last so it draws above the GL surface; it stays hidden
        // until a focus starts.
        focusView.setImageResource(R.drawable.ic_focus_normal);
        focusView.setVisibility(View.GONE);
        previewContainer.addView(focusView);
    }

    private void bindGuideViews() {
        showFilterIcon = (ImageView) findViewById(R.id.show_filter);
        showHandIcon = (ImageView) findViewById(R.id.show_hand);
        showInfoText = (TextView) findViewById(R.id.show_info);

        collectHand = (ImageView) findViewById(R.id.collect_hand);
        collectStat = (ImageView) findViewById(R.id.collect_stat);
        collectBlank = (ImageView) findViewById(R.id.collect_blank);
        collectionLayout = (RelativeLayout) findViewById(R.id.rl_collection);
        collectInfoText = (TextView) findViewById(R.id.collect_info);
    }

    private void initCameraState() {
        // Input starts disabled here. onPermissionsChecked re-enables it once the camera has been
        // reopened after the permission check.
        buttonFadeAnimator = new AdjustBarAnimator(this);

        layoutPreview();
        updateCollageVisibility();
        hideExposureBar();
        setControlsEnabled(false);
        snapBitmapView.init();
        snapBitmapView.setStickerCallBack(stickerCallback);
        // Level 2 (third label) becomes the starting beauty level 200 ms later, with isFromUser
        // false so no analytics fire.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                selectBeautyLevel(2, beautyThree, false);
            }
        }, 200);
    }

    // 显示预览View
    private RelativeLayout previewContainer;
    private GLSurfaceView glSurfaceView;
    private View surfaceMask;
    private TextView filterNameView;
    private View overlayTop;
    private View overlayBottom;
    private View overlayLine;

    private void bindPreviewViews() {
        previewContainer = (RelativeLayout) findViewById(R.id.rl_preView);
        glSurfaceView = (GLSurfaceView) findViewById(R.id.surfaceView);
        surfaceMask = findViewById(R.id.surfaceView_mask);
        showMenuIcon = (ImageView) findViewById(R.id.iv_show_menu);
        // The controller gets the app's memory level, then the GL surface it will render into.
        cameraController = new CameraController(this, HiApplication.memoryLevel);
        cameraController.setGlSurfaceView(glSurfaceView);

        ViewConfiguration vc = ViewConfiguration.get(this);
        // The system touch slop is used as swipe threshold, so small jitters on a tap are not read
        // as swipes.
        touchGestureDetector.setSwipeThreshold(vc.getScaledTouchSlop());
        glSurfaceView.setOnTouchListener(touchGestureDetector);
        adjustBar = (CameraAdjustBar) findViewById(R.id.layout_menu);
        adjustBar.setCameraLoader(cameraController);
        adjustBar.setListener(adjustBarListener);
        // The adjust bar is set up for this camera screen as type 0 with its ratio control hidden;
        // square versus 4:3 is then chosen through collage templates.
        adjustBar.refreshIntervalView();
        adjustBar.setType(0);
        adjustBar.getRatioView().setVisibility(View.GONE);

        progressBar = (CircleProgressBar) findViewById(R.id.circle_progressbar);
        // The ring duration starts equal to the stored continuous interval.
        progressBar.setAnimationTime(adjustBar.getContinuousInterval());

        filterNameView = (TextView) findViewById(R.id.tv_filterName);

        exposureSeekBar = (VerticalSeekBar) findViewById(R.id.exposure_seekBar);
        // The exposure bar starts at the neutral 50 that exposureListener measures offsets from.
        exposureSeekBar.setProgress(50);
        exposureSeekBar.setOnSeekBarChangeListener(exposureListener);
        exposureSeekBar.setVerticalListener(verticalSeekListener);

        overlayTop = findViewById(R.id.overlay_top);
        overlayLine = findViewById(R.id.overlay_top_line);
        overlayTop.setOnClickListener(this);

        overlayBottom = findViewById(R.id.overlay_bottom);
        overlayLine = findViewById(R.id.overlay_bottom_line);
        overlayBottom.setOnClickListener(this);

        snapBitmapView = (SnapBitmapView) findViewById(R.id.rl_snapBitmap);
        topSpace = findViewById(R.id.top_space);

    }

    private void bindBottomBar() {
        actionBar = (LinearLayout) findViewById(R.id.action_bar);
        // Posted so that it runs after layout, when actionBar.getHeight() has a real value; the
        // filter name is then placed just above the bar.
        actionBar.post(new Runnable() {
            @Override
            public void run() {
                layoutFilterName(0);
            }
        });
        galleryButton = findViewById(R.id.ll_gallery);
        galleryButton.setOnClickListener(this);

        galleryIcon = (ImageView) findViewById(R.id.ll_gallery_icon);

        stickerButton = findViewById(R.id.ll_sticker);
        stickerButton.setOnClickListener(this);

        filterButton = findViewById(R.id.ll_filter);

        takePictureButton = findViewById(R.id.iv_take_picture);
        takePictureButton.setOnClickListener(this);

        gotoFirstButton = (ImageView) findViewById(R.id.iv_gotoFirst);
        gotoFirstButton.setOnClickListener(this);

        gotoLastButton = (ImageView) findViewById(R.id.iv_gotoLast);
        gotoLastButton.setOnClickListener(this);

        beautyIcon = (ImageView) findViewById(R.id.iv_camera_beauty);
        filterIcon = (ImageView) findViewById(R.id.iv_camera_filter);
        mosaicIcon = (ImageView) findViewById(R.id.iv_mosaic);

        beautyIcon.setOnClickListener(this);
        newFilterBadge = (ImageView) findViewById(R.id.iv_has_new_filter);
        // The new-filter badge is shown when the stored value is empty or absent.
        String listToStr = PrefsUtils.getString(this, "hasNewFilter", "");
        if ("".equals(listToStr)) {
            newFilterBadge.setVisibility(View.VISIBLE);
        }
        stickerLayout = (StickerLayout) findViewById(R.id.lyt_sticker);
        stickerLayout.setMaterialClickListener(materialClickListener);
    }

    private void bindTopMenu() {
        topMenuBar = (CameraTopMenuBar) findViewById(R.id.lyt_menu_top);
        topMenuBar.setCameraType(2);
        topMenuBar.setClickListener(topMenuListener);
        adjustMenuIcon = (ImageView) topMenuBar.findViewById(R.id.iv_adjust_menu);
        // The switch control is disabled unless the device has both a front and a back camera.
        if (!cameraController.hasFrontAndBackCamera()) { // 没有前后摄像头
            topMenuBar.setSwitchCamereEnable(false);
        }
    }

    private void bindBeautyViews() {
        beautyLayout = (LinearLayout) findViewById(R.id.layout_beauty);

        beautyOne = (TextView) findViewById(R.id.tv_beauty_one);
        beautyTwo = (TextView) findViewById(R.id.tv_beauty_two);
        beautyThree = (TextView) findViewById(R.id.tv_beauty_three);
        beautyFour = (TextView) findViewById(R.id.tv_beauty_four);
        beautyFive = (TextView) findViewById(R.id.tv_beauty_five);

        // All five level buttons route through onClick, which maps each to its beauty step.
        findViewById(R.id.fl_beauty_five).setOnClickListener(this);
        findViewById(R.id.fl_beauty_four).setOnClickListener(this);
        findViewById(R.id.fl_beauty_three).setOnClickListener(this);
        findViewById(R.id.fl_beauty_two).setOnClickListener(this);
        findViewById(R.id.fl_beauty_one).setOnClickListener(this);
    }

    private void bindFilterPanel() {
        originalFrame = (FrameLayout) findViewById(R.id.fl_original);
        originalFrame.setOnClickListener(this);
        filterThumbBg = findViewById(R.id.filter_thumb_selected_bg);
        selectedIcon = (ImageView) findViewById(R.id.iv_selected);
        // filterBean is created before the filter list is initialised, so selection callbacks
        // always find it.
        filterBean = new FilterBean();
        // 底部滤镜面板
        filterLayout = (LinearLayout) findViewById(R.id.layout_filter);
        filterRecyclerView = (FilterRecyclerView) findViewById(R.id.rcy_filter_selector);
        originalView = (ImageView) findViewById(R.id.original);
        filterRecyclerView.init(this, cameraController.getGpuImage(), selectionListener);
        // The list starts with no filter, which is why the intensity slider starts hidden.
        filterRecyclerView.setNoFilter(this);
        filterRecyclerView.setTextShow(true);
        filterRecyclerView.setOnScrollListener(scrollListener);

        filterContainer = findViewById(R.id.rl_rcy_filter_selector);
        moveNumberText = (TextView) findViewById(R.id.moveNumber);
        intensitySeekBar = (SeekBar) findViewById(R.id.seekbar_filter_intensity);
        intensitySeekBar.setProgress(50);
        intensitySeekBar.setOnSeekBarChangeListener(intensityListener);
        intensitySeekBar.setVisibility(View.INVISIBLE);
        originalView.setOnClickListener(this);
    }

    private void bindTemplateViews() {
        initTemplates();
        initDefaultTemplate();
        templateRecycler = (RecyclerView) findViewById(R.id.rcy_template);
        // Columns = (templates + 1) / 2, so 12 templates give 6 columns and two rows: square grids
        // on one row, 3:4 on the other.
        GridLayoutManager templateManager = new GridLayoutManager(this, (templates.length + 1) / 2);
        templateRecycler.setLayoutManager(templateManager);
        templateAdapter = new GridTypeAdapter(this, templates);
        templateRecycler.setAdapter(templateAdapter);
        templateAdapter.setOnTypeClickListener(templateClickListener);
        rectView = (RectView) findViewById(R.id.rect_view);
        templateLayout = findViewById(R.id.layout_template);
        emojiIcon = (ImageView) findViewById(R.id.iv_emoji);
        emojiIcon.setOnClickListener(this);
        findViewById(R.id.ll_mosaic).setOnClickListener(this);
        // Both lists are created here and only ever cleared, never replaced, so later code may
        // assume they are non-null.
        collageBitmaps = new ArrayList<>();
        collageIndexes = new ArrayList<>();
    }

    GridTypeAdapter.OnTypeClickListener templateClickListener = new GridTypeAdapter.OnTypeClickListener() {
        @Override
        public void onTypeSelected(int index) {
            // While the controls are off, a shot is taken or the finished collage is composed.
            if (collageMode || !shutterEnabled) {
                return;
            }
            // Frames from an unfinished sequence on the previous template are discarded before
            // switching.
            recycleCollage();
            collageType = index + "";
            currentTemplate = templates[index];
            // Width over height: 1:1 templates give 1.0, which updateRatio treats as square; 3:4
            // gives 0.75, which it treats as 4:3.
            float ratio = (float) currentTemplate.ratioWidth / currentTemplate.ratioHeight;
            updateRatio(ratio);
            updateEmojiLayout(ratio);
            rectView.setRow(currentTemplate.row);
            rectView.setCol(currentTemplate.col);
            updateCollageVisibility();
            // The grid indicator uses 15dp rows for square templates and 20dp rows for 3:4 ones.
            if (currentTemplate.ratioHeight == 1) {
                rectView.setRectItemHeight(CameraUtils.dpToPx(CameraActivity.this, 15));
            } else {
                rectView.setRectItemHeight(CameraUtils.dpToPx(CameraActivity.this, 20));
            }
            progressBar.setProgress(0);
            // The cell indexed by the old count is unmarked, then the first cell is highlighted
            // with animation.
            rectView.selectIndex(shotCount, false);
            rectView.setShowAnimaiont(true);
            rectView.selectIndex(0, true);
            collageMode = false;
            shotCount = 0;
            // The target becomes row × col, e.g. 9 for 3×3. collageMode stays false here;
            // takePicture switches it on at the first shot.
            targetShotCount = currentTemplate.row * currentTemplate.col;
            HashMap<String, String> param = new HashMap<String, String>();
            param.put("position", collageType);
            Bundle b = new Bundle();
            b.putString("position", collageType);

            Analytics.getInstance().onEvent(CameraActivity.this, "beau_collage");
        }
    };
    /**
     * Only sticker removal and touch-finished events act; adding and selecting need no reaction
     * here.
     */
    private StickerCallback stickerCallback = new StickerCallback() {

        @Override
        public void onStickerAdded(StickerItem stickerItem) {

        }

        @Override
        public void onStickerSelected(StickerItem stickerItem) {

        }

        @Override
        public void onRemoveSticker() {
            // Removal happens only when the overlay reports a sticker marked for removal.
            if (snapBitmapView.getCurRemoveSticker() != null) {
                snapBitmapView.removeCurrentSticker();
            }

        }

        @Override
        public void onTouchFinished() {
            snapBitmapView.setTouchResult(false);

        }

        @Override
        public void onNoEvent() {

        }
    };

    private void loadGalleryThumbnail() {
        if (galleryButton == null) {
            return;
        }
        // Without read permission the default gallery icon stays. onPermissionsChecked calls this
        // again after the permission check.
        if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Both sides use the same dimension, so the thumbnail is square.
        int scaleWidth = ResourceUtil.getDimensionPixelOffset(R.dimen.camera_gallery_icon);
        int scaleHigh = ResourceUtil.getDimensionPixelOffset(R.dimen.camera_gallery_icon);
        RecentPhotoManager.getInstance(this).attachLoader(getSupportLoaderManager(), handler,
                galleryIcon, R.drawable.icon_gallery, scaleWidth, scaleHigh);

    }


    /**
     * Builds 12 templates: indexes 0–5 are square grids (1×1, 1×2, 2×1, 2×2, 4×1, 3×3) and 6–11
     * the same grids at 3:4. Each has a normal and a selected icon for the grid adapter.
     */
    private void initTemplates() {
        templates = new CollageTemplate[12];

        CollageTemplate template = new CollageTemplate();
        template.ratioWidth = 1;
        template.ratioHeight = 1;
        template.row = 1;
        template.col = 1;
        template.iconRes = R.drawable.icon_template_1_1_1_1;
        template.selectedIconRes = R.drawable.icon_template_1_1_1_1_selected;
        templates[0] = template;

        template = new CollageTemplate();
        template.ratioWidth = 1;
        template.ratioHeight = 1;
        template.row = 1;
        template.col = 2;
        template.iconRes = R.drawable.icon_template_1_1_1_2;
        template.selectedIconRes = R.drawable.icon_template_1_1_1_2_selected;
        templates[1] = template;

        template = new CollageTemplate();
        template.ratioWidth = 1;
        template.ratioHeight = 1;
        template.row = 2;
        template.col = 1;
        template.iconRes = R.drawable.icon_template_1_1_2_1;
        template.selectedIconRes = R.drawable.icon_template_1_1_2_1_selected;
        templates[2] = template;

        template = new CollageTemplate();


        //1比1_2乘2

        template.ratioWidth = 1;
        template.ratioHeight = 1;
        template.row = 2;
        template.col = 2;
        template.iconRes = R.drawable.icon_template_1_1_2_2;
        template.selectedIconRes = R.drawable.icon_template_1_1_2_2_selected;

        templates[3] = template;


        template = new CollageTemplate();
        template.ratioWidth = 1;
        template.ratioHeight = 1;
        template.row = 4;
        template.col = 1;
        //1比1_4乘1
        template.iconRes = R.drawable.icon_template_1_1_4_1;
        template.selectedIconRes = R.drawable.icon_template_1_1_4_1_selected;
        templates[4] = template;


        template = new CollageTemplate();
        template.ratioWidth = 1;
        template.ratioHeight = 1;
        template.row = 3;
        template.col = 3;
        //1比1_3乘3
        template.iconRes = R.drawable.icon_template_1_1_3_3;
        template.selectedIconRes = R.drawable.icon_template_1_1_3_3_selected;
        templates[5] = template;


        template = new CollageTemplate();
        template.ratioWidth = 3;
        template.ratioHeight = 4;
        template.row = 1;
        template.col = 1;
        template.iconRes = R.drawable.icon_template_3_4_1_1;
        template.selectedIconRes = R.drawable.icon_template_3_4_1_1_selected;

        templates[6] = template;


        template = new CollageTemplate();
        template.ratioWidth = 3;
        template.ratioHeight = 4;
        template.row = 1;
        template.col = 2;
        //3比4_1乘2
        template.iconRes = R.drawable.icon_template_3_4_1_2;
        template.selectedIconRes = R.drawable.icon_template_3_4_1_2_selected;
        templates[7] = template;


        template = new CollageTemplate();
        template.ratioWidth = 3;
        template.ratioHeight = 4;
        template.row = 2;
        template.col = 1;
        //3比4_2乘1
        template.iconRes = R.drawable.icon_template_3_4_2_1;
        template.selectedIconRes = R.drawable.icon_template_3_4_2_1_selected;
        templates[8] = template;


        template = new CollageTemplate();
        template.ratioWidth = 3;
        template.ratioHeight = 4;
        template.row = 2;
        template.col = 2;
        //3比4_2乘2
        template.iconRes = R.drawable.icon_template_3_4_2_2;
        template.selectedIconRes = R.drawable.icon_template_3_4_2_2_selected;
        templates[9] = template;

        template = new CollageTemplate();
        template.ratioWidth = 3;
        template.ratioHeight = 4;
        template.row = 4;
        template.col = 1;
        //3比4_4乘1
        template.iconRes = R.drawable.icon_template_3_4_4_1;
        template.selectedIconRes = R.drawable.icon_template_3_4_4_1_selected;
        templates[10] = template;


        template = new CollageTemplate();
        template.ratioWidth = 3;
        template.ratioHeight = 4;
        template.row = 3;
        template.col = 3;
        //3比4_3乘3
        template.iconRes = R.drawable.icon_template_3_4_3_3;
        template.selectedIconRes = R.drawable.icon_template_3_4_3_3_selected;
        templates[11] = template;


    }


    /**
     * A fresh 3:4 single cell with no icons. With 1×1, takePicture treats every shot as a single
     * photo until another template is picked.
     */
    private void initDefaultTemplate() {
        currentTemplate = new CollageTemplate();
        currentTemplate.row = 1;
        currentTemplate.col = 1;
        currentTemplate.ratioWidth = 3;
        currentTemplate.ratioHeight = 4;
    }

    private void bindFilterClick() {
        findViewById(R.id.ll_filter).setOnClickListener(this);
    }

    /**
     * Sizes the preview at width × 4/3 plus the top menu, and gives the rest to the action bar.
     * Example: 1080×1920 gives a 1440px image area. Each overlay is 1080/6 = 180px, so hiding the
     * top and bottom 180px of the 1440px area leaves a 1080×1080 square for square mode.
     */
    private void layoutPreview() {
        Point screenSize = CameraUtils.getScreenSize(this);

        int previewHeight = screenSize.x * 4 / 3 + ResourceUtil.getDimensionPixelOffset(R.dimen.camera_topmenu_height);
        actionBarHeight = screenSize.y - previewHeight;
        int overlayTopHeight = screenSize.x / 6;
        int overlayBottomHeight = screenSize.x / 6;
        screenWidth = screenSize.x;
        screenHeight = screenSize.y;
        int panelHeight;
        // Short screens: the bar is forced to the low-height dimension and panels get a fixed
        // 120dp. When the leftover is at most 28dp, the top spacer is also dropped and the preview
        // loses the menu height.
        if (actionBarHeight <= ResourceUtil.getDimensionPixelOffset(R.dimen.camera_actionbar_lowheight)) {
            if (actionBarHeight <= CameraUtils.dpToPx(this, 28)) {
                topSpace.setVisibility(View.GONE);
                previewHeight = screenSize.x * 4 / 3;
            }
            actionBarHeight = ResourceUtil.getDimensionPixelOffset(R.dimen.camera_actionbar_lowheight);
            panelHeight = CameraUtils.dpToPx(this, 120);
        } else {
            // Otherwise panels fill the space below the preview minus 40dp.
            panelHeight = screenSize.y - previewHeight - CameraUtils.dpToPx(this, 40);
        }
        RelativeLayout.LayoutParams previewParams = (RelativeLayout.LayoutParams) previewContainer.getLayoutParams();
        previewParams.width = screenSize.x;
        previewParams.height = previewHeight;
        previewContainer.setLayoutParams(previewParams);

        RelativeLayout.LayoutParams actionParams = (RelativeLayout.LayoutParams) actionBar.getLayoutParams();
        actionParams.width = screenSize.x;
        actionParams.height = actionBarHeight;
        actionBar.setLayoutParams(actionParams);


        LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        containerParams.width = screenSize.x;
        containerParams.height = panelHeight;
        // The filter container keeps its layout size unless the computed panel height exceeds
        // 112dp.
        if (containerParams.height > CameraUtils.dpToPx(this, 112)) {
            filterContainer.setLayoutParams(containerParams);
        }


        LinearLayout.LayoutParams overTopParams = (LinearLayout.LayoutParams) overlayTop.getLayoutParams();
        overTopParams.width = screenSize.x;
        overTopParams.height = overlayTopHeight;
        overlayTop.setLayoutParams(overTopParams);


        LinearLayout.LayoutParams overBottomParams = (LinearLayout.LayoutParams) overlayBottom.getLayoutParams();
        overBottomParams.width = screenSize.x;
        overBottomParams.height = overlayBottomHeight;
        overlayBottom.setLayoutParams(overBottomParams);

        // Recorded as the height animatePanel grows back to when a panel closes.
        defaultActionBarHeight = actionBarHeight;

    }

    //更新预览宽高比的函数

    private void updateRatio(float ratio) {
        // Exactly 1.0 means a square template: the overlays mask the top and bottom of the 4:3
        // preview. Any other ratio hides them. In both cases the surface is hidden for 300 ms and
        // shown again, and the new ratio string is stored for reporting.
        if (ratio == 1) {
            CameraUtils.defaultRatio = "1/1";
            glSurfaceView.setVisibility(View.INVISIBLE);
            overlayTop.setVisibility(View.VISIBLE);
            overlayBottom.setVisibility(View.VISIBLE);
            glSurfaceView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    glSurfaceView.setVisibility(View.VISIBLE);
                }
            }, 300);
            Analytics.getInstance().onEvent(CameraActivity.this, "beau_bar_size_suqare");
        } else {
            CameraUtils.defaultRatio = "4/3";
            glSurfaceView.setVisibility(View.INVISIBLE);
            overlayTop.setVisibility(View.GONE);
            overlayBottom.setVisibility(View.GONE);
            glSurfaceView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    glSurfaceView.setVisibility(View.VISIBLE);
                }
            }, 300);
            Analytics.getInstance().onEvent(CameraActivity.this, "beau_bar_size_norm");
        }
    }

    /**
     * Shows a jump button in the scroll direction: once the list starts settling, the next scroll
     * delta picks goto-last (forward, dx > 0) or goto-first (otherwise). When scrolling stops, the
     * same button fades out.
     */
    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        private int dx = 0;

        private boolean isScrolling = false;

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if (isScrolling) {
                // this.dx keeps the direction for onScrollStateChanged; the parameter of the same
                // name shadows the field.
                this.dx = dx;
                if (dx > 0) {
                    gotoLastButton.setVisibility(View.VISIBLE);
                    ViewFadeAnimator.fadeInSecondary(gotoLastButton);
                } else {
                    gotoFirstButton.setVisibility(View.VISIBLE);
                    ViewFadeAnimator.fadeIn(gotoFirstButton);
                }
                isScrolling = false;
            }
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                if (dx > 0) {
                    ViewFadeAnimator.fadeOutSecondary(gotoLastButton);
                } else {
                    ViewFadeAnimator.fadeOut(gotoFirstButton);
                }
            } else if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                isScrolling = true;
            }
        }
    };


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_gallery:
                Intent intent = new Intent(this, GalleryActivity.class);
                // Gallery opens with these two extras, keys as written.
                intent.putExtra("premode", 1);
                intent.putExtra(" whichcamera", 101);
                startActivity(intent);
                Analytics.getInstance().onEvent(CameraActivity.this, "beau_gallery");
                break;
            case R.id.iv_take_picture:
                captureSource = "camera_btn_takephoto";
                takePicture();
                break;
            case R.id.ll_filter:
                // Panel toggles ignore clicks while a panel animation runs, which keeps two
                // AnimatorSets from resizing the bar at once.
                if (!controlsEnabled) {
                    return;
                }
                if (filterLayout.getVisibility() == View.VISIBLE) {
                    animatePanel(true, CameraUtils.createHideAnimator(filterLayout));
                    filterIcon.setImageResource(R.drawable.icon_filter_btn_changed);
                } else {
                    filterIcon.setImageResource(R.drawable.icon_filter_normal);
                    // The slide guide runs once: the preference is cleared as soon as it starts.
                    firstFilterGuide = PrefsUtils.getBoolean(this, "isFirstFilter", true);
                    if (firstFilterGuide) {
                        showInfoText.setVisibility(View.VISIBLE);
                        showFilterIcon.setVisibility(View.VISIBLE);
                        showHandIcon.setVisibility(View.VISIBLE);
                        startGuideAnimation();
                        PrefsUtils.putBoolean(this, "isFirstFilter", Boolean.valueOf(false));
                        Analytics.getInstance().onEvent(this, "guide_fil_slide_pv");
                    }
                    newFilterBadge.setVisibility(View.GONE);
                    PrefsUtils.putString(this, "hasNewFilter", "");
                    // The filter name is placed above the panel's current height; layoutFilterName
                    // raises it to at least bar height plus 40dp when the panel is not measured
                    // yet.
                    layoutFilterName(filterLayout.getHeight());
                    resetBottomPanel(View.GONE);
                    Analytics.getInstance().onEvent(this, "beau_filters");
                    toggleFilterPanel();
                }
                break;
            case R.id.iv_gotoFirst:
                filterRecyclerView.scrollToPosition(0);
                break;
            case R.id.iv_gotoLast:
                // Scrolls to the item two before the end, as computed here.
                filterRecyclerView.scrollToPosition(filterRecyclerView.getItemCount() - 2);
                break;
            case R.id.ll_sticker:
                // The sticker panel hides the beauty panel directly, without animation and without
                // resizing the action bar.
                if (beautyLayout.getVisibility() == View.VISIBLE) {
                    beautyLayout.setVisibility(View.GONE);
                    beautyIcon.setImageResource(R.drawable.icon_beauty_pressed);
                }
                stickerLayout.setVisibility(View.VISIBLE);
                Analytics.getInstance().reportEvent(this, "beau_stickers");
                break;
            case R.id.iv_camera_beauty:
                if (!controlsEnabled) {
                    return;
                }

                if (beautyLayout.getVisibility() == View.VISIBLE) {
                    animatePanel(true, CameraUtils.createHideAnimator(beautyLayout));
                    beautyIcon.setImageResource(R.drawable.icon_beauty_pressed);
                } else {
                    toggleBeautyPanel();
                    beautyIcon.setImageResource(R.drawable.icon_beauty_normal);
                    Analytics.getInstance().onEvent(CameraActivity.this, "beau_beauty");
                }
                break;
            case R.id.fl_beauty_one:
                // Each button applies its level and records it for photo reports. The fifth button
                // passes level 5, not 4.
                selectBeautyLevel(0, beautyOne, true);
                beautyFilterStep = 0;
                break;
            case R.id.fl_beauty_two:
                selectBeautyLevel(1, beautyTwo, true);
                beautyFilterStep = 1;
                break;
            case R.id.fl_beauty_three:
                selectBeautyLevel(2, beautyThree, true);
                beautyFilterStep = 2;
                break;
            case R.id.fl_beauty_four:
                selectBeautyLevel(3, beautyFour, true);
                beautyFilterStep = 3;
                break;
            case R.id.fl_beauty_five:
                selectBeautyLevel(5, beautyFive, true);
                beautyFilterStep = 5;
                break;
            case R.id.original:
                // Clears the filter as a vertical swipe does, labels the preview "original" and
                // hides the intensity controls.
                selectedIcon.setVisibility(View.VISIBLE);
                filterThumbBg.setVisibility(View.VISIBLE);
                filterRecyclerView.setNoFilter(this);
                textAnimator.showText(filterNameView, getResources().getString(R.string.camera_original));
                intensitySeekBar.setVisibility(View.INVISIBLE);
                moveNumberText.setVisibility(View.INVISIBLE);
                break;
            case R.id.ll_mosaic:
                if (!controlsEnabled) {
                    return;
                }

                if (templateLayout.getVisibility() == View.VISIBLE) {
                    animatePanel(true, CameraUtils.createHideAnimator(templateLayout));
                    mosaicIcon.setImageResource(R.drawable.icon_template_selected);
                } else {
                    toggleTemplatePanel();

                    mosaicIcon.setImageResource(R.drawable.icon_template_normal);
                }
                break;
        }
    }


    /**
     * When another panel is open, both slide in one set with the bar left as it is (false). When
     * none is open, the filter panel slides in and the bar shrinks (true). The icon of the panel
     * being closed is set to its closed drawable.
     */
    private void toggleFilterPanel() {
        if (templateLayout.getVisibility() == View.VISIBLE) {
            animatePanel(false, CameraUtils.createHideAnimator(templateLayout), CameraUtils.createShowAnimator(filterLayout));
            mosaicIcon.setImageResource(R.drawable.icon_template_selected);
        } else if (beautyLayout.getVisibility() == View.VISIBLE) {
            animatePanel(false, CameraUtils.createHideAnimator(beautyLayout), CameraUtils.createShowAnimator(filterLayout));
            beautyIcon.setImageResource(R.drawable.icon_beauty_pressed);
        } else {
            animatePanel(true, CameraUtils.createShowAnimator(filterLayout));
        }
    }

    /**
     * Same swap rule as toggleFilterPanel, for the beauty panel.
     */
    private void toggleBeautyPanel() {
        if (templateLayout.getVisibility() == View.VISIBLE) {
            animatePanel(false, CameraUtils.createHideAnimator(templateLayout), CameraUtils.createShowAnimator(beautyLayout));
            mosaicIcon.setImageResource(R.drawable.icon_template_selected);
        } else if (filterLayout.getVisibility() == View.VISIBLE) {
            animatePanel(false, CameraUtils.createHideAnimator(filterLayout), CameraUtils.createShowAnimator(beautyLayout));
            filterIcon.setImageResource(R.drawable.icon_filter_btn_changed);
        } else {
            animatePanel(true, CameraUtils.createShowAnimator(beautyLayout));
        }
    }

    /**
     * Same swap rule as toggleFilterPanel, for the template panel.
     */
    private void toggleTemplatePanel() {
        if (filterLayout.getVisibility() == View.VISIBLE) {
            animatePanel(false, CameraUtils.createHideAnimator(filterLayout), CameraUtils.createShowAnimator(templateLayout));
            filterIcon.setImageResource(R.drawable.icon_filter_btn_changed);
        } else if (beautyLayout.getVisibility() == View.VISIBLE) {
            animatePanel(false, CameraUtils.createHideAnimator(beautyLayout), CameraUtils.createShowAnimator(templateLayout));
            beautyIcon.setImageResource(R.drawable.icon_beauty_pressed);
        } else {
            animatePanel(true, CameraUtils.createShowAnimator(templateLayout));
        }
    }

    /**
     * The hand slides half the icon width in 2500 ms; then hand, star and hint fade out together
     * in 500 ms. The views stay VISIBLE at alpha 0 afterwards.
     */
    private void startGuideAnimation() {
        int rvWidth = showFilterIcon.getWidth() / 2;

        //手移动
        ObjectAnimator transition = ObjectAnimator.ofFloat(showHandIcon, "translationX", 0, rvWidth);
        transition.setDuration(2500);
        //手透明度
        ObjectAnimator alphaHand = ObjectAnimator.ofFloat(showHandIcon, "alpha", 1f, 0.0f);
        alphaHand.setDuration(500);
        //星星透明度
        ObjectAnimator alphaStar = ObjectAnimator.ofFloat(showFilterIcon, "alpha", 1f, 0.0f);
        alphaStar.setDuration(500);
        //info透明度
        ObjectAnimator alphaInfo = ObjectAnimator.ofFloat(showInfoText, "alpha", 1f, 0.0f);
        alphaInfo.setDuration(500);

        hintAnimator = new AnimatorSet();
        hintAnimator.play(alphaHand).with(alphaStar).with(alphaInfo).after(transition);
        hintAnimator.setInterpolator(new LinearInterpolator());
        hintAnimator.start();

    }


    /**
     * Applies a beauty level to the filter chain and moves the highlight colours to the chosen
     * label. User picks are logged: levels 0–2 by name, and 3 and 5 both fall into the default
     * case.
     */
    private void selectBeautyLevel(int level, TextView v, boolean isFromUser) {
        if (selectedBeautyText != null && v.equals(selectedBeautyText)) {
            return;
        }
        if (isFromUser) {
            HashMap<String, String> params = new HashMap<String, String>();
            Bundle bundle = new Bundle();

            switch (level) {
                case 0:
                    params.put("camera_beauty_filter", "camera_beauty_zero");
                    bundle.putString("camera_beauty_filter", "camera_beauty_zero");
                    Analytics.getInstance().onEvent(this, "beau_beau_zero");
                    break;
                case 1:
                    params.put("camera_beauty_filter", "camera_beauty_one");
                    bundle.putString("camera_beauty_filter", "camera_beauty_one");
                    Analytics.getInstance().onEvent(this, "beau_beau_one");
                    break;
                case 2:
                    params.put("camera_beauty_filter", "camera_beauty_two");
                    bundle.putString("camera_beauty_filter", "camera_beauty_two");
                    Analytics.getInstance().onEvent(this, "beau_beau_two");
                    break;
                default:
                    params.put("camera_beauty_filter", "camera_beauty_three");
                    bundle.putString("camera_beauty_filter", "camera_beauty_three");
                    Analytics.getInstance().onEvent(this, "beau_beau_three");
                    break;
            }
            Analytics.getInstance().onEventWithParams(this, "camera_beauty_filter", params);


        }
        filterRecyclerView.setBeautyFilterStep(level);

        v.setTextColor(getResources().getColor(R.color.ShareWhite));
        v.setBackgroundColor(getResources().getColor(R.color.beauty_selected));

        if (selectedBeautyText != null) {
            selectedBeautyText.setTextColor(getResources().getColor(R.color.beauty_text_color_unsel));
            selectedBeautyText.setBackgroundColor(getResources().getColor(R.color.beauty_bg));
        }

        selectedBeautyText = v;


    }

    private void hideExposureBar() {

        exposureSeekBar.setVisibility(View.GONE);
    }

    /**
     * Shows or hides the gallery, shutter and filter buttons together.
     */
    private void setBottomVisibility(int visibility) {
        galleryButton.setVisibility(visibility);
        takePictureButton.setVisibility(visibility);
        filterButton.setVisibility(visibility);
    }

    /**
     * Turns the gallery, shutter and filter buttons on or off together.
     */
    private void setBottomEnabled(boolean enabled) {
        galleryButton.setEnabled(enabled);
        takePictureButton.setEnabled(enabled);
        filterButton.setEnabled(enabled);

    }

    /**
     * Turns on or off the four adjust bar controls that change capture settings.
     */
    private void setAdjustEnabled(boolean enabled) {
        adjustBar.getRangeView().setEnabled(enabled);
        adjustBar.getVignetteView().setEnabled(enabled);
        adjustBar.getIntervalView().setEnabled(enabled);
        adjustBar.getFlashView().setEnabled(enabled);
    }

    /**
     * Set on resume and consumed once in the camera permission callback, so the camera is reopened
     * only once per resume; onPause clears it.
     */
    private boolean resumed;

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        // When permissionDenied is set, this resume skips the request and clears the flag, so the
        // next resume asks again.
        if (!permissionDenied) {
            checkAndRequestPermissions(this, 1, new String[]{
                    Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            }, "permission_camera_is_first_request", getString(R.string.request_permission_title), getString(R.string.request_camera_permission));
        } else {
            permissionDenied = false;
        }
    }

    @Override
    protected void onPermissionsChecked(int requestCode, boolean result){
        super.onPermissionsChecked(requestCode,result);
        switch (requestCode) {
            case 1:
                // Once per resume: start orientation tracking, refresh filters, enable input,
                // reload the volume-key preference, and reopen the camera with the permission
                // result. A visible mask over the surface is removed 600 ms later.
                if (resumed) {
                    resumed = false;
                    OrientationManager.getInstance().start(getApplicationContext());
                    filterRecyclerView.refreshAdapter();
                    setControlsEnabled(true);

                    volumeKeyCapture = PrefsUtils.getBoolean(this, "volume_key_to_take_picture", true);

                    cameraController.reopenCamera(result);
                    adjustBar.refreshFlashState();
                    glSurfaceView.setVisibility(View.VISIBLE);
                    if (surfaceMask.getVisibility() == View.VISIBLE) {
                        glSurfaceView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                surfaceMask.setVisibility(View.GONE);
                            }
                        }, 600);
                    }
                }
                // Runs even when the camera part was skipped, so a newly granted read permission
                // brings the gallery thumbnail.
                loadGalleryThumbnail();
                break;
            case ACTION_GALLERY:
                startActivity(new Intent(this, GalleryActivity.class));
                Analytics.getInstance().onEvent(CameraActivity.this, "btn_gallery");
                break;
            case ACTION_SWITCH_CAMERA:
                cameraController.switchCamera();
                adjustBar.refreshFlashState();
                Analytics.getInstance().onEvent(CameraActivity.this, "btn_switch_camera");
                break;
            case ACTION_PREVIEW:
                // PreviewActivity receives the frame through the static cache and its file name
                // through the extra; the save in animateCaptured leads here.
                CameraUtils.cachedBitmap = lastBitmap;
                startActivityForResult(new Intent(this, PreviewActivity.class).putExtra("orginFileName", savedFileName), REQUEST_PREVIEW);
                break;
            default:
                break;
        }
    }

    private void captureFrame() {
        switch (CameraUtils.language) {
            default:
                // The sticker id is recorded before the capture starts, so collageIndexes gains
                // one entry per shot.
                collageIndexes.add(stickerId);
                if (filterRecyclerView.getCurrentFilterType() == FilterType.NUM102)
                    specialFilterUsed = true;
                try {
                    cameraController.setGpuFilterGroup(new cl(){

                        @Override
                        public void a(Bitmap bitmap) {
                            // The override of a receives the captured bitmap. It copies it into a
                            // mutable ARGB_8888 bitmap so the sticker overlay, scaled to the frame
                            // size, can be drawn on top.
                            if (bitmap != null) {
                                try {
                                    Bitmap sticker = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                                    if (bitmap != null && !bitmap.isRecycled())
                                        bitmap.isRecycled();
                                    Bitmap stickerBp = snapBitmapView.getResultBitmap();
                                    if (stickerBp != null){
                                        Canvas canvas = new Canvas(sticker);
                                        canvas.drawBitmap(ImageUtils.resizeTo(stickerBp, sticker.getWidth(), sticker.getHeight()), 0, 0, new Paint());
                                    }
                                    // The result becomes lastBitmap; in collage mode it is also
                                    // kept for composition. MSG_CAPTURE_FINISHED then moves
                                    // handling to the UI thread.
                                    lastBitmap = sticker;
                                    if (collageMode) {
                                        collageBitmaps.add(sticker);
                                    }
                                    handler.sendEmptyMessage(MSG_CAPTURE_FINISHED);
                                    if ("".equals(CameraUtils.language) || "".equals(CameraUtils.language) ||
                                            !CameraUtils.isMute(CameraActivity.this)) {
                                        // Plays the click loaded in onCreate at full volume on
                                        // both channels, once, at normal rate.
                                        soundPool.play(1, 1, 1, 0, 0, 1);
                                    }
                                } catch (Exception e){
                                    e.printStackTrace();
                                }
                            }

                        }

                    });
                    cameraController.setFilterEnabled(true);
                } catch (Exception e) {
                    // If the capture cannot start, the shutter and surface are switched back on
                    // and the exception is reported.
                    glSurfaceView.setEnabled(true);
                    shutterEnabled = true;
                    takePictureButton.setEnabled(true);
                    Analytics.getInstance().reportException(this, e);
                }
                break;
        }
    }

    /**
     * Shows a white full-screen background and fades it out with buttonFadeAnimator.
     */
    private void showGuide() {
        ImageView guideBackground = (ImageView) findViewById(R.id.guide_background);
        guideBackground.setVisibility(View.VISIBLE);
        guideBackground.setBackgroundColor(getResources().getColor(R.color.white));
        buttonFadeAnimator.fadeOutButton(guideBackground);
    }

    @Override
    protected void onPause() {
        super.onPause();
        OrientationManager.getInstance().stop();
        // A collage in progress is marked paused so a late finished frame does not start the next
        // countdown; the camera is then released.
        if (collageMode) {
            collagePaused = true;
        }
        cameraController.releaseCamera();
        resumed = false;

    }

    private void takePicture() {
        // Without an open camera the request is dropped.
        if (cameraController.camera == null) {
            return;
        }

        int delayTime = 0;
        // With flash on, the camera switches to torch and focuses, input is disabled and the shot
        // is delayed 2000 ms. MSG_CAPTURE_FINISHED turns the torch off afterwards.
        if (adjustBar.isFlashOn()) {//打开连闪
            try {
                Camera.Parameters parameters = cameraController.camera.getParameters();
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                cameraController.camera.autoFocus(new Camera.AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean success, Camera camera) {
                        DebugLog.debug(TAG, "autoFocus : %b", success);
                    }
                });
                cameraController.camera.setParameters(parameters);
                delayTime = 2000;
                setControlsEnabled(false);
            } catch (Exception e) {
                if (DebugLog.isDebug()) {
                    DebugLog.logException(e);
                }
            }

        }

        // Collage mode is decided per shot: a 1×1 grid turns it off, and a larger grid still
        // missing frames turns it on. Example: 2×2 with 1 frame stored gives true.
        if (currentTemplate.row == 1 && currentTemplate.col == 1) {
            collageMode = false;
        } else if (collageBitmaps.size() < currentTemplate.row * currentTemplate.col) {
            collageMode = true;
        }

        // Taking a shot resumes a paused collage; a single shot resets the counter and sticker
        // ids.
        if (collageMode) {// 正在处于mosaic模式
            if (collagePaused) {
                collagePaused = false;
            }
        } else {
            shotCount = 0;
            collageIndexes.clear();
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // After the delay the adjust bar closes and input returns. The shot then waits for
                // the countdown (interval ≠ 0) or is reported at once.
                if (adjustBar.getVisibility() == View.VISIBLE) {
                    adjustBar.setVisibility(View.GONE);
                    adjustMenuIcon.setImageResource(R.drawable.icon_camera_adjust);
                    showMenuIcon.setVisibility(View.GONE);
                }
                setControlsEnabled(true);
                updateCollageVisibility();
                if (adjustBar.getContinuousInterval() != 0) {
                    startCollageTimer();
                } else {
                    handler.sendEmptyMessage(MSG_REPORT);
                }
            }
        }, delayTime);

    }

    /**
     * The ring shows only when a countdown interval is set, and the grid indicator only for
     * multi-cell templates.
     */
    private void updateCollageVisibility() {
        if (adjustBar.getContinuousInterval() == 0) {
            progressBar.setVisibility(View.GONE);
        } else {
            progressBar.setVisibility(View.VISIBLE);
        }
        if (currentTemplate.row == 1 && currentTemplate.col == 1) {
            rectView.setVisibility(View.GONE);
        } else {
            rectView.setVisibility(View.VISIBLE);
        }
    }

    private void startCollageTimer() {
        // Highlights the cell for the next frame. With a countdown, the ring runs and its end
        // sends MSG_REPORT.
        rectView.selectIndex(shotCount, true);
        if (adjustBar.getContinuousInterval() != 0) {
            progressBar.startProgressAnimation();
            progressBar.setOnAnimationFinishedListener(new CircleProgressBar.AnimationCallback() {
                @Override
                public void onAnimationFinished() {
                    handler.sendEmptyMessage(MSG_REPORT);
                }

                @Override
                public void onProgress(int seconds) {
                    // Shows the seconds left: interval 5000 ms with 2 seconds elapsed displays
                    // "3".
                    int totalTime = adjustBar.getContinuousInterval() / 1000;
                    textAnimator.showText(filterNameView, (totalTime - seconds) + "");
                }
            });
        } else {
            // With no countdown the ring is reset and the cell marked without animation; the next
            // frame then waits for the user.
            progressBar.setProgress(0);
            rectView.selectIndex(shotCount, false);
            rectView.setShowAnimaiont(true);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            // Back is swallowed while a panel animation runs.
            if (!controlsEnabled) {
                return true;
            }
            // Each open panel is closed, and any closure keeps the screen. Only when nothing was
            // open does back go to MainActivity.
            boolean finish = true;//用于判断物理键点击后是否执行finish，true是
            if (filterLayout.getVisibility() == View.VISIBLE) {
                animatePanel(true, CameraUtils.createHideAnimator(filterLayout));
                filterIcon.setImageResource(R.drawable.icon_filter_btn_changed);
                finish = false;
            }
            if (adjustBar.getVisibility() == View.VISIBLE) {
                adjustBar.setVisibility(View.GONE);
                adjustMenuIcon.setImageResource(R.drawable.icon_camera_adjust);
                showMenuIcon.setVisibility(View.GONE);
                finish = false;
            }
            if (stickerLayout.getVisibility() == View.VISIBLE) {
                stickerLayout.setVisibility(View.GONE);
                finish = false;
            }
            if (beautyLayout.getVisibility() == View.VISIBLE) {
                animatePanel(true, CameraUtils.createHideAnimator(beautyLayout));
                beautyIcon.setImageResource(R.drawable.icon_beauty_pressed);
                finish = false;
            }
            if (templateLayout.getVisibility() == View.VISIBLE) {
                animatePanel(true, CameraUtils.createHideAnimator(templateLayout));
                mosaicIcon.setImageResource(R.drawable.icon_template_selected);
                finish = false;
            }

            if (finish) {
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                finish();
            }
            return true;
        } else if ((KeyEvent.KEYCODE_VOLUME_DOWN == keyCode || KeyEvent.KEYCODE_VOLUME_UP == keyCode) && volumeKeyCapture) {
            if (shutterEnabled) {
                captureSource = "camera_volume_takephoto";
                takePicture();
            }
            return true;

        }


        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The matching key-up is consumed too, so the system does not change the volume.
        if (KeyEvent.KEYCODE_VOLUME_DOWN == keyCode || KeyEvent.KEYCODE_VOLUME_UP == keyCode) {
            if (volumeKeyCapture) {
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Pending animators are cancelled and every handler message and runnable is removed, so no
        // capture, reset or delayed step runs after destroy; the sensor listener and sound pool
        // are released.
        filterContainer = null;
        textAnimator.cancelAll();
        if (hintAnimator != null) {
            hintAnimator.cancel();
        }
        if (toggleAnimator != null) {
            toggleAnimator.cancel();
        }
        if (collectAnimator != null) {
            collectAnimator.cancel();
        }
        if (previewAnimation != null) {
            previewAnimation.cancel();
        }
        ViewFadeAnimator.resetAnimators();
        handler.removeCallbacksAndMessages(null);
        if (orientationListener != null) {
            orientationListener.disable();
        }
        if (soundPool != null) {
            soundPool.release();
        }
        super.onDestroy();
    }

    /**
     * Turns the shutter, preview touches, top menu and adjust controls on or off together;
     * disabling also closes the adjust bar and its menu icon.
     */
    private void setControlsEnabled(boolean enabled) {
        this.shutterEnabled = enabled;
        glSurfaceView.setEnabled(enabled);
        topMenuBar.getSwitchCameraImg().setEnabled(enabled);
        topMenuBar.getAdjustImg().setEnabled(enabled);
        if (!enabled) {
            showMenuIcon.setVisibility(View.GONE);
            adjustBar.setVisibility(View.GONE);
        }
        adjustBar.setEnabled(enabled);
        takePictureButton.setEnabled(enabled);
        setBottomEnabled(enabled);
        setAdjustEnabled(enabled);
    }

    /**
     * CameraUtils.ViewListenerSetter callback; for the filter panel it hides the bottom buttons,
     * and other views are ignored.
     */
    @Override
    public void setListener(View v) {
        switch (v.getId()) {
            case R.id.layout_filter:
                setBottomVisibility(View.GONE);
                break;

        }


    }

    /**
     * The bottom margin is max(height, bar height + 40dp) + 3dp. Example: bar 300px at density 3
     * with height 0 gives 420 + 9 = 429px.
     */
    private void layoutFilterName(int height) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) findViewById(R.id.tv_filterName).getLayoutParams();
        int newHeight = height;
        if (height < actionBar.getHeight() + CameraUtils.dpToPx(this, 40)) {
            newHeight = actionBar.getHeight() + CameraUtils.dpToPx(this, 40);
        }
        params.setMargins(0, 0, 0, newHeight + CameraUtils.dpToPx(this, 3));
        findViewById(R.id.tv_filterName).setLayoutParams(params);
    }

    private SoundPool soundPool;

    private void showCaptured() {
        // A null frame shows a save-failure toast, reports it and re-enables input; otherwise the
        // frame is cached and animated.
        if (lastBitmap == null) {
            Toast.makeText(this, getString(R.string.picture_save_failed), Toast.LENGTH_SHORT).show();
            Analytics.getInstance().reportEvent(this, "cameraActivity's picture is null");
            setControlsEnabled(true);
        } else {
            CameraUtils.cachedBitmap = lastBitmap;
            animateCaptured();
        }
    }

    private void animateCaptured() {

        float animationx = galleryButton.getPivotX();
        float animationy = galleryButton.getPivotY();

        // The thumbnail starts at animatorView's own position and shows the captured frame.
        animationx = animatorView.getX();
        animatorView.setImageBitmap(lastBitmap);
        float animationH = lastBitmap.getHeight();
        animatorView.setVisibility(View.VISIBLE);

        // Over 300 ms the thumbnail shrinks toward its top-left corner, moves 30px right and down
        // by the bitmap height plus the gallery button's pivot Y, and fades from 0.3 to 0.
        ScaleAnimation to = new ScaleAnimation(1.0f, 0f, 1.0f, 0f, 0f, 0f);
        to.setDuration(300);
        to.setFillAfter(true);
        to.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // At the end the thumbnail disappears and every capture control comes back.
                animatorView.setVisibility(View.GONE);
                galleryButton.setEnabled(true);
                takePictureButton.setEnabled(true);
                filterButton.setEnabled(true);
                glSurfaceView.setEnabled(true);
                setControlsEnabled(true);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        TranslateAnimation ta = new TranslateAnimation(0f, 30f, 0f, animationH + animationy);
        ta.setFillAfter(true);
        ta.setDuration(300);

        Animation alpha = new AlphaAnimation(0.3f, 0.0f);
        alpha.setDuration(300);
        alpha.setFillAfter(true);

        previewAnimation = new AnimationSet(this, null);
        previewAnimation.setDuration(300);
        previewAnimation.addAnimation(to);
        previewAnimation.addAnimation(ta);
        previewAnimation.addAnimation(alpha);

        animatorView.startAnimation(previewAnimation);
        // A new timestamped file name is made each time. The save runs asynchronously; a non-null
        // result asks for write permission under ACTION_PREVIEW, whose handler opens the preview.
        savedFileName = CameraUtils.getTimeStamp() + ".jpg";
        ImageUtils.saveBitmapAsync(lastBitmap, this, CameraUtils.getStoragePath(getApplicationContext()),
                savedFileName, new ImageUtils.BitmapListener() {

                    @Override
                    public void onBitmap(Bitmap bitmap) {
                        if (bitmap != null) {
                            checkAndRequestPermissions(CameraActivity.this, ACTION_PREVIEW, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    "permission_camera_is_first_request", getString(R.string.request_permission_title), getString(R.string.request_camera_permission));
                        }
                    }
                });
    }


    /**
     * Sticker id per captured frame, in shot order, passed to collage composition; cleared on
     * reset and for single shots.
     */
    private List<Integer> collageIndexes = null;

    // Object for intrinsic lock.
    private Object saveLock = new Object();
    /**
     * File name of the last saved or composed photo. The collage thread writes it under saveLock
     * and animateCaptured writes it directly; PreviewActivity receives it.
     */
    private String savedFileName = "";

    private void resetBottomPanel(int visibility) {
    }

    public void focusAt(float x, float y) {

        // One focus at a time; further taps are ignored until the callback clears the flag.
        if (focusing) {
            return;
        }
        // The preview's screen Y offset is measured on first use, then added to the tap's y.
        // FocusHelper receives this y with the full screen size and the focus ring.
        if (ratio == -1) {
            ratio = FocusHelper.getScreenY(glSurfaceView);
        }

        focusing = true;
        FocusHelper.focusOnPoint(cameraController.getCamera(), x, y + ratio, screenWidth, screenHeight,
                focusView, new Camera.AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean success, Camera camera) {
                        if (DebugLog.isDebug()) {
                            DebugLog.debug("onAutoFocus", "focus : %b", success);
                        }
                        // The focus ring is hidden once focusing ends, whether it succeeded or
                        // not.
                        focusing = false;
                        if (focusView.getVisibility() == View.VISIBLE) {
                            focusView.setVisibility(View.GONE);
                        }
                    }
                });

    }

    private void scrollFilter(final int action) {
        selectedIcon.setVisibility(View.INVISIBLE);
        filterThumbBg.setVisibility(View.INVISIBLE);
        // action is +1 or -1; the returned position and type describe the neighbour filter.
        FilterSelection filterSelection = filterRecyclerView.getFilterItem(action);
        int filterPosition = filterSelection.position;
        FilterType filterName = filterSelection.type;
        FilterType currFilterType = filterRecyclerView.getCurrentFilterType();
        // The slider is hidden for NUM101 and NUM102, read before scrolling. Otherwise the
        // neighbour's stored intensity or 50 is restored and the slider shown. A position of -1
        // skips the default progress and the slide event.
        if (currFilterType == FilterType.NUM101 || currFilterType == FilterType.NUM102) {
            intensitySeekBar.setVisibility(View.GONE);
        } else {
            if (filterName != null) {
                filterBean.type = filterName.toString();
                FilterBean bean = FilterDao.queryAllProgressInfo(CameraActivity.this, filterName.toString());
                if (bean != null) {
                    intensitySeekBar.setProgress(bean.progress);
                } else {
                    intensitySeekBar.setProgress(50);
                }
            } else {
                if (-1 != filterPosition) {
                    intensitySeekBar.setProgress(50);
                }
            }
            intensitySeekBar.setVisibility(View.VISIBLE);
        }

        filterRecyclerView.scrollToPosition(filterPosition);
        if (-1 != filterPosition)
            Analytics.getInstance().onEvent(CameraActivity.this, "beau_filt_slide");

        moveNumberText.setVisibility(View.INVISIBLE);
    }

    private void showFilterCollectGuide() {
        // Shows the favourite guide over the filter list with input disabled until the animation
        // ends.
        setControlsEnabled(false);
        collectHand.setVisibility(View.VISIBLE);
        collectBlank.setVisibility(View.VISIBLE);
        collectStat.setVisibility(View.VISIBLE);
        collectionLayout.setVisibility(View.VISIBLE);
        collectInfoText.setVisibility(View.VISIBLE);
        LinearLayoutManager gridLayoutManager = (LinearLayoutManager)
                filterRecyclerView.getLayoutManager();
        int firstVisibleItemPosition = gridLayoutManager.findFirstVisibleItemPosition();
        View firstChild = filterRecyclerView.getChildAt(2);
        float rvHeightOffset = filterRecyclerView.getHeight();
        // Guide parts are placed from the third child's x: hand and star 88dp right, star 18dp
        // above the hand, the blank 80dp right, vertically at half the list height.
        float firstChildOffset = firstChild.getX();
        float handOffset = CameraUtils.dpToPx(this, 88);
        float peopleOffset = CameraUtils.dpToPx(this, 80);
        float statOffset = CameraUtils.dpToPx(this, 18);
        collectHand.setX(handOffset + firstChildOffset);
        collectHand.setY(rvHeightOffset / 2);

        collectStat.setX(handOffset + firstChildOffset);
        collectStat.setY(rvHeightOffset / 2 - statOffset);

        collectBlank.setX(firstChildOffset + peopleOffset);

        // Over 2000 ms the hand scales 1 → 0.6 → 0.9 and the star 1 → 0.6 → 1.
        ValueAnimator handAnimator = ValueAnimator.ofFloat(1f, 0.6f, 0.9f);
        handAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float value = (float) valueAnimator.getAnimatedValue();
                collectHand.setScaleX(value);
                collectHand.setScaleY(value);
            }
        });

        ValueAnimator statAnimator = ValueAnimator.ofFloat(1f, 0.6f, 1f);
        statAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float value = (float) valueAnimator.getAnimatedValue();
                collectStat.setScaleX(value);
                collectStat.setScaleY(value);
            }
        });

        collectAnimator = new AnimatorSet();
        collectAnimator.play(statAnimator).with(handAnimator);
        collectAnimator.setInterpolator(new LinearInterpolator());
        collectAnimator.setDuration(2000);
        collectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // On end the guide hides and both the controls and the filter list are enabled
                // again.
                collectHand.setVisibility(View.INVISIBLE);
                collectBlank.setVisibility(View.INVISIBLE);
                collectStat.setVisibility(View.INVISIBLE);
                collectionLayout.setVisibility(View.INVISIBLE);
                collectInfoText.setVisibility(View.INVISIBLE);
                setControlsEnabled(true);
                filterRecyclerView.setEnabled(true);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        collectAnimator.start();
        // The preference is cleared as soon as the guide starts, so it runs once.
        PrefsUtils.putBoolean(HiApplication.getAppContext(), "isFirstTouch", Boolean.valueOf(false));
        Analytics.getInstance().onEvent(CameraActivity.this, "guide_fil_collect_pv");
    }

    private void addSticker(Bitmap bitmap) {
        // The sticker is scaled into a 110dp box before placement.
        bitmap = ImageUtils.scaleBitmap(bitmap, ResourceUtil.dpToPx(110), ResourceUtil.dpToPx(110), true);
        StickerItem item = new StickerItem(CameraUtils.getScreenSize(this).x);
        item.setBitmap(bitmap);

        Matrix baseMatrix = new Matrix();
        Matrix moveMatrix = new Matrix();

        Matrix scaleMatrix = new Matrix();

        int layoutWidth = snapBitmapView.getWidth();
        int layoutHeight = snapBitmapView.getHeight();

        // The position is random within the overlay. When the sticker would cross the right or
        // bottom edge it moves back by its own size. Example: overlay 1080, sticker 330, x 900 →
        // 900 + 330 > 1080, so x becomes 570.
        int randomX = (int) (Math.random() * layoutWidth) + 1;
        int randomY = (int) (Math.random() * layoutHeight) + 1;

        if ((randomX + bitmap.getWidth()) > layoutWidth)
            randomX -= bitmap.getWidth();
        if ((randomY + bitmap.getHeight()) > layoutHeight)
            randomY -= bitmap.getHeight();

        moveMatrix.postTranslate(randomX, randomY);

        snapBitmapView.addSticker(item, baseMatrix, moveMatrix, scaleMatrix);

        if (snapBitmapView.getVisibility() != View.VISIBLE) {
            snapBitmapView.setVisibility(View.VISIBLE);
        }
        // The overlay is shown if hidden, then redrawn with the new sticker.
        snapBitmapView.invalidate();
        snapBitmapView.refreshStickers();
    }


    private void clearStickers() {
        snapBitmapView.clearStickers();
    }


    /**
     * Moves the beauty filter to a level in steps. Level 3 sets 2, then 3 after 100 ms. Level 5
     * and unknown levels set 1, then 2 at 100 ms and 3 at 200 ms. Levels 0–2 are set directly.
     */
    private void setBeautyStep(final int level) {
        switch (level) {
            case 0:
            case 1:
                filterRecyclerView.setBeautyFilterStep(level);
                break;
            case 2:
                filterRecyclerView.setBeautyFilterStep(2);
                break;
            case 3:
                filterRecyclerView.setBeautyFilterStep(2);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        filterRecyclerView.setBeautyFilterStep(3);
                    }
                }, 100);
                break;
            case 5:
            default:

                filterRecyclerView.setBeautyFilterStep(1);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        filterRecyclerView.setBeautyFilterStep(2);

                    }
                }, 100);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        filterRecyclerView.setBeautyFilterStep(3);
                    }
                }, 200);

                break;
        }
    }

    /**
     * Screen size recorded by layoutPreview; used for focus mapping and emoji layout.
     */
    private int screenWidth, screenHeight;

    private void updateEmojiLayout(float ratio) {
        RelativeLayout.LayoutParams params =
                (RelativeLayout.LayoutParams) emojiIcon.getLayoutParams();
        // The emoji is a square of width/6 with a width/50 margin. For square previews the bottom
        // margin also gains half of (surface height − width). Example: 1080 wide, 1440 tall
        // surface gives 180 + 21 = 201px.
        params.width = screenWidth / 6;
        params.height = screenWidth / 6;
        if (ratio != 1) {
            params.setMargins(screenWidth / 50, 0, 0, screenWidth / 50);
        } else {
            params.setMargins(screenWidth / 50, 0, 0, (glSurfaceView.getMeasuredHeight() - screenWidth) / 2 + screenWidth / 50);
        }
        emojiIcon.setLayoutParams(params);
    }

    private int randomEmoji() {
        // Picks an integer from 1 to 118 inclusive, stores it as the sticker id for the next frame
        // and loads the matching asset into the emoji view.
        int iconId = (int) (Math.random() * (118 - 1 + 1)) + 1;
        stickerId = iconId;
        CameraUtils.loadAssetIntoView(this, "", "" + iconId, emojiIcon, "");
        return iconId;
    }

    private void recycleCollage() {
        // Every frame not yet recycled is recycled, then the list is emptied; the list object
        // itself is kept.
        if (collageBitmaps != null && collageBitmaps.size() > 0) {
            for (int i = 0; i < collageBitmaps.size(); i++) {
                if (collageBitmaps.get(i) != null && !collageBitmaps.get(i).isRecycled())
                    collageBitmaps.get(i).recycle();
            }
            collageBitmaps.clear();
        }
    }

    private void animatePanel(final boolean shouldHideActionbar,final Animator... animators) {
        // Panel buttons, taps and back are blocked until the whole set ends. The panel animators
        // play together with the optional bar animations.
        controlsEnabled = false;
        toggleAnimator = new AnimatorSet();
        toggleAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                controlsEnabled = true;
            }
        });

        List<Animator> animate = new ArrayList<>();

        for(Animator ani: animators) {
            animate.add(ani);
        }

        if (shouldHideActionbar) {
            int fromHeight;
            int toHeight;
            int fromProgress;
            int toProgress;
            // The direction comes from the current bar height. Taller than bottomActionHeight
            // shrinks it and the shutter; otherwise both grow back. Example: default 400, bottom
            // 250 — opening goes 400 → 250, and closing sees 250, not above 250, so it goes 250 →
            // 400.
            if (actionBarHeight > bottomActionHeight) {
                fromHeight = defaultActionBarHeight;
                toHeight = bottomActionHeight;
                fromProgress = ResourceUtil.getDimensionPixelOffset(R.dimen.camera_actionbar_picture);
                toProgress = ResourceUtil.getDimensionPixelOffset(R.dimen.camera_action_btn_wh);
            } else {
                fromHeight = bottomActionHeight;
                toHeight = defaultActionBarHeight;
                fromProgress = ResourceUtil.getDimensionPixelOffset(R.dimen.camera_action_btn_wh);
                toProgress = ResourceUtil.getDimensionPixelOffset(R.dimen.camera_actionbar_picture);
            }

            ValueAnimator actionBarAnimator = ObjectAnimator.ofInt(fromHeight, toHeight);
            actionBarAnimator.setDuration(200);
            actionBarAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    int value = (int) valueAnimator.getAnimatedValue();
                    RelativeLayout.LayoutParams params =
                            (RelativeLayout.LayoutParams) actionBar.getLayoutParams();
                    params.height = value;
                    // Each frame also updates actionBarHeight, so the next call sees the height
                    // this animation reached.
                    actionBarHeight = value;
                    actionBar.setLayoutParams(params);
                }
            });
            animate.add(actionBarAnimator);

            ValueAnimator progressAnimator = ObjectAnimator.ofInt(fromProgress, toProgress);
            progressAnimator.setDuration(200);
            progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    int value = (int) valueAnimator.getAnimatedValue();
                    LinearLayout.LayoutParams params =
                            (LinearLayout.LayoutParams) takePictureButton.getLayoutParams();
                    // The shutter button height moves between the picture-size and button-size
                    // dimensions in step with the bar.
                    params.height = value;
                    takePictureButton.setLayoutParams(params);
                }
            });
            animate.add(progressAnimator);
        }
        toggleAnimator.playTogether(animate);
        toggleAnimator.start();
    }


}

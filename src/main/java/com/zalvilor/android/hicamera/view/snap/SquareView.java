/*
 * SquareView is an editing view that shows a source bitmap in a preview frame and lays an effect
 * over it in a second image view: a blurred square thumbnail, mosaic, motion blur, oil paint,
 * radial blur or a plain color. setSourceImage must run first, because it stores the source, wires
 * the title bar, builds the color palette, renders the default blur and sizes the frame after
 * layout. Button clicks and seek bar releases go through two shared listeners to select and apply
 * methods, and each of these replaces the one result bitmap the view owns. The square toggle
 * switches the frame between a square and the picture's own fitted shape. saveImage and getBitmap
 * draw the frame at source resolution, and release takes down listeners, tasks and bitmaps.
 */
package com.zalvilor.android.hicamera.view.snap;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zalvilor.android.blur.MotionBlur;
import com.zalvilor.android.blur.OilBlur;
import com.zalvilor.android.blur.RadialBlur;
import com.zalvilor.android.cameralib.ColorAdapter;
import com.zalvilor.android.cameralib.ImageUtils;
import com.zalvilor.android.cameralib.MediaScanner;
import com.zalvilor.android.cameralib.analytics.Analytics;
import com.zalvilor.android.cameralib.utils.CameraUtils;
import com.zalvilor.android.cameralib.view.TitleBar;
import com.zalvilor.android.hicamera.R;
import com.zalvilor.android.ui.base.BaseActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;

public class SquareView extends RelativeLayout {
    /**
     * Callbacks to the host: onSaveRequest fires when the title bar's right button is clicked,
     * onSaveComplete fires after saveImage writes a new file, and onClose fires from close() after
     * release().
     */
    public interface SquareViewListener {
        void onSaveRequest();
        void onSaveComplete();
        void onClose();
    }
    private ImageView previewImage;
    private ImageView squareImage;
    private ImageView squareButton;
    private ImageView blurButton;
    private ImageView oilButton;
    private ImageView motionButton;
    private ImageView radialButton;
    private ImageView mosaicButton;
    private ImageView colorButton;
    private SeekBar blurSeekBar;
    private SeekBar oilSeekBar;
    private SeekBar motionSeekBar;
    private SeekBar radialSeekBar;
    private SeekBar mosaicSeekBar;
    private TextView squareLabel;
    private TextView blurLabel;
    private TextView motionLabel;
    private TextView mosaicLabel;
    private TextView oilLabel;
    private TextView radialLabel;
    private TextView colorLabel;
    private LinearLayout previewContainer;
    private FrameLayout previewFrame;
    private BaseActivity activity;
    //original image
    private Bitmap sourceBitmap;
    /**
     * Width divided by height of the source. Exactly 1 selects setMarginLayout for a square
     * picture; any other value selects computeFitSize.
     */
    private float aspectRatio = 1f;
    /**
     * The single effect bitmap this view holds. Every effect path recycles the previous one before
     * storing its own.
     */
    private Bitmap resultBitmap = null;
    /**
     * Only applyBlur sets this; it wraps resultBitmap with bitmap filtering turned on.
     */
    private BitmapDrawable resultDrawable = null;

    /**
     * Starts true, so the frame is square until the square button first closes it.
     */
    private boolean squareOpen = true;
    /**
     * Stores the size returned by the CameraUtils layout helpers when restoreSquare and
     * toggleSquare run.
     */
    private int squareSize = 0;
    /**
     * Mode key that toggleSquare switches on when it reopens the square. It stays empty until
     * setSourceImage sets it to "blur".
     */
    private String currentMode = "";
    private TitleBar toolbarHelper = null;
    private SquareViewListener squareListener;
    private Context context;
    /**
     * Fraction from 0 to 1, scaled by 55 in applyBlur: 0.7 gives radius 38 and 1.0 gives 55.
     */
    private float blurAmount = 0.7f;
    /**
     * These four defaults hold until their seek bars are released; after that each one takes the
     * bar's raw progress.
     */
    private int mosaicSize = 14;
    private int motionLength = 70;
    private int oilRange = 14;
    private int radialAmount = 280;
    private int bitmapWidth = 0;
    private int bitmapHeight = 0;

    private RecyclerView colorList;
    private ColorAdapter colorAdapter;
    /**
     * -1 means no color picked, so any palette tap counts as a change.
     */
    private int selectedColorIndex = -1;
    private int[] colors = null;
    /**
     * Drawable for the title bar's left button. setSourceImage reads it, so set it before that
     * call.
     */
    private int backBtnSrc;
    static {
        // Loads the native library when the class is initialized. If the library is not found, the
        // load throws UnsatisfiedLinkError.
        System.loadLibrary("native-lib");
    }



    public SquareView(Context context) {
        super(context);
        initViews(context);
    }

    public SquareView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews(context);
    }

    /**
     * Both constructors share this. Field initializers run before the constructor body, so
     * clickListener and seekBarListener are already set when all seven buttons and five seek bars
     * are wired here.
     */
    private void initViews(Context ctx){
        context = ctx;
        LayoutInflater.from(context).inflate(R.layout.view_square, this, true);

        previewImage = (ImageView) findViewById(R.id.iv_preview);
        squareImage = (ImageView) findViewById(R.id.iv_square);

        previewContainer = (LinearLayout) findViewById(R.id.ll_preView);
        previewFrame = (FrameLayout) findViewById(R.id.rl_preView);

        squareButton = (ImageView) findViewById(R.id.btn_square);
        squareButton.setOnClickListener(clickListener);
        blurButton = (ImageView) findViewById(R.id.btn_blur);
        blurButton.setOnClickListener(clickListener);
        mosaicButton = (ImageView) findViewById(R.id.btn_mosaic);
        mosaicButton.setOnClickListener(clickListener);
        motionButton = (ImageView) findViewById(R.id.btn_motion);
        motionButton.setOnClickListener(clickListener);
        oilButton = (ImageView) findViewById(R.id.btn_oil);
        oilButton.setOnClickListener(clickListener);
        radialButton = (ImageView) findViewById(R.id.btn_radial);
        radialButton.setOnClickListener(clickListener);
        colorButton = (ImageView) findViewById(R.id.btn_color);
        colorButton.setOnClickListener(clickListener);

        blurSeekBar = (SeekBar) findViewById(R.id.seekBar_blur);
        blurSeekBar.setOnSeekBarChangeListener(seekBarListener);
        mosaicSeekBar = (SeekBar) findViewById(R.id.seekBar_mosaic);
        mosaicSeekBar.setOnSeekBarChangeListener(seekBarListener);
        motionSeekBar = (SeekBar) findViewById(R.id.seekBar_motion);
        motionSeekBar.setOnSeekBarChangeListener(seekBarListener);
        oilSeekBar = (SeekBar) findViewById(R.id.seekBar_oil);
        oilSeekBar.setOnSeekBarChangeListener(seekBarListener);
        radialSeekBar = (SeekBar) findViewById(R.id.seekBar_radial);
        radialSeekBar.setOnSeekBarChangeListener(seekBarListener);

        squareLabel = (TextView)findViewById(R.id.tv_square);
        blurLabel = (TextView)findViewById(R.id.tv_blur);
        motionLabel = (TextView)findViewById(R.id.tv_motion);
        oilLabel = (TextView)findViewById(R.id.tv_oil);
        radialLabel = (TextView)findViewById(R.id.tv_radial);
        mosaicLabel = (TextView)findViewById(R.id.tv_mosaic);
        colorLabel = (TextView)findViewById(R.id.tv_color);
    }
    public void setBackBtnSrc(int src) {
        backBtnSrc = src;
    }
    public void setSourceImage(BaseActivity activity, Bitmap bitmap) {
        // A null bitmap returns at once and leaves every field as it was.
        if (bitmap == null) {
            return;
        }
        this.activity = activity;
        this.sourceBitmap = bitmap;

        // The TitleBar is created only once, so later calls reuse it and just re-set its buttons.
        if (toolbarHelper == null) {
            toolbarHelper = new TitleBar(activity,(ViewGroup) findViewById(R.id.toolbar));
        }
        toolbarHelper.setLeftButton(clickListener,backBtnSrc);

        // Renders the default blur at blurAmount 0.7, which is radius 38.
        applyBlur();
        blurSeekBar.setVisibility(View.VISIBLE);

        toolbarHelper.setRightButton(clickListener, R.drawable.selector_right);

        bitmapWidth = sourceBitmap.getWidth();
        bitmapHeight = sourceBitmap.getHeight();
        // Float division, so a 3000x4000 source gives 0.75 rather than 0.
        aspectRatio = ((float) bitmapWidth) / bitmapHeight;

        colorList = (RecyclerView) findViewById(R.id.rcy_color);
        TypedArray ar = getContext().getResources().obtainTypedArray(R.array
                .graffiti_colors2);
        // One slot shorter than the resource array; for example, 9 entries give 8 colors. Entries
        // that are not colors read as 0.
        colors = new int[ar.length() - 1];
        // the first entry of the color array is skipped
        for (int i = 0; i < colors.length; i++) {
            colors[i] = ar.getColor(i + 1, 0);
        }
        // The TypedArray is recycled only after every color has been read from it.
        ar.recycle();
        colorAdapter = new ColorAdapter(context, colors);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        colorList.setLayoutManager(linearLayoutManager);
        currentMode = "blur";
        colorList.setAdapter(colorAdapter);
        colorAdapter.setOnColorClickListener(colorSelectedListener);
        if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
            previewImage.setImageBitmap(sourceBitmap);
        }

        // post waits for the next pass of the UI loop, when the container has been measured.
        // runOnUiThread is already on the UI thread here, so it runs its action at once.
        previewContainer.post(new Runnable() {
            @Override
            public void run() {

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // This local squareSize shadows the field, so the field is not updated on
                        // this path.
                        int squareSize = CameraUtils.setSquareLayout(previewContainer,previewFrame);
                        if(aspectRatio != 1f) {
                            CameraUtils.computeFitSize(squareSize, squareSize,
                                    previewFrame, previewImage, bitmapWidth, bitmapHeight);
                        } else {
                            CameraUtils.setMarginLayout(previewFrame,previewImage);
                        }
                    }
                });
            }
        });
    }
    /**
     * Reopens the square only if it is closed. It matches toggleSquare's reopen branch but logs no
     * analytics event and does not re-apply the current mode, because its callers select a mode
     * themselves.
     */
    private void restoreSquare(){
        if (!squareOpen) {
            squareButton.setImageResource(R.drawable.icon_square_open);
            squareLabel.setTextColor(getResources().getColor(R.color.setting_text_color));
            squareOpen = true;
            squareSize = CameraUtils.setSquareLayout(previewContainer,previewFrame);
            if(aspectRatio != 1f) {
                CameraUtils.computeFitSize(squareSize, squareSize,
                        previewFrame, previewImage, bitmapWidth, bitmapHeight);
            } else {
                CameraUtils.setMarginLayout(previewFrame,previewImage);
            }
        }
    }
    private void applyBlur() {
        if(sourceBitmap == null)
            return;
        // The radius is truncated to an int: blurAmount 0.7 gives 38 and 0 gives 0. If the helper
        // returns null, the previous result stays on screen.
        Bitmap result = ImageUtils.cropSquareThumbnail(context, sourceBitmap, (int)(blurAmount*55f));
        if(result != null) {
            recycleResult();
            resultBitmap = result;
            resultDrawable = new BitmapDrawable(getResources(),resultBitmap);
            resultDrawable.setFilterBitmap(true);
            squareImage.setImageDrawable(resultDrawable);
        }
    }
    private void recycleResult() {
        if (resultBitmap != null && !resultBitmap.isRecycled()) {
            // Detaches the bitmap from the image view before recycling it, so the view is never
            // left drawing a recycled bitmap.
            squareImage.setImageDrawable(null);
            resultBitmap.recycle();
            resultBitmap = null;
            System.gc();
        }
    }
    private void applyMosaic(){
        // Passes the container's measured width along with the cell size. The returned bitmap is
        // installed as is, without a null check.
        Bitmap mResult = ImageUtils.applyMosaic(sourceBitmap, mosaicSize,previewContainer.getMeasuredWidth());
        recycleResult();
        resultBitmap = mResult;
        squareImage.setImageBitmap(resultBitmap);
    }
    private void applyMotionBlur() {
        // The progress indicator stays up until motionCallback runs.
        activity.showProgress();
        // Works on a mutable ARGB_8888 copy of the source, which leaves sourceBitmap itself
        // untouched by this call.
        MotionBlur.blurAsync(sourceBitmap.copy(Bitmap.Config.ARGB_8888, true), motionLength,
                motionCallback);
    }
    private MotionBlur.MotionBlurCallback motionCallback
            = new MotionBlur.MotionBlurCallback() {
        @Override
        public void onResult(Bitmap result) {
            // A null result keeps the previous effect, but the progress indicator is hidden either
            // way.
            if (result != null) {
                recycleResult();
                resultBitmap = result;
                squareImage.setImageBitmap(resultBitmap);
            }
            activity.hideProgress();
        }
    };
    private void applyOilBlur() {
        // On a null result the method returns before recycling, so the current effect stays.
        Bitmap mResult = OilBlur.oilPaint(sourceBitmap, oilRange);
        if(mResult == null)
            return;
        recycleResult();
        resultBitmap = mResult;
        squareImage.setImageBitmap(resultBitmap);
    }
    private void applyRadialBlur() {
        activity.showProgress();
        // Unlike the motion path, this hands the source bitmap itself to the async task.
        RadialBlur.blurAsync(sourceBitmap, radialAmount, radialCallback);
    }
    private RadialBlur.RadialBlurCallback radialCallback
            = new RadialBlur.RadialBlurCallback() {
        @Override
        public void onResult(Bitmap result) {
            if (result != null) {
                recycleResult();
                resultBitmap = result;
                squareImage.setImageBitmap(resultBitmap);
            }
            activity.hideProgress();
        }
    };
private ColorAdapter.OnColorClickListener colorSelectedListener = new ColorAdapter
        .OnColorClickListener() {
    @Override
    public void onColorSelected(int position) {
        // Picking the already selected position is ignored. The index starts unset and is cleared
        // each time color mode is entered, so any first tap there applies.
        if (selectedColorIndex == position)
            return;
        selectedColorIndex = position;
        // Frees the current effect the same way recycleResult does, because the color fill
        // replaces it.
        if (resultBitmap != null
                && !resultBitmap.isRecycled()) {
            squareImage.setImageDrawable(null);
            resultBitmap.recycle();
            resultBitmap = null;
            System.gc();
        }
        // The palette can be used while the square is closed, so picking a color reopens it.
        restoreSquare();
        HashMap<String, String> tmp = new HashMap<>();
        Bundle v = new Bundle();
        // Position and color are sent as strings. The color is the int value written in decimal
        // after a "#".
        tmp.put("position",position+"");
        v.putString("position",position+"");
        tmp.put("colorvalue","#"+colors[position]);
        v.putString("colorvalue","#"+colors[position]);
        Analytics.getInstance().onEventWithParams(context, "btn_color", tmp);
        // Clears the bitmap so that the background color alone fills the square image.
        squareImage.setImageBitmap(null);
        squareImage.setBackgroundColor(colors[position]);
    }
};
private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        switch(seekBar.getId()) {
            case R.id.seekBar_blur:
                // While the blur bar is dragged, only a value of exactly 0 is applied, which sets
                // blurAmount to 0 and radius to 0. Every other value waits until the bar is
                // released.
                if (progress == 0){
                    blurAmount = progress/100f;;
                    applyBlur();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        switch (seekBar.getId()) {
            case R.id.seekBar_blur:
                // Progress 70 becomes 0.7, which gives blur radius 38.
                blurAmount = ((float)seekBar.getProgress())/100f;;
                applyBlur();
                break;
            case R.id.seekBar_mosaic:
                // The mosaic, motion, oil and radial bars pass their raw progress straight to
                // their effect.
                mosaicSize = seekBar.getProgress();
                applyMosaic();
                break;
            case R.id.seekBar_motion:
                motionLength = seekBar.getProgress();
                applyMotionBlur();
                break;
            case R.id.seekBar_oil:
                oilRange = seekBar.getProgress();
                applyOilBlur();
                break;
            case R.id.seekBar_radial:
                radialAmount = seekBar.getProgress();
                applyRadialBlur();
                break;
        }
    }
};
    public void close() {
        // Resources are freed before the host hears onClose.
        release();
        if(squareListener != null)
            squareListener.onClose();
    }
/**
 * Frees the effect bitmap, cancels the async blur tasks, and unhooks every listener before
 * dropping context and activity. The effect, analytics and save paths all read those fields.
 */
public void   release(){
        previewImage.setImageDrawable(null);
        squareImage.setImageDrawable(null);
        if (colorAdapter != null) {
            colorAdapter.releaseResources();
        }
        if (resultBitmap != null && !resultBitmap.isRecycled()) {
            resultDrawable = null;
            resultBitmap.recycle();
            resultBitmap = null;
        }
        if (toolbarHelper != null) {
            toolbarHelper.release();
        }
        // Both tasks are cancelled before their callbacks are set to null.
        RadialBlur.cancelTask();
        MotionBlur.cancelTask();
        motionCallback = null;
        radialCallback = null;
    squareButton.setOnClickListener(null);
    blurButton.setOnClickListener(null);
    mosaicButton.setOnClickListener(null);
    motionButton.setOnClickListener(null);
    oilButton.setOnClickListener(null);
    radialButton.setOnClickListener(null);
    colorButton.setOnClickListener(null);
    clickListener = null;
    blurSeekBar.setOnSeekBarChangeListener(null);
    oilSeekBar.setOnSeekBarChangeListener(null);
    radialSeekBar.setOnSeekBarChangeListener(null);
    mosaicSeekBar.setOnSeekBarChangeListener(null);
    motionSeekBar.setOnSeekBarChangeListener(null);
    seekBarListener = null;

    if (colorAdapter != null) {
        colorAdapter.setOnColorClickListener(null);
    }
    colorSelectedListener =null;

    // Glide's memory cache is cleared while context is still set, just before context is nulled.
    Glide.get(context).clearMemory();
    context = null;
    activity = null;
    System.gc();
}
/**
 * Closing the square resets the mode buttons, which hides the seek bars and palette, fits the
 * frame to the picture's ratio inside the container, and makes the preview fill it. Reopening
 * restores the square layout and re-selects the current mode, which applies its effect again.
 */
private void toggleSquare() {
        if(sourceBitmap == null)
            return;
        if (squareOpen) {
            squareButton.setImageResource(R.drawable.icon_square_close);
            squareLabel.setTextColor(getResources().getColor(R.color.line_pink));
            resetModeButtons();
            Analytics.getInstance().onEvent(context, "btn_square_remove");
            squareOpen = false;

            // Uses the container's measured size as the bounds for fitting bitmapWidth by
            // bitmapHeight.
            squareSize = CameraUtils.applyFitSize( previewContainer.getMeasuredWidth(),
                    previewContainer.getMeasuredHeight(),
                    previewContainer, previewFrame, bitmapWidth,bitmapHeight);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            previewImage.setLayoutParams(layoutParams);
        } else {
            squareButton.setImageResource(R.drawable.icon_square_open);
            squareLabel.setTextColor(getResources().getColor(R.color.setting_text_color));
            Analytics.getInstance().onEvent(context, "btn_square_add");
            squareOpen = true;

            squareSize = CameraUtils.setSquareLayout(previewContainer,previewFrame);
            if(aspectRatio != 1f) {
                CameraUtils.computeFitSize(squareSize, squareSize,
                        previewFrame, previewImage, bitmapWidth,bitmapHeight);
            } else {
                CameraUtils.setMarginLayout(previewFrame,previewImage);
            }
        }
        // Only a reopen re-applies an effect. A close leaves no mode highlighted.
        if(squareOpen) {
            switch (currentMode) {
                case "blur":
                    selectBlur();
                    break;
                case "mosaic":
                    selectMosaic();
                    break;
                case "motion":
                    selectMotion();
                    break;
                case "oil":
                    selectOil();
                    break;
                case "radial":
                    selectRadial();
                    break;
                case "color":
                    selectColor();
                    break;
            }
        }
    }

private void selectBlur() {
    // There is no source check here, because applyBlur checks for a null source itself.
    resetModeButtons();
    blurButton.setImageResource(R.drawable.icon_blur_drak);
    blurLabel.setTextColor(getResources().getColor(R.color.line_pink));
    blurSeekBar.setVisibility(View.VISIBLE);
    currentMode = "blur";
    Analytics.getInstance().onEvent(context, "edit_btn_blur");
    applyBlur();

}

    private void selectMosaic() {
        if(sourceBitmap == null)
            return;
        resetModeButtons();
        mosaicButton.setImageResource(R.drawable.icon_mosaic_drak);
        mosaicLabel.setTextColor(getResources().getColor(R.color.line_pink));
        mosaicSeekBar.setVisibility(View.VISIBLE);
        currentMode = "mosaic";
        Analytics.getInstance().onEvent(context, "edit_btn_masaike");
        applyMosaic();
    }
    private void selectMotion() {
        if(sourceBitmap == null)
            return;
        resetModeButtons();
        motionButton.setImageResource(R.drawable.icon_motion_selected);
        motionLabel.setTextColor(getResources().getColor(R.color.line_pink));
        motionSeekBar.setVisibility(View.VISIBLE);
        currentMode = "motion";
        // Motion, oil and radial all log the same event name as blur.
        Analytics.getInstance().onEvent(context, "edit_btn_blur");
        applyMotionBlur();
    }
    private void selectOil() {
        if(sourceBitmap == null)
            return;
        resetModeButtons();
        oilButton.setImageResource(R.drawable.icon_particle_selected);
        oilLabel.setTextColor(getResources().getColor(R.color.line_pink));
        oilSeekBar.setVisibility(View.VISIBLE);
        currentMode = "oil";
        Analytics.getInstance().onEvent(context, "edit_btn_blur");
        applyOilBlur();
    }

    private void selectRadial() {
        if(sourceBitmap == null)
            return;
        resetModeButtons();
        radialButton.setImageResource(R.drawable.icon_radial_selected);
        radialLabel.setTextColor(getResources().getColor(R.color.line_pink));
        radialSeekBar.setVisibility(View.VISIBLE);
        currentMode = "radial";
        Analytics.getInstance().onEvent(context, "edit_btn_blur");
        applyRadialBlur();
    }
    /**
     * Returns all six effect buttons and labels to their plain look and hides every control. The
     * square button is left as it is. colorList stays null until setSourceImage has run.
     */
    private void resetModeButtons () {
        mosaicButton.setImageResource(R.drawable.icon_mosaic_light);
        blurButton.setImageResource(R.drawable.icon_blur_light);
        motionButton.setImageResource(R.drawable.icon_motion_default);
        oilButton.setImageResource(R.drawable.icon_particle_default);
        radialButton.setImageResource(R.drawable.icon_radial_default);
        colorButton.setImageResource(R.drawable.icon_color_default);
        blurSeekBar.setVisibility(View.GONE);
        mosaicSeekBar.setVisibility(View.GONE);
        motionSeekBar.setVisibility(View.GONE);
        oilSeekBar.setVisibility(View.GONE);
        radialSeekBar.setVisibility(View.GONE);
        if(colorList != null){
            colorList.setVisibility(GONE);
        }

        blurLabel.setTextColor(getResources().getColor(R.color.setting_text_color));
        motionLabel.setTextColor(getResources().getColor(R.color.setting_text_color));
        oilLabel.setTextColor(getResources().getColor(R.color.setting_text_color));
        radialLabel.setTextColor(getResources().getColor(R.color.setting_text_color));
        mosaicLabel.setTextColor(getResources().getColor(R.color.setting_text_color));
        colorLabel.setTextColor(getResources().getColor(R.color.setting_text_color));
    };

    /**
     * No bitmap work happens here. The current effect stays visible until a palette color is
     * tapped.
     */
    private void selectColor() {
        resetModeButtons();
        currentMode = "color";
        selectedColorIndex = -1;
        colorButton.setImageResource(R.drawable.icon_color_selected);
        colorLabel.setTextColor(getResources().getColor(R.color.line_pink));

        if (colorList != null) {
            colorList.setVisibility(VISIBLE);
        }
    }
private OnClickListener clickListener = new OnClickListener() {
    @Override
    public void onClick(View v) {
        int i = v.getId();
        // iv_back and iv_right1 are the title bar buttons wired in setSourceImage.
        if (i == R.id.iv_back) {
            close();

        } else if (i == R.id.iv_right1) {
            // Disables the save button until saveImage turns it back on. squareListener must
            // already be set.
            findViewById(R.id.iv_right1).setEnabled(false);
            squareListener.onSaveRequest();

        } else if (i == R.id.btn_square) {
            toggleSquare();

        } else if (i == R.id.btn_blur) {
            // Each effect button reopens the square before selecting its mode, while the color
            // button leaves the frame as it is.
            restoreSquare();
            selectBlur();

        } else if (i == R.id.btn_mosaic) {
            restoreSquare();
            selectMosaic();

        } else if (i == R.id.btn_motion) {
            restoreSquare();
            selectMotion();

        } else if (i == R.id.btn_oil) {
            restoreSquare();
            selectOil();

        } else if (i == R.id.btn_radial) {
            restoreSquare();
            selectRadial();

        } else if (i == R.id.btn_color) {
            selectColor();

        }
    }
};
    /**
     * Renders the preview frame, image plus effect, in the frame's shape (a square while the square
     * is open, the picture's own once it is closed) with its longer side the larger source
     * dimension. For example, a 3000x4000 source gives a 4000x4000 JPEG, and a 1000 px frame is
     * drawn at scale 4.0. If the file already exists, nothing is written and the listener is not
     * told.
     */
    public void saveImage(String fileName) {
        Bitmap result = renderFrame();
        final String path = CameraUtils.getStoragePath(context) + fileName;
        File file = new File(path);
        // Creates any missing parent directories before the existence check.
        file.getParentFile().mkdirs();

        boolean success = false;

        if (!file.exists()) {
            // Save the image
            OutputStream outputStream = null;
            try {
                outputStream = ImageUtils.openOutputStream(context, path);
                // Writes a JPEG at quality 100 to the stream ImageUtils opens for the path.
                result.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                outputStream.flush();

                // Registers the file with MediaStore by path and display name, then starts a
                // MediaScanner for the same path.
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, path);
                values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
                context.getContentResolver().insert(MediaStore.Images.Media
                        .EXTERNAL_CONTENT_URI, values);
                new MediaScanner(context, path);
                success = true;
            } catch (FileNotFoundException ex) {
                Analytics.getInstance().reportError(context, ex);
            } catch (IOException e) {
                Analytics.getInstance().reportError(context, e);
            } catch (IllegalArgumentException e) {
                Analytics.getInstance().reportError(context, e);
            } finally {
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // Re-enabled whether or not the write succeeded, which pairs with the disable in the click
        // handler.
        findViewById(R.id.iv_right1).setEnabled(true);

        if (success) {
            // The rendered bitmap is left in CameraUtils.cachedBitmap for later use, and the host
            // is told only after a successful write.
            CameraUtils.cachedBitmap = result;
            squareListener.onSaveComplete();
        }
    }
    /**
     * The rendering saveImage makes, in the frame's shape with its longer side the larger source
     * dimension, but returns null if allocation runs out of memory. The preview image is cleared
     * after drawing.
     */
    public Bitmap getBitmap() {
        Bitmap result = null;
        try {
            result = renderFrame();
        } catch (OutOfMemoryError e) {
            System.gc();
            com.ralsadex.framework.c.b.isDebug();
        }
        if (result == null) {
            return null;
        }
        // The preview is cleared only when a bitmap was produced.
        previewImage.setImageDrawable(null);
        return result;
    }
    /** Draws the preview frame in its own shape, its longer side scaled to the larger source side. */
    private Bitmap renderFrame() {
        // Scale is the longer source side over the longer frame side. A 3000x4000 source in a
        // 1000x1000 frame gives 4.0 and a 4000x4000 output; a closed frame of 750x1000 gives
        // 3000x4000.
        float scale = Math.max(bitmapWidth, bitmapHeight)/(float)Math.max(previewFrame.getMeasuredWidth(), previewFrame.getMeasuredHeight());
        Bitmap result = Bitmap.createBitmap(Math.round(previewFrame.getMeasuredWidth()*scale),
                Math.round(previewFrame.getMeasuredHeight()*scale), Bitmap.Config.ARGB_8888);
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        Canvas canvas = new Canvas(result);
        // The matrix makes the frame and its children draw at source size on the large canvas.
        canvas.setMatrix(matrix);
        previewFrame.draw(canvas);
        return result;
    }
    /**
     * onSaveRequest and onSaveComplete are called without a null check, so set this before save is
     * possible.
     */
    public void setSquareViewListener(SquareViewListener listener) {
        squareListener = listener;
    }

}

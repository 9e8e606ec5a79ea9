package com.zalvilor.android.hicamera.edit.mode;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.zalvilor.android.cameralib.ImageUtils;
import com.zalvilor.android.cameralib.utils.CameraUtils;
import com.zalvilor.android.cameralib.view.TitleBar;
import com.zalvilor.android.hicamera.R;
import com.zalvilor.android.hicamera.edit.EditImageActivity;
import com.zalvilor.android.ui.base.BaseFragment;

/**
 * Range (adjust) editor: exposure, contrast and saturation sliders of 0..100 with 50 as no change,
 * mapped as the camera's adjustments (FilterBackRecyclerView) map them, applied to the pixels
 * with a colour matrix when a slider is released. Confirm hands the adjusted bitmap to
 * EditImageActivity.
 */
public class RangeEditFragment extends BaseFragment {

    private ImageView previewImage;
    private SeekBar exposureBar, contrastBar, saturationBar;
    private EditImageActivity editActivity = null;
    private Bitmap bitmap = null;
    /** The bitmap scaled down to the screen, so the preview renders quickly. */
    private Bitmap previewSource = null;
    private Bitmap previewBitmap = null;
    private boolean confirmed = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateRootView(inflater, R.layout.fragment_range);
    }

    @Override
    protected void initViews() {
        super.initViews();
        previewImage = (ImageView) rootView.findViewById(R.id.iv_preview);
        exposureBar = (SeekBar) rootView.findViewById(R.id.seekbar_exposure);
        contrastBar = (SeekBar) rootView.findViewById(R.id.seekbar_contrast);
        saturationBar = (SeekBar) rootView.findViewById(R.id.seekbar_saturation);
    }

    @Override
    protected void initData() {
        super.initData();
        TitleBar titleBar = getTitleBar();
        editActivity = (EditImageActivity) context;
        bitmap = editActivity.getBitmap();
        titleBar.setLeftButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!confirmed) {
                    confirmed = true;
                    closeFragment();
                }
            }
        }, R.drawable.selector_unsaved);
        if (bitmap != null && !bitmap.isRecycled()) {
            Point screen = CameraUtils.getScreenSize(context);
            previewSource = bitmap.getWidth() > screen.x || bitmap.getHeight() > screen.y
                    ? ImageUtils.scaleBitmap(bitmap, screen.x, screen.y, true) : bitmap;
            refreshPreview();
            titleBar.setRightButton(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!confirmed) {
                        confirmed = true;
                        editActivity.setBitmap(adjust(bitmap, exposureBar.getProgress(),
                                contrastBar.getProgress(), saturationBar.getProgress()));
                        closeFragment();
                    }
                }
            }, R.drawable.selector_right);
            exposureBar.setOnSeekBarChangeListener(rangeListener);
            contrastBar.setOnSeekBarChangeListener(rangeListener);
            saturationBar.setOnSeekBarChangeListener(rangeListener);
        }
    }

    private SeekBar.OnSeekBarChangeListener rangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            refreshPreview();
        }
    };

    @Override
    public void onClick(View view) {
    }

    private void refreshPreview() {
        Bitmap old = previewBitmap;
        previewBitmap = adjust(previewSource, exposureBar.getProgress(), contrastBar.getProgress(),
                saturationBar.getProgress());
        previewImage.setImageBitmap(previewBitmap);
        if (old != null && old != previewSource) {
            old.recycle();
        }
    }

    /**
     * Each value is 0..100. Exposure 50 +/- 50 scales the colours by 2^(-0.2..0.2); contrast
     * spreads them about the middle grey by 0.8..1.0 below 50 and 1.0..1.4 from 50; saturation
     * mixes grey and colour by 0..2. All three at 50 give the source back.
     */
    static Bitmap adjust(Bitmap source, int exposure, int contrast, int saturation) {
        if (exposure == 50 && contrast == 50 && saturation == 50) {
            return source;
        }
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(saturation / 50f);
        float c = contrast < 50 ? 0.8f + 0.4f * contrast / 100 : 0.6f + 0.8f * contrast / 100;
        float offset = 127.5f * (1 - c);
        matrix.postConcat(new ColorMatrix(new float[]{
                c, 0, 0, 0, offset,
                0, c, 0, 0, offset,
                0, 0, c, 0, offset,
                0, 0, 0, 1, 0}));
        float e = (float) Math.pow(2, -0.2 + 0.4 * exposure / 100);
        ColorMatrix exposureMatrix = new ColorMatrix();
        exposureMatrix.setScale(e, e, e, 1);
        matrix.postConcat(exposureMatrix);
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        new Canvas(result).drawBitmap(source, 0, 0, paint);
        return result;
    }

    /** Frees the preview bitmaps; the editor's own bitmap stays. */
    private void clearPreview() {
        previewImage.setImageDrawable(null);
        if (previewBitmap != null && previewBitmap != previewSource) {
            previewBitmap.recycle();
        }
        if (previewSource != null && previewSource != bitmap) {
            previewSource.recycle();
        }
        previewBitmap = null;
        previewSource = null;
    }

    private void closeFragment() {
        clearPreview();
        FragmentManager fm = getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.remove(this);
        fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        transaction.show(editActivity.getFragment());
        editActivity = null;
        transaction.commit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!confirmed) {
                confirmed = true;
                clearPreview();
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}

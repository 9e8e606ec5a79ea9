package com.zalvilor.android.hicamera.edit.mode;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.zalvilor.android.hicamera.R;

/**
 * Range (adjust) editor: exposure, contrast and saturation sliders of 0..100 with 50 as no change,
 * mapped as the camera's adjustments (FilterBackRecyclerView) map them, applied to the pixels
 * with a colour matrix when a slider is released. Confirm hands the adjusted bitmap to
 * EditImageActivity.
 */
public class RangeEditFragment extends PreviewEditFragment {

    private SeekBar exposureBar, contrastBar, saturationBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateRootView(inflater, R.layout.fragment_range);
    }

    @Override
    protected void initViews() {
        super.initViews();
        exposureBar = (SeekBar) rootView.findViewById(R.id.seekbar_exposure);
        contrastBar = (SeekBar) rootView.findViewById(R.id.seekbar_contrast);
        saturationBar = (SeekBar) rootView.findViewById(R.id.seekbar_saturation);
    }

    @Override
    protected void initControls() {
        exposureBar.setOnSeekBarChangeListener(rangeListener);
        contrastBar.setOnSeekBarChangeListener(rangeListener);
        saturationBar.setOnSeekBarChangeListener(rangeListener);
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

    @Override
    protected Bitmap render(Bitmap source) {
        return adjust(source, exposureBar.getProgress(), contrastBar.getProgress(),
                saturationBar.getProgress());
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
}

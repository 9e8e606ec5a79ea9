package com.zalvilor.android.hicamera.edit.mode;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalvilor.android.hicamera.R;
import com.zalvilor.android.hicamera.view.WheelView;

/**
 * Rotate editor: quarter turns from the 90° button and a fine angle of -20..20° from the wheel.
 * The fine turn is scaled up so the picture still fills its frame. Confirm hands the rotated
 * bitmap to EditImageActivity.
 */
public class RotateEditFragment extends PreviewEditFragment {

    private WheelView wheelView;
    private int quarterTurns = 0;
    private float angle = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateRootView(inflater, R.layout.fragment_rotate);
    }

    @Override
    protected void initViews() {
        super.initViews();
        wheelView = (WheelView) rootView.findViewById(R.id.wheel_rotate);
        rootView.findViewById(R.id.tv_rotate_90).setOnClickListener(this);
    }

    @Override
    protected void initControls() {
        wheelView.setListener(new WheelView.OnWheelChangeListener() {
            @Override
            public void onWheelChanged(WheelView view, float scale) {
                angle = scale;
                refreshPreview();
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_rotate_90 && previewSource != null) {
            quarterTurns = (quarterTurns + 1) % 4;
            refreshPreview();
        }
    }

    @Override
    protected Bitmap render(Bitmap source) {
        return rotate(source, quarterTurns, angle);
    }

    /**
     * Turns by quarterTurns * 90° (width and height swap on odd turns), then by degrees about the
     * centre, scaled so the turned picture covers the whole frame. A 0° fine angle keeps every
     * pixel.
     */
    static Bitmap rotate(Bitmap source, int quarterTurns, float degrees) {
        Matrix turn = new Matrix();
        turn.postRotate(quarterTurns * 90);
        Bitmap turned = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), turn, true);
        if (degrees == 0) {
            return turned;
        }
        int w = turned.getWidth();
        int h = turned.getHeight();
        double rad = Math.toRadians(Math.abs(degrees));
        double cos = Math.cos(rad);
        double sin = Math.sin(rad);
        float scale = (float) Math.max((w * cos + h * sin) / w, (w * sin + h * cos) / h);
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.rotate(degrees, w / 2f, h / 2f);
        canvas.scale(scale, scale, w / 2f, h / 2f);
        canvas.drawBitmap(turned, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));
        if (turned != source) {
            turned.recycle();
        }
        return result;
    }
}

package com.zalvilor.android.hicamera.edit.mode;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalvilor.android.hicamera.R;
import com.zalvilor.android.hicamera.view.WheelView;

/**
 * Perspective editor: the wheel (-20..20) tilts the picture vertically or horizontally, as chosen
 * by the two direction buttons. A tilt pulls one edge in and stretches that trapezoid back over
 * the whole frame (Matrix.setPolyToPoly). Confirm hands the skewed bitmap to EditImageActivity.
 */
public class PerspectiveEditFragment extends PreviewEditFragment {

    private WheelView wheelView;
    private TextView verticalText, horizontalText;
    private boolean vertical = true;
    private float amount = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateRootView(inflater, R.layout.fragment_perspective);
    }

    @Override
    protected void initViews() {
        super.initViews();
        wheelView = (WheelView) rootView.findViewById(R.id.wheel_perspective);
        verticalText = (TextView) rootView.findViewById(R.id.tv_vertical);
        horizontalText = (TextView) rootView.findViewById(R.id.tv_horizontal);
        verticalText.setSelected(true);
        verticalText.setOnClickListener(this);
        horizontalText.setOnClickListener(this);
    }

    @Override
    protected void initControls() {
        wheelView.setListener(new WheelView.OnWheelChangeListener() {
            @Override
            public void onWheelChanged(WheelView view, float scale) {
                amount = scale / 20;
                refreshPreview();
            }
        });
    }

    /** A direction button starts that direction from no tilt. */
    @Override
    public void onClick(View view) {
        if (previewSource == null) {
            return;
        }
        vertical = view.getId() == R.id.tv_vertical;
        verticalText.setSelected(vertical);
        horizontalText.setSelected(!vertical);
        wheelView.reset();
    }

    @Override
    protected Bitmap render(Bitmap source) {
        return skew(source, vertical, amount);
    }

    /**
     * amount in -1..1: positive pulls the top (vertical) or left (horizontal) edge in, negative the
     * opposite edge, by up to a quarter of its length on each side; that trapezoid of the source
     * is stretched over the whole frame. 0 gives the source back.
     */
    static Bitmap skew(Bitmap source, boolean vertical, float amount) {
        if (amount == 0) {
            return source;
        }
        float w = source.getWidth();
        float h = source.getHeight();
        float[] dst = {0, 0, w, 0, w, h, 0, h};
        float[] src = dst.clone();
        // Corner coordinates: top-left 0,1; top-right 2,3; bottom-right 4,5; bottom-left 6,7.
        float inset = Math.abs(amount) / 4;
        int plus, minus;
        if (vertical) {
            plus = amount > 0 ? 0 : 6;
            minus = amount > 0 ? 2 : 4;
            inset *= w;
        } else {
            plus = amount > 0 ? 1 : 3;
            minus = amount > 0 ? 7 : 5;
            inset *= h;
        }
        src[plus] += inset;
        src[minus] -= inset;
        Matrix matrix = new Matrix();
        matrix.setPolyToPoly(src, 0, dst, 0, 4);
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        new Canvas(result).drawBitmap(source, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }
}

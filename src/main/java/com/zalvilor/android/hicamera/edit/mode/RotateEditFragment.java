package com.zalvilor.android.hicamera.edit.mode;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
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

import com.zalvilor.android.cameralib.ImageUtils;
import com.zalvilor.android.cameralib.utils.CameraUtils;
import com.zalvilor.android.cameralib.view.TitleBar;
import com.zalvilor.android.hicamera.R;
import com.zalvilor.android.hicamera.edit.EditImageActivity;
import com.zalvilor.android.hicamera.view.WheelView;
import com.zalvilor.android.ui.base.BaseFragment;

/**
 * Rotate editor: quarter turns from the 90° button and a fine angle of -20..20° from the wheel.
 * The fine turn is scaled up so the picture still fills its frame. Confirm hands the rotated
 * bitmap to EditImageActivity.
 */
public class RotateEditFragment extends BaseFragment {

    private ImageView previewImage;
    private WheelView wheelView;
    private EditImageActivity editActivity = null;
    private Bitmap bitmap = null;
    /** The bitmap scaled down to the screen, so the wheel's preview renders quickly. */
    private Bitmap previewSource = null;
    private Bitmap previewBitmap = null;
    private int quarterTurns = 0;
    private float angle = 0;
    private boolean confirmed = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateRootView(inflater, R.layout.fragment_rotate);
    }

    @Override
    protected void initViews() {
        super.initViews();
        previewImage = (ImageView) rootView.findViewById(R.id.iv_preview);
        wheelView = (WheelView) rootView.findViewById(R.id.wheel_rotate);
        rootView.findViewById(R.id.tv_rotate_90).setOnClickListener(this);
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
                        editActivity.setBitmap(rotate(bitmap, quarterTurns, angle));
                        closeFragment();
                    }
                }
            }, R.drawable.selector_right);
            wheelView.setListener(new WheelView.OnWheelChangeListener() {
                @Override
                public void onWheelChanged(WheelView view, float scale) {
                    angle = scale;
                    refreshPreview();
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_rotate_90 && previewSource != null) {
            quarterTurns = (quarterTurns + 1) % 4;
            refreshPreview();
        }
    }

    private void refreshPreview() {
        Bitmap old = previewBitmap;
        previewBitmap = rotate(previewSource, quarterTurns, angle);
        previewImage.setImageBitmap(previewBitmap);
        if (old != null && old != previewSource) {
            old.recycle();
        }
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

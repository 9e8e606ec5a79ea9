/*
 * Draws a circle filled with a diagonal two-colour gradient, sized as the largest circle that fits
 * centred in the view. The colours come from setColors, which IconMenuLyt calls with its normal
 * and selected colours. A new LinearGradient is built on every draw from the current size and
 * colours.
 */
package com.zalvilor.android.hicamera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.zalvilor.android.cameralib.utils.CameraUtils;
import com.zalvilor.android.hicamera.R;

public class IconView extends View {

    private Paint paint;
    private int startColor;
    private int endColor;
    private Drawable background;

    public IconView(Context context) {
        this(context, null);
    }

    public IconView(Context context, AttributeSet attrs) {
        super(context, attrs);

        int color = getResources().getColor(R.color.bg_sticker_material_tab);

        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(CameraUtils.dpToPx(getContext(), 2));

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Example: a 100x60 view gives cx 50, cy 30 and radius 30, so the circle touches the top
        // and bottom edges.
        int cx = getWidth() / 2;
        int cy = getHeight() / 2;
        int radius = Math.min(cx, cy);
        // The gradient runs from the top-left corner to the bottom-right corner. MIRROR tiling
        // only matters outside that span.
        LinearGradient shader = new LinearGradient(
                0, 0,
                getWidth(), getHeight(),
                startColor, endColor, Shader.TileMode.MIRROR);

        paint.setShader(shader);
        canvas.drawCircle(cx, cy, radius, paint);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        final int[] state = getDrawableState();
        if (background != null) {
            background.setState(state);
        }
    }

    /**
     * Nothing is invalidated here, so the new colours show on the next draw.
     */
    public void setColors(int startColor, int endColor) {
        this.startColor = startColor;
        this.endColor = endColor;
    }
}

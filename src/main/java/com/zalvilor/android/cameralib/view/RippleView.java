/*
 * Records each touch position, then after drawing its children paints a translucent circle centred
 * there while the view is pressed. Both touches and pressed-state changes invalidate, so the
 * circle appears on press and goes on release.
 */
package com.zalvilor.android.cameralib.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * A clickable row that draws a fading circle from the touch point while pressed.
 */
public class RippleView extends RelativeLayout {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float touchX;
    private float touchY;

    public RippleView(Context context) {
        this(context, null);
    }

    public RippleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        // Alpha 40 of 255 gives a faint black overlay.
        paint.setColor(Color.argb(40, 0, 0, 0));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        touchX = event.getX();
        touchY = event.getY();
        invalidate();
        return super.onTouchEvent(event);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (isPressed()) {
            // Radius is half the larger side, e.g. 200 by 60 gives 100; drawn after
            // super.dispatchDraw so it lies over the children.
            canvas.drawCircle(touchX, touchY, Math.max(getWidth(), getHeight()) / 2f, paint);
        }
    }
}

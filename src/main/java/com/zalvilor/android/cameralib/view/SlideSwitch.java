/*
 * Holds one boolean: setState changes it without notifying, while a click flips it through
 * setState and then tells the listener the new state. onDraw paints a pill-shaped track and a
 * white knob on the side matching the state.
 */
package com.zalvilor.android.cameralib.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * An on/off switch: a tap flips it and tells the listener.
 */
public class SlideSwitch extends View implements View.OnClickListener {
    public interface OnSlideListener {
        void onSwitchedOn();

        void onSwitchedOff();
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private boolean on;
    private OnSlideListener listener;

    public SlideSwitch(Context context) {
        this(context, null);
    }

    public SlideSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    /**
     * Does not call the listener, so code can set the starting state without triggering it.
     */
    public void setState(boolean on) {
        this.on = on;
        invalidate();
    }

    public boolean isOn() {
        return on;
    }

    public void setSlideListener(OnSlideListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // The state flips before the listener runs, so a listener reading isOn() sees the new
        // value.
        setState(!on);
        if (listener != null) {
            if (on) {
                listener.onSwitchedOn();
            } else {
                listener.onSwitchedOff();
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight();
        float w = getWidth();
        paint.setColor(on ? Color.rgb(255, 96, 128) : Color.LTGRAY);
        rect.set(0, 0, w, h);
        // A corner radius of h/2 rounds both ends into semicircles.
        canvas.drawRoundRect(rect, h / 2, h / 2, paint);
        paint.setColor(Color.WHITE);
        // The knob centre sits h/2 from the left or right edge, e.g. w=100, h=40 puts it at x=20
        // when off or x=80 when on, with radius 18.
        canvas.drawCircle(on ? w - h / 2 : h / 2, h / 2, h / 2 - 2, paint);
    }
}

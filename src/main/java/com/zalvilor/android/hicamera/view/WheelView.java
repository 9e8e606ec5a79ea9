/*
 * Draws a horizontal ruler of 41 ticks labelled -20 to 20 that the user drags sideways, with a
 * fixed red marker at the center and a white gradient that fades the ruler toward both edges.
 * Dragging shifts the ruler by an offset kept within half the view width on either side. Each
 * touch event reports that offset to an OnWheelChangeListener as a value from -20 to 20, the label
 * under the marker. reset returns the ruler to 0 and reports it.
 */
package com.zalvilor.android.hicamera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.graphics.ColorUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zalvilor.android.cameralib.utils.CameraUtils;

public class WheelView extends View {

    private Paint textPaint;

    public WheelView(Context context) {
        super(context);
        init();
    }

    private void init() {
        textPaint = new Paint();
        textPaint.setTextSize(CameraUtils.dpToPx(getContext(),14));
        textPaint.setAntiAlias(true);
    }

    public WheelView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WheelView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @RequiresApi(api = 21)
    public WheelView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Current horizontal shift of the ruler in pixels. savedOffset holds the shift committed at
     * the end of the last gesture, and downX holds the x where the current gesture began.
     */
    private float offset;
    private float downX;
    private float savedOffset;

    private OnWheelChangeListener listener;

    public interface OnWheelChangeListener {
        void onWheelChanged(WheelView wheelView, float scale);
    }

    public void setListener(OnWheelChangeListener listener) {
        this.listener = listener;
    }



    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        float x = event.getX();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                downX = 0;
                savedOffset = offset;
                break;
            case MotionEvent.ACTION_MOVE:
                // Each move adds the total distance from the down point to the shift committed
                // before the gesture, then clamps it to plus or minus half the width, computed
                // with integer division.
                offset = savedOffset + (x - downX);
                offset = Math.max(offset, -getWidth()/2);
                offset = Math.min(offset, getWidth()/2);
                break;
        }
        // Reports on every event, including down and up, not only when the shift changes.
        notifyListener();
        invalidate();
        return true;
    }

    private void notifyListener() {
        if (listener != null) {
            if (getWidth() == 0) {
                listener.onWheelChanged(this, 0f);
            } else {
                // Scales the shift so a drag of half the width maps to 20, with the sign flipped.
                // Example: width 400 and offset 100 give -100/200*20 = -10, and the tick labelled
                // -10 then sits under the marker. A zero width reports 0.
                listener.onWheelChanged(this, -offset / (getWidth() / 2) * 20);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        textPaint.setColor(Color.parseColor("#333333"));
        // Only the ticks move with the offset; saving and restoring the canvas keeps the fade and
        // the marker fixed.
        int state = canvas.save();
        canvas.translate(offset, 0);
        drawTicks(canvas);
        canvas.restoreToCount(state);
        // The fade rectangle is drawn over the shifted ticks so they blend into white at the
        // edges. The shader and the rect are built in onSizeChanged.
        textPaint.setShader(fadeShader);
        canvas.drawRect(shaderRect, textPaint);
        textPaint.setShader(null);

        textPaint.setColor(Color.RED);
        // The marker starts 18dp down so it stays below the labels drawn along the top.
        canvas.drawLine(getWidth()/2, CameraUtils.dpToPx(getContext(),18), getWidth()/2, getHeight(), textPaint);
    }

    private void drawTicks(Canvas canvas) {
        // The ruler spans the view width: 41 ticks spaced width/40 apart put the first at x=0 and
        // the last at x=width. Every tenth tick is the longest and is labelled i-20, giving -20,
        // -10, 0, 10 and 20; each fifth tick between them is medium, and the rest are short.
        float gap = getWidth() / 40f;
        int lineWidth = CameraUtils.dpToPx(getContext(),0.6f);
        int unit = CameraUtils.dpToPx(getContext(),1);
        float spaceToLeft = CameraUtils.dpToPx(getContext(),15);
        int textMarginBottom = (int)(spaceToLeft * 1.1f);
        textPaint.setStrokeWidth(lineWidth);
        for (int i = 0; i < 41; i++) {
            float startX = i * gap;
            if (i % 10 == 0) {
                int scaleOffset = unit * 2;
                textPaint.setStrokeWidth(lineWidth * 2);
                canvas.drawLine(startX, textMarginBottom + scaleOffset, startX, getHeight() - scaleOffset, textPaint);
                String text = String.valueOf(i - 20);
                // Centers the label on its tick, with the text baseline 15dp from the top.
                canvas.drawText(text, startX - textPaint.measureText(text) / 2, spaceToLeft, textPaint);
            } else if (i % 5 == 0) {
                float scaleOffset = unit * 3.2f;
                textPaint.setStrokeWidth(lineWidth * 2);
                canvas.drawLine(startX, textMarginBottom + scaleOffset, startX, getHeight() - scaleOffset, textPaint);
            } else {
                float scaleOffset = unit * 5.3f;
                textPaint.setStrokeWidth(lineWidth);
                canvas.drawLine(startX, textMarginBottom + scaleOffset, startX, getHeight() - scaleOffset, textPaint);
            }
        }
    }

    private LinearGradient fadeShader;
    private Rect shaderRect;

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Opaque white at both edges, alpha 204 of 255 at the quarter points and fully transparent
        // at the center, so the middle of the ruler stays clearest.
        fadeShader = new LinearGradient(0, 0, getWidth(), 0, new int[]{Color.WHITE, ColorUtils.setAlphaComponent(Color.WHITE, 204), ColorUtils.setAlphaComponent(Color.WHITE, 0), ColorUtils.setAlphaComponent(Color.WHITE, 204), Color.WHITE}, new float[]{0, 0.25f, 0.5f, 0.75f, 1}, Shader.TileMode.CLAMP);
        shaderRect = new Rect(0, 0, getWidth(), getHeight());
    }

    /**
     * Clears both the live and the committed shift so the next drag starts from 0.
     */
    public void reset() {
        offset = 0;
        savedOffset = 0;
        notifyListener();
        invalidate();
    }
}

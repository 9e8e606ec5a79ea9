/*
 * Turns the stock SeekBar vertical by swapping width and height when measuring and sizing, and by
 * rotating the canvas before drawing. It handles touches itself so progress follows the finger's y
 * position, with the top being the maximum. A drag starts on touch-down or, after
 * setInScrollingContainer(true), only once the finger moves more than the touch slop vertically,
 * which leaves short gestures to a scrolling parent. Drag start and end are reported to a
 * VerticalSeekListener.
 */
package com.zalvilor.android.hicamera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.SeekBar;

/**
 * 竖向Seekbar
 */

public class VerticalSeekBar extends SeekBar {
    private boolean inScrollingContainer = false;
    float offset;

    private VerticalSeekListener listener;

    public VerticalSeekBar(Context context) {
        this(context, null);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.seekBarStyle);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, android.R.attr.seekBarStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public boolean isInScrollingContainer() {
        return inScrollingContainer;
    }

    public void setInScrollingContainer(boolean inScrollingContainer) {
        this.inScrollingContainer = inScrollingContainer;
    }

    private int touchSlop;
    private float touchStartY;

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Gives the base bar swapped sizes so it lays out its track and thumb along the view's
        // vertical axis.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        // Measures with swapped specs, then swaps the result back so the view's real width is the
        // bar's thickness.
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected synchronized void onDraw(Canvas c) {
        // Rotating by -90 degrees and shifting by minus the height maps the base bar's horizontal
        // drawing onto the view, with its start at the bottom.
        c.rotate(-90);
        c.translate(-getHeight(), 0);
        super.onDraw(c);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Inside a scrolling container only the start y is recorded here; the drag begins
                // in ACTION_MOVE once the slop is passed.
                if (isInScrollingContainer()) {
                    touchStartY = event.getY();
                } else {
                    setPressed(true);
                    invalidate();

                    startDrag();
                    updateProgress(event);
                    disallowParentIntercept();
                    // Re-applies the swapped sizes to the base bar after the progress has changed.
                    onSizeChanged(getWidth(), getHeight(), 0, 0);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    updateProgress(event);
                } else {
                    // This branch runs while no drag is active, which after ACTION_DOWN happens in
                    // scrolling mode, where touchStartY was recorded.
                    if (Math.abs(event.getY() - touchStartY) > touchSlop) {
                        setPressed(true);
                        invalidate();

                        startDrag();
                        updateProgress(event);
                        disallowParentIntercept();
                    }
                }
                onSizeChanged(getWidth(), getHeight(), 0, 0);
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    updateProgress(event);
                    stopDrag();
                    setPressed(false);
                } else {// tap-up
                    // A tap with no drag still jumps to the tapped point, and the listener gets a
                    // start and an end around the update.
                    startDrag();
                    updateProgress(event);
                    stopDrag();
                }
                onSizeChanged(getWidth(), getHeight(), 0, 0);
                invalidate();
                break;
        }
        return true;
    }


    /**
     * Maps the touch y to progress between the paddings. Example: height 200 with paddings 10 and
     * 10 gives a track of 180; y=100 gives (180-100+10)/180 = 0.5, so progress is half of
     * getMax(). A y below the bottom padding gives 0, and a y above the top padding gives the
     * maximum.
     */
    private void updateProgress(MotionEvent event) {
        float mScale = 0;
        float mOffset = 0;

        //控件的竖直高度
        int mHeight = getHeight();

        //空白
        int mTopPaddings = getPaddingTop();
        int mBottomPaddings = getPaddingBottom();

        //滑的高度
        int mVSeekBarHeight = mHeight - mTopPaddings - mBottomPaddings;

        //可滑动的区域的y坐标
        int mY = (int) event.getY();

        //赋值
        if (mY > mHeight - mBottomPaddings) {
            mScale = 0;
        } else if (mY < mTopPaddings) {
            mScale = 1;
        } else {
            mOffset = offset;
            mScale = (float) (mVSeekBarHeight - mY + mTopPaddings) / (float) mVSeekBarHeight;

        }
        // The offset field is added only for touches inside the track, and the int cast truncates
        // the sum.
        int progress = (int) (mOffset+mScale * getMax());

        //进度
        setProgress(progress);

    }

    void startDrag() {
        dragging = true;
        if (listener!=null){
            listener.onDragStart(this);
        }
    }

    void stopDrag() {
        dragging = false;
        if (listener!=null){
            listener.onDragEnd(this);

        }
    }

    private boolean dragging;

    /**
     * Stops a scrolling parent from taking the gesture once dragging has begun.
     */
    private void disallowParentIntercept() {
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        // Re-applies the swapped sizes after every progress change, including changes made from
        // outside touch handling.
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }


    public  void setVerticalListener(VerticalSeekListener listener) {
        this.listener = listener;
    }

    public interface VerticalSeekListener {
        void onDragStart(VerticalSeekBar bar);
        void onDragEnd(VerticalSeekBar bar);
    }



}

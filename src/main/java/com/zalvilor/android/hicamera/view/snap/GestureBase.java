package com.zalvilor.android.hicamera.view.snap;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Base of the touch gestures: fed every touch event, it reports pointers going down and up, and
 * on each move with an unchanged pointer count lets the subclass measure the change from the
 * previous event (updateDeltas).
 */
public abstract class GestureBase {
    protected final Context context;
    /** The last event seen while the same pointers were down; null after a pointer went up. */
    protected MotionEvent previousEvent;

    public GestureBase(Context context) {
        this.context = context;
    }

    public void onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                onPointerDown(event.getActionIndex(), event);
                setPreviousEvent(event);
                break;
            case MotionEvent.ACTION_MOVE:
                if (previousEvent != null && previousEvent.getPointerCount() == event.getPointerCount()) {
                    updateDeltas(event);
                }
                setPreviousEvent(event);
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                onPointerUp(event.getActionIndex(), event);
                setPreviousEvent(null);
                break;
            default:
                break;
        }
    }

    private void setPreviousEvent(MotionEvent event) {
        if (previousEvent != null) {
            previousEvent.recycle();
        }
        previousEvent = event == null ? null : MotionEvent.obtain(event);
    }

    /** Measures the change from previousEvent to event; subclasses add what they track. */
    protected void updateDeltas(MotionEvent event) {
    }

    protected abstract void onPointerDown(int pointer, MotionEvent event);

    protected abstract void onPointerUp(int pointer, MotionEvent event);
}

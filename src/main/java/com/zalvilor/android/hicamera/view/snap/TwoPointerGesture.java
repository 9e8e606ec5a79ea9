package com.zalvilor.android.hicamera.view.snap;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Base class for gestures involving two pointers at once.
 */
public abstract class TwoPointerGesture extends GestureBase {
    /**
     * Distance between the x coordinates of the two pointers in the previous
     * event.
     */
    protected float previousDeltaX;
    /**
     * Distance between the y coordinates of the two pointers in the previous
     * event.
     */
    protected float previousDeltaY;
    /**
     * Distance between the x coordinates of the two pointers in the current
     * event.
     */
    protected float currentDeltaX;
    /**
     * Distance between the y coordinates of the two pointers in the current
     * event.
     */
    protected float currentDeltaY;
    /**
     * Width of the zone along the screen edges, taken from the scaled edge slop.
     */
    private final float edgeSlop;
    /**
     * Position of the right edge zone boundary.
     */
    private float rightEdge;
    /**
     * Position of the bottom edge zone boundary.
     */
    private float bottomEdge;
    /**
     * Cache of the current span, computed lazily from currentDeltaX and
     * currentDeltaY.
     */
    private float currentSpan;
    /**
     * Cache of the previous span, computed lazily from previousDeltaX and
     * previousDeltaY.
     */
    private float previousSpan;

    /**
     * Creates a new two-pointer gesture.
     *
     * @param context the context used to read the view configuration.
     */
    public TwoPointerGesture(final Context context) {
        // Edge slop is scaled to the screen density, so the edge zone keeps the same physical
        // width on every device.
        super(context);
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        edgeSlop = configuration.getScaledEdgeSlop();
    }

    @Override
    protected void updateDeltas(final MotionEvent event) {
        super.updateDeltas(event);

        // Requires previousEvent to be set by the base class.
        final MotionEvent previous = previousEvent;
        // -1 marks both span caches as stale. A real span is a square root and never negative, so
        // -1 never collides with a computed value.
        currentSpan = previousSpan = -1;

        {
            // Uses pointer indices 0 and 1, not pointer ids. Both the previous and the current
            // event must carry at least two pointers.
            final float px0 = previous.getX(0);
            final float py0 = previous.getY(0);

            final float px1 = previous.getX(1);
            final float py1 = previous.getY(1);

            previousDeltaX = px1 - px0;
            previousDeltaY = py1 - py0;
        }

        {
            final float cx0 = event.getX(0);
            final float cy0 = event.getY(0);

            final float cx1 = event.getX(1);
            final float cy1 = event.getY(1);

            currentDeltaX = cx1 - cx0;
            currentDeltaY = cy1 - cy0;
        }
    }

    /**
     * Gets the span of the two pointers on the current frame, if there is one.
     *
     * @return current pointer span.
     */
    public float getCurrentSpan() {
        // Computed at most once per updateDeltas call. Example: deltas 30 and 40 give a span of
        // 50.
        if (currentSpan == -1) {
            final float dx = currentDeltaX;
            final float dy = currentDeltaY;
            currentSpan = (float) Math.sqrt(dx * dx + dy * dy);
        }
        return currentSpan;
    }

    /**
     * Gets the span of the two pointers on the previous frame, if there is one.
     *
     * @return previous pointer span.
     */
    public float getPreviousSpan() {
        // Same lazy rule as getCurrentSpan, applied to the deltas of the previous event.
        if (previousSpan == -1) {
            final float dx = previousDeltaX;
            final float dy = previousDeltaY;
            previousSpan = (float) Math.sqrt(dx * dx + dy * dy);
        }
        return previousSpan;
    }

    /**
     * Gets the screen X coordinate of the specified motion event pointer.
     *
     * @param event   the motion event to get the X coordinate from.
     * @param pointer the pointer to get the X coordinate of.
     * @return the screen X coordinate of the pointer, or 0 if the event has no
     * such pointer.
     */
    protected static float getPointerX(final MotionEvent event, int pointer) {
        // The raw-minus-local offset comes from pointer 0 and is applied to any pointer. Example:
        // rawX 300 and getX 100 give an offset of 200, so pointer 1 at x 150 maps to a screen x of
        // 350.
        final float deltaX = event.getRawX() - event.getX();
        return (pointer < event.getPointerCount()) ? event.getX(pointer) + deltaX : 0;
    }

    /**
     * Gets the screen Y coordinate of the specified motion event pointer.
     *
     * @param event   the motion event to get the Y coordinate from.
     * @param pointer the pointer to get the Y coordinate of.
     * @return the screen Y coordinate of the pointer, or 0 if the event has no
     * such pointer.
     */
    protected static float getPointerY(final MotionEvent event, int pointer) {
        // Same offset rule as getPointerX, on the y axis.
        final float deltaY = event.getRawY() - event.getY();
        return (pointer < event.getPointerCount()) ? event.getY(pointer) + deltaY : 0;
    }

    /**
     * Checks if the pointers coordinates of the specified event are near the
     * edge of the screen.
     *
     * @param event the event to check for edge proximity.
     * @return {@code true} if one of the pointers is close to the edge of the
     * screen.
     */
    protected boolean isOnEdge(final MotionEvent event) {
        final Context context = this.context;

        // Display metrics are read on every call, so a change in screen size or rotation is picked
        // up by the next check.
        final DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();

        // Example: width 1080 and slop 24 put the right boundary at 1056.
        rightEdge = displayMetrics.widthPixels - edgeSlop;
        bottomEdge = displayMetrics.heightPixels - edgeSlop;

        final float left = edgeSlop;
        final float top = edgeSlop;
        final float right = rightEdge;
        final float bottom = bottomEdge;

        // Raw coordinates are already in screen space for pointer 0. Pointer 1 needs the offset
        // from getPointerX.
        final float x0 = event.getRawX();
        final float y0 = event.getRawY();
        // A missing second pointer yields 0 here. That counts as on the edge whenever edgeSlop is
        // positive.
        final float x1 = getPointerX(event, 1);
        final float y1 = getPointerY(event, 1);
        final boolean p0IsOnEdge = (x0 < left) || (y0 < top) || (x0 > right) || (y0 > bottom);
        final boolean p1IsOnEdge = (x1 < left) || (y1 < top) || (x1 > right) || (y1 > bottom);

        // True when either pointer lies inside the edge zone.
        return (p0IsOnEdge && p1IsOnEdge) || p0IsOnEdge || p1IsOnEdge;
    }

    @Override
    protected abstract void onPointerDown(int pointer, MotionEvent event);

    @Override
    protected abstract void onPointerUp(int pointer, MotionEvent event);
}

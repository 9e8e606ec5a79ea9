/*
 * Events that TouchGestureDetector reports: three kinds of swipe, a tap position and a pinch
 * direction.
 */
package com.zalvilor.android.hicamera.camera;

public interface GestureCallback {
    void onSwipeRight();
    void onSwipeLeft();
    void onSwipeVertical();
    void onTap(float x, float y);
    void onPinch(boolean positive);
}

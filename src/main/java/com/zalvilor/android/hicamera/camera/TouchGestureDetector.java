/*
 * Classifies touches on a view and forwards them to a GestureCallback. With one pointer it
 * compares the down and up positions. A mainly horizontal move past the threshold is a right or
 * left swipe, a mainly vertical move past it is a vertical swipe, and a move below the threshold
 * on both axes is a tap. With more pointers it compares each move's pinch distance with the
 * previous one to report spreading or closing fingers.
 */
package com.zalvilor.android.hicamera.camera;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.zalvilor.android.cameralib.analytics.Analytics;
import com.zalvilor.android.cameralib.utils.CameraUtils;

public class TouchGestureDetector implements View.OnTouchListener {

	private GestureCallback callback;
	private float downX;
	private float downY;
	private float upX;
	private float upY;
	/**
	 * Until setSwipeThreshold raises it, onTap cannot fire, since a tap needs both distances
	 * strictly below this value.
	 */
	private int swipeThreshold = 0;
	/**
	 * Finger spacing from the previous multi-touch event; reset when another pointer goes down.
	 */
	private float lastPinchSpacing = 1;
	private Context context;
	public TouchGestureDetector(Context context,GestureCallback callback){
		this.context = context;
		this.callback = callback;
	}

	public void setSwipeThreshold(int threshold) {
		this.swipeThreshold = threshold;
	}
	
    @Override
    public boolean onTouch(View view, MotionEvent event) {
    	if(event.getPointerCount()==1){
		    switch (event.getAction()) {

		    case MotionEvent.ACTION_DOWN:
		        downX = event.getX();
		        downY = event.getY();
		        break;
		    case MotionEvent.ACTION_UP:
		        upX = event.getX();
		        upY = event.getY();
		        // Example with threshold 50: a move of dx=120, dy=30 is a right swipe, and dx=10,
		        // dy=20 is a tap.
		        if (Math.abs(upY-downY)<Math.abs(upX-downX) && (upX - downX) > swipeThreshold) {
		        	if (callback != null)
			            callback.onSwipeRight();		        	
		        }
		        else if (Math.abs(upY-downY)<Math.abs(upX-downX) && (downX - upX) > swipeThreshold) {
		        	if (callback != null)
		                callback.onSwipeLeft();
		        }
		        else if (Math.abs(upY-downY)>Math.abs(downX-upX) && (Math.abs(upY-downY) > swipeThreshold)) {
		        	if (callback != null)
		                callback.onSwipeVertical();
		        } else if (Math.abs(upY-downY) < swipeThreshold &&
                        Math.abs(upX-downX) < swipeThreshold) {
                    if (callback != null) {
                        callback.onTap(upX, upY);
                    }
                }
		        break;
		    }
    	}else{
    		
    		// Masking removes the pointer index, so a second finger's down event matches
    		// ACTION_POINTER_DOWN.
    		switch (event.getAction() &MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_MOVE:
            	try {
            		float spacing = CameraUtils.getPinchDistance(event);
                	if(spacing>lastPinchSpacing){
                		if (callback != null) {
                            callback.onPinch(true);
                        }
                	} else if(spacing<lastPinchSpacing){
                		if (callback != null) {
                            callback.onPinch(false);
                        }
                	}
                	// The spacing is stored even when unchanged, so each move is compared only
                	// with the one just before.
                	lastPinchSpacing = spacing;
				} catch (RuntimeException e) {
					// Distance errors are logged through analytics, and the gesture carries on.
					Analytics.getInstance().logException(context,e);
				}
            	
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            	lastPinchSpacing = CameraUtils.getPinchDistance(event);
            	break;
    		}
    	}
    	// The event is always consumed so the view keeps getting the rest of the gesture.
    	return true;
    }
    
}

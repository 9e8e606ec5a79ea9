/*
 * Tracks device rotation through one shared OrientationEventListener and sorts the raw degrees
 * into 0, 90, 180 or 270. getInstance creates the single instance on first call. start creates the
 * listener on first use and enables it, stop disables it, and getOrientation returns the last
 * bucket, which is 0 until an event arrives.
 */
package com.zalvilor.android.cameralib;

import android.content.Context;
import android.view.OrientationEventListener;

/**
 * 重力方向的侦听类
 *
 */

public class OrientationManager {

    public static final int ROTATION_0 = 0;
    public static final int ROTATION_90 = 90;
    public static final int ROTATION_180 = 180;
    public static final int ROTATION_270 = 270;

    private static OrientationManager instance;

    private OrientationEventListener orientationListener;
    private int orientation = ROTATION_0;
    private Context appContext;

    public static OrientationManager getInstance() {
        if (instance == null) {
            instance = new OrientationManager();
        }
        return instance;
    }

    /**
     * 开始重力侦听
     */
    public void start(Context context) {
        // The context is used only when the listener is first created; later starts re-enable that
        // same listener.
        appContext = context;
        if (orientationListener == null) {
            createOrientationListener();
        }
        orientationListener.enable();
    }

    /**
     * 停止重力侦听
     */
    public void stop() {
        if (orientationListener != null) {
            orientationListener.disable();
        }
    }

    private void createOrientationListener() {
        orientationListener = new OrientationEventListener(appContext) {
            @Override
            public void onOrientationChanged(int eventOriention) {
                // ORIENTATION_UNKNOWN is reported as 0.
                if (eventOriention == OrientationEventListener.ORIENTATION_UNKNOWN) {
                    // An unknown reading resets the orientation to 0 rather than keeping the last
                    // value.
                    orientation = ROTATION_0;
                } else {
                    updateOrientation(eventOriention);
                }
            }
        };
    }

    public int getOrientation() {
        return orientation;
    }

    private void updateOrientation(int eventOriention) {
        // Each bucket is 90 degrees wide and centred on a right angle, with its upper bound
        // inclusive: 45 maps to 0, 46 to 90, 135 to 90 and 316 to 0.
        if ((eventOriention >= 0 && eventOriention <= 45) || eventOriention > 315) {
            orientation = ROTATION_0;
        } else if (eventOriention > 45 && eventOriention <= 135) {
            orientation = ROTATION_90;
        } else if (eventOriention > 135 && eventOriention <= 225) {
            orientation = ROTATION_180;
        } else if (eventOriention > 225 && eventOriention <= 315) {
            orientation = ROTATION_270;
        }
    }
}

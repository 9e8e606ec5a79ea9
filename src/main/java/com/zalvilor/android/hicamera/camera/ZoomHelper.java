/*
 * Changes the camera's zoom index by one step per call, for pinch gestures.
 */
package com.zalvilor.android.hicamera.camera;

import android.content.Context;
import android.hardware.Camera;

import com.zalvilor.android.cameralib.analytics.Analytics;

/**
 * Pinch zoom on the open camera: one zoom step in or out, kept within the camera's range.
 */
public class ZoomHelper {

    public static void zoom(Context context, boolean zoomIn, Camera camera) {
        if (camera == null) {
            return;
        }
        try {
            Camera.Parameters parameters = camera.getParameters();
            if (!parameters.isZoomSupported()) {
                return;
            }
            // For example, at index 0 a zoom out gives -1, and at getMaxZoom a zoom in gives one
            // past it. Both return without touching the camera.
            int zoom = parameters.getZoom() + (zoomIn ? 1 : -1);
            if (zoom < 0 || zoom > parameters.getMaxZoom()) {
                return;
            }
            parameters.setZoom(zoom);
            camera.setParameters(parameters);
        } catch (RuntimeException e) {
            // getParameters and setParameters throw RuntimeException when the camera is unusable,
            // for example already released. The failure is reported, and the zoom is left
            // unchanged.
            Analytics.getInstance().reportException(context, e);
        }
    }
}

/*
 * Turns a tap on the camera preview into a focus request. focusOnPoint centers and shrinks the
 * focus indicator on the tap. It maps the tap through computeFocusRect into the camera's
 * -1000..1000 area space, sets the focus and metering areas, and then starts autofocus.
 * computeFocusRect relies on clamp to keep each square inside that range. Any exception is
 * reported to the caller as a failed focus through the autofocus callback.
 */
package com.zalvilor.android.hicamera.camera;

import android.animation.ObjectAnimator;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.view.View;
import android.widget.ImageView;

import com.ralsadex.framework.log.DebugLog;

import java.util.ArrayList;
import java.util.List;

public class FocusHelper {
    /**
     * Side of the focus square in camera area units, before it is scaled by the coefficient.
     */
    private static final int Rect_Size = 300;

    public static void focusOnPoint(Camera camera, float x, float y, int w, int h, ImageView iv, Camera.AutoFocusCallback af) {
        if (camera == null) {
            return;
        }
        try {
            Camera.Parameters params = camera.getParameters();
            if (params == null) {
                return;
            }
            int maxFocusAreas = params.getMaxNumFocusAreas();
            // A device that reports no focus-area support gets a plain autofocus, and the
            // indicator is not shown.
            if (maxFocusAreas <= 0) {
                camera.autoFocus(af);
                return;
            }
            // Centers the indicator on the tap; x and y must be in the same view coordinates as w
            // and h.
            iv.setX(x - iv.getWidth() / 2);
            iv.setY(y - iv.getHeight() / 2);
            iv.setVisibility(View.VISIBLE);
            // Shrinks the indicator from full size to 0.8 over 200 ms on both axes.
            ObjectAnimator animatorX = ObjectAnimator.ofFloat(iv, "scaleX", 1f, 0.8f);
            ObjectAnimator animatorY = ObjectAnimator.ofFloat(iv, "scaleY", 1f, 0.8f);
            animatorX.setDuration(200L);
            animatorY.setDuration(200L);
            animatorX.start();
            animatorY.start();
            // Stops any focus pass in progress before the parameters change.
            camera.cancelAutoFocus();

            List<Camera.Area> focusAreas = new ArrayList<Camera.Area>();
            List<Camera.Area> meteringAreas = new ArrayList<Camera.Area>();
            Camera.Size previewSize = params.getPreviewSize();
            Rect focusRect = computeFocusRect(x, y, 1f, w, h, previewSize);
            // Metering uses a square 1.5 times larger (450 instead of 300) around the same point.
            Rect meteringRect = computeFocusRect(x, y, 1.5f, w, h, previewSize);
            // Area coordinates run from -1000 to 1000 across the field of view
            focusAreas.add(new Camera.Area(focusRect, 1000)); // the second argument is the area's weight
            meteringAreas.add(new Camera.Area(meteringRect, 1000));
            try {
                params.setMeteringAreas(meteringAreas);
            } catch (IllegalArgumentException e) {
                // On rejection, keeps at most the first four metering areas and sets them again; a
                // second rejection goes to the outer catch.
                for (int i = meteringAreas.size() - 1; i > 3; i--) {
                    meteringAreas.remove(i);
                }
                params.setMeteringAreas(meteringAreas);
            }
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            params.setFocusAreas(focusAreas);
            camera.setParameters(params);
            camera.autoFocus(af);
        } catch (Exception e) {
            // Reports a failed focus so the caller still gets an outcome when the camera throws.
            if (af != null) {
                af.onAutoFocus(false, camera);
            }
            if (DebugLog.isDebug()) {
                DebugLog.logException(e);
            }
        }
    }

    /**
     * Maps a point in a canvasWidth x canvasHeight view to a square in -1000..1000 units, with the
     * horizontal placement taken from y and the vertical from x. Example: x=540, y=960 on
     * 1080x1920 gives center (0,0), and with coefficient 1 the square is (-150,-150,150,150).
     */
    public static Rect computeFocusRect(float x, float y, float coefficient, int canvasWidth, int canvasHeight, Camera.Size previewSize) {
        int areaSize = Float.valueOf(Rect_Size * coefficient).intValue();
        int centerX = (int) (x / canvasWidth * 2000 - 1000);
        int centerY = (int) (y / canvasHeight * 2000 - 1000);
        // The upper bound of 1000 - areaSize keeps the far edge at or below 1000; a tap at the
        // edge (center 1000) gives left=700.
        int left = clamp(centerY - areaSize / 2, -1000, 1000 - areaSize);
        int top = clamp(centerX - areaSize / 2, -1000, 1000 - areaSize);
        RectF rect = new RectF(left, top, left + areaSize, top + areaSize);
        return new Rect(Math.round(rect.left), Math.round(rect.top), Math.round(rect.right), Math.round(rect.bottom));
    }

    /**
     * Returns the vertical screen position of the view's top-left corner.
     */
    public static int getScreenY(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return location[1];
    }

    /**
     * max is checked first, so when min exceeds max the result is max.
     */
    public static int clamp(int x, int min, int max) {
        if (x > max) {
            return max;
        }
        if (x < min) {
            return min;
        }
        return x;
    }
}

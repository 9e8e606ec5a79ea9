/*
 * Euclidean distance between two points, e.g. (0,0) to (3,4) gives 5.0.
 */
package com.zalvilor.android.cameralib.utils;

public class MathUtils {

    public static double distance(float x1, float y1, float x2, float y2) {
        return Math.hypot(x2 - x1, y2 - y1);
    }
}

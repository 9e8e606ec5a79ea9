package com.sensetime.stmobile.model;

import android.graphics.PointF;

/**
 * Stand-in for the SenseTime SDK's face result with its 106 key points (see STMobileFaceDetector):
 * the face's rectangle, and 106 points evenly round the ellipse inside it (no real landmarks).
 */
public class STMobile106 {
    private final STRect rect;
    private final PointF[] points;

    public STMobile106(STRect rect, PointF[] points) {
        this.rect = rect;
        this.points = points;
    }

    public STRect getRect() {
        return rect;
    }

    public PointF[] getPointsArray() {
        return points;
    }
}

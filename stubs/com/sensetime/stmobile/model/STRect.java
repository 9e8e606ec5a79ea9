package com.sensetime.stmobile.model;

import android.graphics.Rect;

/** Stand-in for the SenseTime SDK's face rectangle (see STMobileFaceDetector). */
public class STRect {
    private final Rect rect;

    public STRect(Rect rect) {
        this.rect = rect;
    }

    public Rect getRect() {
        return rect;
    }
}

package com.zalvilor.android.hicamera.view.snap;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

/**
 * One sticker on a SnapBitmapView: its bitmap and the matrix placing it on the view. Its delete
 * handle, on the top-left corner, is sized to the screen width.
 */
public class StickerItem {
    Bitmap bitmap;
    final Matrix matrix = new Matrix();
    final float handleRadius;

    public StickerItem(int screenWidth) {
        handleRadius = screenWidth / 30f;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** The bitmap's corners on the view: top-left, top-right, bottom-right, bottom-left. */
    float[] corners() {
        float w = bitmap.getWidth();
        float h = bitmap.getHeight();
        float[] points = {0, 0, w, 0, w, h, 0, h};
        matrix.mapPoints(points);
        return points;
    }

    float[] center() {
        float[] point = {bitmap.getWidth() / 2f, bitmap.getHeight() / 2f};
        matrix.mapPoints(point);
        return point;
    }

    boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        if (!matrix.invert(inverse)) {
            return false;
        }
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point[0] >= 0 && point[1] >= 0 && point[0] <= bitmap.getWidth() && point[1] <= bitmap.getHeight();
    }

    boolean onDeleteHandle(float x, float y) {
        float[] corners = corners();
        return Math.hypot(x - corners[0], y - corners[1]) <= handleRadius;
    }

    void draw(Canvas canvas) {
        canvas.drawBitmap(bitmap, matrix, null);
    }

    /** The selection frame and the delete handle. */
    void drawFrame(Canvas canvas, Paint framePaint, Paint handlePaint) {
        float[] c = corners();
        for (int i = 0; i < 8; i += 2) {
            canvas.drawLine(c[i], c[i + 1], c[(i + 2) % 8], c[(i + 3) % 8], framePaint);
        }
        canvas.drawCircle(c[0], c[1], handleRadius, handlePaint);
    }
}

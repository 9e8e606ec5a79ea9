/*
 * Lets the user finger-paint freehand strokes over the view and keeps them until cleared. Each
 * touch gesture builds one Path: ACTION_DOWN starts it, ACTION_MOVE extends it and triggers a
 * redraw, and ACTION_UP turns it into a Stroke that records the colour and width in effect at that
 * moment. onDraw repaints every finished stroke in list order with one shared Paint, then draws
 * the path in progress while the drawing flag is set.
 */
package com.zalvilor.android.hicamera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zalvilor.android.cameralib.utils.CameraUtils;
import com.zalvilor.android.hicamera.R;

import java.util.ArrayList;
import java.util.List;

public class GraffitiView extends View {

    private List<Stroke> strokes;

    private Path currentPath;

    private int currentColor;

    private float strokeWidth;

    /**
     * One finished gesture. Its colour and width are copied at ACTION_UP, so later setter calls do
     * not change strokes already in the list.
     */
    class Stroke {
        int color;
        Path path;
        float width;
    }

    ;

    private Paint paint;

    private boolean drawing;

    public GraffitiView(Context context, AttributeSet attrs) {
        super(context, attrs);

        strokes = null;
        currentPath = null;
        currentColor = getResources().getColor(R.color.text_pink);
        strokeWidth = 5;
        paint = null;
        drawing = false;

        setWillNotDraw(false);

        // The 3dp value, converted to pixels, replaces the 5 set above and is the width new
        // strokes start with.
        strokeWidth = CameraUtils.dpToPx(context, 3);

        strokes = new ArrayList<>();
        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
    }

    /**
     * Applies to strokes finished after the call, including one being drawn now; nothing is
     * redrawn here.
     */
    public void setCurrentColor(int color) {
        currentColor = color;
    }

    public void setCurrentStrokeWidth(float width) {
        strokeWidth = width;
    }

    /**
     * Only the finished strokes are dropped. The last gesture's path object is kept but is drawn
     * only while a move is in progress.
     */
    public void clear() {
        strokes.clear();
        invalidate();

        forceLayout();
        requestLayout();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // getAction() is compared unmasked, so secondary-pointer down and up events, which carry a
        // pointer index, fall to the default branch.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Drawing stays false until the first move, so a tap is never previewed and
                // appears only once ACTION_UP commits it.
                drawing = false;
                currentPath = new Path();
                currentPath.moveTo(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                drawing = true;
                currentPath.lineTo(event.getX(), event.getY());
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                drawing = false;
                // The release point is joined in, so the stroke ends where the finger lifted.
                currentPath.lineTo(event.getX(), event.getY());
                Stroke stroke = new Stroke();
                stroke.path = currentPath;
                stroke.color = currentColor;
                stroke.width = strokeWidth;
                strokes.add(stroke);
                invalidate();

                return true;
            default:
                return super.onTouchEvent(event);

        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        int strokeCnt = strokes.size();
        for (int i = 0; i < strokeCnt; i++) {
            Stroke stroke = strokes.get(i);
            paint.setColor(stroke.color);
            paint.setStrokeWidth(stroke.width);
            canvas.drawPath(stroke.path, paint);
        }

        // The in-progress path is drawn last so it lies on top of the finished strokes.
        if (drawing) {
            paint.setColor(currentColor);
            paint.setStrokeWidth(strokeWidth);
            canvas.drawPath(currentPath, paint);
        }

        super.onDraw(canvas);
    }
}

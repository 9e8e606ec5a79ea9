/*
 * Shows a bitmap scaled to fit and centred in the view. One finger draws freehand strokes over it,
 * two fingers pinch-zoom and pan, and committed strokes sit in an undo/redo stack. Touch points
 * are mapped through inverseMatrix, the inverse of the finished pinch transforms, so paths are
 * stored in a fitted-view space that does not depend on zoom. getBitmap renders the photo plus
 * every stroke into an off-screen bitmap at the photo's own resolution, mapping those coordinates
 * back to bitmap pixels, and reuses the result until dirty is set again. onDraw draws that bitmap
 * through the fit, zoom and transform matrices.
 */
package com.zalvilor.android.hicamera.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.LinkedList;
import java.util.List;

public class DoodleView extends View {
    /**
     * Path being drawn by one finger; null when no stroke is in progress.
     */
    private Path currentPath;
    private Bitmap originBitmap;
    /**
     * Maps fitted-view coordinates to bitmap pixels; it is rebuilt as the inverse of the fit
     * matrix on each render.
     */
    private Matrix cacheMatrix;
    /**
     * Bitmap pixels to fitted view: the fit scale, then the centring offset.
     */
    private Matrix viewMatrix;
    /**
     * Live zoom and pan of the current pinch; folded into transformMatrix when the pinch ends.
     */
    private Matrix zoomMatrix;
    /**
     * Accumulated zoom and pan from finished pinches.
     */
    private Matrix transformMatrix;
    /**
     * Inverse of transformMatrix combined with zoomMatrix, used to map touch points into
     * fitted-view space; recomputed only when a pinch ends.
     */
    private Matrix inverseMatrix;
    private Paint strokePaint;
    private Paint bitmapPaint;
    private float touchDownX;
    private float touchDownY;

    private Bitmap cacheBitmap;
    private Canvas cacheCanvas;
    /**
     * Set by any change that affects the rendered image; getBitmap re-renders only while it is
     * true.
     */
    private boolean dirty;
    /**
     * Screen midpoint of the two fingers when the pinch began.
     */
    private float[] pivot;
    private int pointerCount;

    /**
     * True once a single-finger drag has passed the touch slop and a path exists.
     */
    private boolean drawing;
    /**
     * Becomes false when a second finger touches, which blocks drawing until the next ACTION_DOWN.
     */
    private boolean singleTouch;
    private float startDistance;
    /**
     * Committed strokes in drawing order; undoneStrokes holds those removed by undo, most recent
     * last.
     */
    private List<Stroke> strokes = new LinkedList<>();
    private List<Stroke> undoneStrokes = new LinkedList<>();

    private int brushSize;
    private int color;
    /**
     * Zoom-compensating factor from updateInverse; new strokes get brushSize times this so they
     * keep their on-screen width.
     */
    private float scale;
    private boolean eraserMode;
    /**
     * Alpha from 0 to 255 applied to the chosen colour for new strokes.
     */
    private int alpha;
    /**
     * The chosen colour with alpha applied, used for new strokes.
     */
    private int paintColor;


    /**
     * Each constructor sets up the same state: identity matrices, no zoom, alpha 30 and no cached
     * bitmap.
     */
    public DoodleView(Context context) {
        super(context);

        bitmapPaint = new Paint();
        cacheMatrix = new Matrix();
        viewMatrix = new Matrix();
        zoomMatrix = new Matrix();
        transformMatrix = new Matrix();
        inverseMatrix = new Matrix();
        strokePaint = new Paint(Paint.DITHER_FLAG | Paint.FILTER_BITMAP_FLAG);
        drawing = false;
        singleTouch = true;
        scale = 1f;

        alpha = 30;   // 透明度 0~255

        cacheBitmap = null;
        cacheCanvas = null;
        dirty = true;
        initPaints();
    }

    public DoodleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        bitmapPaint = new Paint();
        cacheMatrix = new Matrix();
        viewMatrix = new Matrix();
        zoomMatrix = new Matrix();
        transformMatrix = new Matrix();
        inverseMatrix = new Matrix();
        strokePaint = new Paint(Paint.DITHER_FLAG | Paint.FILTER_BITMAP_FLAG);
        drawing = false;
        singleTouch = true;
        scale = 1f;

        alpha = 30;

        cacheBitmap = null;
        cacheCanvas = null;
        dirty = true;
        initPaints();
    }

    public DoodleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        bitmapPaint = new Paint();
        cacheMatrix = new Matrix();
        viewMatrix = new Matrix();
        zoomMatrix = new Matrix();
        transformMatrix = new Matrix();
        inverseMatrix = new Matrix();
        strokePaint = new Paint(Paint.DITHER_FLAG | Paint.FILTER_BITMAP_FLAG);
        drawing = false;
        singleTouch = true;
        scale = 1f;

        alpha = 30;

        cacheBitmap = null;
        cacheCanvas = null;
        dirty = true;
        initPaints();
    }

    @RequiresApi(api = android.os.Build.VERSION_CODES.LOLLIPOP)
    public DoodleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        bitmapPaint = new Paint();
        cacheMatrix = new Matrix();
        viewMatrix = new Matrix();
        zoomMatrix = new Matrix();
        transformMatrix = new Matrix();
        inverseMatrix = new Matrix();
        strokePaint = new Paint(Paint.DITHER_FLAG | Paint.FILTER_BITMAP_FLAG);
        drawing = false;
        singleTouch = true;
        scale = 1f;

        alpha = 30;

        cacheBitmap = null;
        cacheCanvas = null;
        dirty = true;
        initPaints();
    }

    private void initPaints() {
      
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        // Rounds corners with a radius of 10 to smooth the polyline built from touch samples.
        strokePaint.setPathEffect(new CornerPathEffect(10));
        strokePaint.setStrokeWidth(brushSize);
        strokePaint.setAntiAlias(true);
        strokePaint.setFilterBitmap(true);
        strokePaint.setDither(true);

        strokePaint.setAlpha(alpha);

     
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setFilterBitmap(true);
        bitmapPaint.setDither(true);
    }

    
    public void setOriginBitmap(Bitmap srcImageBitmap) {
        originBitmap = srcImageBitmap;
        // Drops the cache so getBitmap allocates a new one that matches the new image's size.
        cacheBitmap = null;
        dirty = true;
        invalidate();
    }

    public Bitmap getBitmap() {
        // Returns the last render unchanged while nothing has marked the drawing dirty.
        if (!dirty)
            return cacheBitmap;
        if (cacheBitmap == null) {
            // The cache is as large as the source image, so strokes render at full photo
            // resolution; originBitmap must be set before this runs.
            cacheBitmap = Bitmap.createBitmap(originBitmap.getWidth(), originBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            cacheCanvas = new Canvas(cacheBitmap);
            cacheCanvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        }
        // Clears the whole cache so removed or undone strokes disappear.
        cacheCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
        
      
        cacheCanvas.drawBitmap(originBitmap, new Matrix(), bitmapPaint);

    
        // Rebuilds the same fit matrix onDraw uses and inverts it, turning fitted-view stroke
        // coordinates into bitmap pixels.
        cacheMatrix.reset();
        float scale = computeScale(getWidth(), getHeight(), originBitmap.getWidth(), originBitmap.getHeight());
        cacheMatrix.postScale(scale, scale);
        float[] offset = computeOffset(getWidth(), getHeight(), originBitmap.getWidth(), originBitmap.getHeight());
        cacheMatrix.postTranslate(offset[0], offset[1]);
        cacheMatrix.invert(cacheMatrix);
        int saveCount = cacheCanvas.save();
        // Strokes go into a separate layer above the photo, so eraser strokes with DST_OUT remove
        // only ink in that layer and leave the photo beneath.
        int saveLayerCount = cacheCanvas.saveLayer(0, 0, originBitmap.getWidth(), originBitmap.getHeight(), strokePaint, Canvas.ALL_SAVE_FLAG);
        cacheCanvas.concat(cacheMatrix);

        
        for (int i = 0; i < strokes.size(); i++) {
            Stroke stroke = strokes.get(i);
            // Eraser strokes punch out earlier strokes; black only gives full coverage for
            // DST_OUT.
            if (stroke.isEraser()) {
                strokePaint.setColor(Color.BLACK);
                strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            } else {
                strokePaint.setColor(stroke.getColor());
                strokePaint.setXfermode(null);
            }

            // Each stroke uses the width fixed when it was committed.
            strokePaint.setStrokeWidth(stroke.getWidth());

            cacheCanvas.drawPath(stroke.getPath(), strokePaint);
        }

        // Draws the stroke still in progress with the current mode and colour so it appears while
        // the finger moves.
        if (currentPath != null) {
            if (eraserMode) {
                strokePaint.setColor(Color.BLACK);
                strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            } else {
                strokePaint.setColor(paintColor);
                strokePaint.setXfermode(null);
            }

            strokePaint.setStrokeWidth(brushSize * this.scale);
            cacheCanvas.drawPath(currentPath, strokePaint);
        }
        // Resets the shared paint so this stroke's colour and mode do not carry over.
        strokePaint.setColor(Color.BLACK);
        strokePaint.setXfermode(null);

        // Restoring the layer composites the strokes onto the photo, then the matrix state is
        // restored.
        cacheCanvas.restoreToCount(saveLayerCount);
        cacheCanvas.restoreToCount(saveCount);

        dirty = false;
        return cacheBitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (originBitmap == null) {
            return;
        }

        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

    
        viewMatrix.reset();
        // In the layout editor the view draws nothing past this point.
        if (isInEditMode())
            return;
        float scale = computeScale(getWidth(), getHeight(), originBitmap.getWidth(), originBitmap.getHeight());
        viewMatrix.postScale(scale, scale);
        float[] offset = computeOffset(getWidth(), getHeight(), originBitmap.getWidth(), originBitmap.getHeight());
        viewMatrix.postTranslate(offset[0], offset[1]);

        int saveCount = canvas.save();
       
        // Bitmap pixels go through viewMatrix into fitted view, then zoomMatrix, then
        // transformMatrix into screen coordinates.
        canvas.concat(transformMatrix);
        canvas.concat(zoomMatrix);
        canvas.drawBitmap(getBitmap(), viewMatrix, bitmapPaint);

        canvas.restoreToCount(saveCount);
    }

    /**
     * Centres the fitted image along the axis with spare room. Example: a 1080x1920 view and a
     * 3000x4000 bitmap give wb 0.36 and hb 0.48, so the width fits and offset[1] is (1920 -
     * 4000*0.36)/2 = 240.
     */
    private float[] computeOffset(float viewWidth, float viewHeight, float bitmapWidth, float bitmapHeight) {
        float[] offset = new float[2];
        float wb = viewWidth / bitmapWidth;
        float hb = viewHeight / bitmapHeight;
        if (wb > hb) {
            offset[0] = (viewWidth - bitmapWidth * hb) / 2;
            offset[1] = 0;
        } else {
            offset[1] = (viewHeight - bitmapHeight * wb) / 2;
            offset[0] = 0;
        }
        return offset;
    }

    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = MotionEventCompat.getActionMasked(event);

        // Only the first pointer's coordinates drive drawing and drag distance.
        float x = event.getX(0);
        float y = event.getY(0);

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // A new gesture starts as a possible stroke; the path is created only after the
                // slop is exceeded, so a tap draws nothing.
                singleTouch = true;
                drawing = false;
                currentPath = null;
                dirty = true;
                touchDownX = x;
                touchDownY = y;
                pointerCount = 1;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger ends drawing for this gesture; a path already begun is kept and
                // committed when the pinch ends.
                singleTouch = false;
                pointerCount++;
                drawing = false;
                if (pointerCount == 2) {
                    drawing = false;
                    // Baseline distance and midpoint for the ratio and pan computed in
                    // ACTION_MOVE.
                    startDistance = spacing(event);
                    pivot = midpoint(event);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                pointerCount--;
                // With fewer than two fingers left, the live pinch is folded into transformMatrix
                // and the inverse is refreshed, so later touches map through the new zoom.
                if (pointerCount < 2) {
                    transformMatrix.preConcat(zoomMatrix);
                    zoomMatrix.reset();
                    updateInverse();
                    commitStroke();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = x - touchDownX;
                float dy = y - touchDownY;
                if (pointerCount >= 2) {
                    float newDistance = spacing(event);
                    zoomMatrix.reset();
                    // Zoom of this pinch relative to its start; the clamps keep the total scale
                    // baseScale*newScale within 0.8 to 4, e.g. with baseScale 2 the ratio is
                    // limited to 0.4 to 2.
                    float newScale = newDistance / startDistance;
                    float[] values = new float[9];
                    transformMatrix.getValues(values);
                    float baseScale = values[0];
                    newScale = Math.max(newScale, 0.8f / baseScale);
                    newScale = Math.min(newScale, 4f / baseScale);
                    float[] center = midpoint(event);
                    Matrix inverseTransform = new Matrix();
                    transformMatrix.invert(inverseTransform);
                    // Both points are mapped into transformMatrix's input space because zoomMatrix
                    // is applied before it; the zoom scales about the start pivot, then shifts to
                    // follow the fingers' midpoint.
                    float[] pts = {pivot[0], pivot[1], center[0], center[1]};
                    inverseTransform.mapPoints(pts);
                    zoomMatrix.postScale(newScale, newScale, pts[0], pts[1]);
                    zoomMatrix.postTranslate(pts[2] - pts[0], pts[3] - pts[1]);
                } else if (singleTouch) {
                    // Drawing starts only after the finger moves farther than the system touch
                    // slop from where it went down; the path then begins at that down point.
                    if (!drawing && Math.sqrt(dx * dx + dy * dy) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                        drawing = true;
                        currentPath = new Path();
                        // Points are mapped through inverseMatrix so the path is stored in
                        // fitted-view space, independent of zoom.
                        float[] pt = mapPoint(touchDownX, touchDownY);
                        currentPath.moveTo(pt[0], pt[1]);
                        pt = mapPoint(x, y);
                        currentPath.lineTo(pt[0], pt[1]);
                        dirty = true;
                    } else if (drawing) {
                        float[] pt = mapPoint(x, y);
                        currentPath.lineTo(pt[0], pt[1]);
                        dirty = true;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                pointerCount = 0;
                drawing = false;
                // Lifting the last finger turns any path in progress into a committed stroke.
                commitStroke();
                break;
        }
        // Every event triggers a redraw and is consumed, so the view receives the whole gesture.
        invalidate();
        return true;
    }

    private void updateInverse() {
        // Combines the committed transform with the live zoom, then inverts it; without rotation
        // values[0] is one over the zoom, e.g. a 2x zoom gives scale 0.5.
        inverseMatrix = new Matrix(transformMatrix);
        inverseMatrix.preConcat(zoomMatrix);
        inverseMatrix.invert(inverseMatrix);
        float[] values = new float[9];
        inverseMatrix.getValues(values);
        scale = values[0];
    }

    private float[] mapPoint(float x, float y) {
        float[] pt = new float[2];
        inverseMatrix.mapPoints(pt, new float[]{x, y});
        return pt;
    }

    private void commitStroke() {
        if (currentPath != null) {
           
            // A new stroke clears the redo history.
            undoneStrokes.clear();
            // Width is brush size times scale, e.g. brush 10 at 2x zoom stores 5, which shows 10
            // px wide on screen.
            strokes.add(new Stroke(currentPath, brushSize * scale, eraserMode, paintColor));
            currentPath = null;
            dirty = true;
        }
    }

    /**
     * One committed stroke with the width, mode and colour it had when committed, so later setting
     * changes do not alter it.
     */
    private class Stroke {
        private Path path;
        private float width;
        private boolean eraser;
        private int color;

        public Stroke(Path path, float width, boolean eraser, int color) {
            this.path = path;
            this.width = width;
            this.eraser = eraser;
            this.color = color;
        }

        public int getColor() {
            return color;
        }

        public void setColor(int color) {
            this.color = color;
        }

        public Path getPath() {
            return path;
        }

        public void setPath(Path path) {
            this.path = path;
        }

        public float getWidth() {
            return width;
        }

        public void setWidth(float width) {
            this.width = width;
        }

        public boolean isEraser() {
            return eraser;
        }

        public void setEraser(boolean eraser) {
            this.eraser = eraser;
        }
    }

    /**
     * Midpoint of the first two pointers in view coordinates.
     */
    private float[] midpoint(MotionEvent event) {
        float dx = event.getX(1) - event.getX(0);
        float dy = event.getY(1) - event.getY(0);
        return new float[]{event.getX(0) + dx / 2, event.getY(0) + dy / 2};
    }

    /**
     * Distance between the first two pointers, or -1 when pointerCount is not exactly 2.
     */
    private float spacing(MotionEvent event) {
        if (pointerCount == 2) {
            float x = event.getX(0) - event.getX(1);
            float y = event.getY(0) - event.getY(1);
            return (float) Math.sqrt(x * x + y * y);
        } else {
            return -1;
        }
    }

    public void setBrushSize(int size) {
        brushSize = size;
        // Only new strokes use the new size; committed strokes keep their stored widths.
        strokePaint.setStrokeWidth(size);
    }

    public void undo() {
        if (strokes.size() > 0) {
            // Moves the last stroke to the redo list; does nothing when there are no strokes.
            undoneStrokes.add(strokes.remove(strokes.size() - 1));
            dirty = true;
            invalidate();
        }
    }

    public void redo() {
        if (undoneStrokes.size() > 0) {
            // Restores the most recently undone stroke; the next committed stroke empties this
            // list.
            strokes.add(undoneStrokes.remove(undoneStrokes.size() - 1));
            dirty = true;
            invalidate();
        }
    }

    public void setColor(int color) {
        this.color = color;
        // Keeps the raw colour and recomputes paintColor with the current alpha; committed strokes
        // keep their own colours.
        paintColor = blendColor(color, alpha);
        dirty = true;
        invalidate();
    }

    private int blendColor(int color, int alpha) {
        // Keeps the RGB channels and replaces alpha, e.g. opaque red with alpha 30 becomes ARGB
        // (30, 255, 0, 0).
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }

    public int getColor() {
        return color;
    }

    public void setColorAlpha(int alpha) {
        this.alpha = alpha;
        paintColor = blendColor(color, alpha);
        dirty = true;
        invalidate();
    }

    public int getColorAlpha() {
        return alpha;
    }

    public void setEraserMode(boolean eraserMode) {
        // Applies to strokes committed afterwards and to the path in progress when it is next
        // rendered.
        this.eraserMode = eraserMode;
    }

    public boolean isEraserMode() {
        return eraserMode;
    }

    /** clear all content */
    public void clear() {
        // Empties both lists, so undo cannot restore cleared strokes.
        strokes.clear();
        undoneStrokes.clear();
        dirty = true;
        invalidate();
    }

    /**
     * Uses the smaller of the two ratios so the whole image fits inside the view; in the example
     * above the scale is 0.36.
     */
    private float computeScale(float canvaseWidth, float canvasHeight, float imageWidth, float imageHeight) {
        float scale;
        float wb = canvaseWidth / imageWidth;
        float hb = canvasHeight / imageHeight;

        if (wb > hb) {
            scale = hb;
        } else {
            scale = wb;
        }

        return scale;
    }
}

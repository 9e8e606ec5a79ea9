/*
 * Shows a blurred bitmap with a sharp elliptical window cut into it, and lets the user move,
 * stretch and rotate that window by touch. setBlurredBitmap fits the bitmap into the view with a
 * scale-and-center matrix. onDraw draws the bitmap into an offscreen layer and erases the ellipse
 * with a DST_IN radial gradient, so whatever lies beneath the view shows through in the middle and
 * the blur fades back in over the feather band. onTouchEvent edits the shared state (center,
 * radiusX, radiusY, rotation, rotationMatrix, the two handle points and bounds) and rebuilds the
 * gradient, which onDraw and maskBitmap both read. onSizeChanged gives the ellipse its first size
 * and gradient, and maskBitmap repeats the same cut in bitmap pixels.
 */
package com.zalvilor.android.hicamera.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.zalvilor.android.cameralib.utils.CameraUtils;
import com.zalvilor.android.cameralib.utils.MathUtils;
import com.zalvilor.android.hicamera.R;

public class FocusView extends View {
    /**
     * View center captured in onSizeChanged; touch never moves it, unlike center.
     */
    private int centerX;
    private int centerY;
    private int handleRadius;
    /**
     * Axis-aligned box of the ellipse before rotation; the rotation is applied to the canvas when
     * it is drawn.
     */
    private RectF bounds;
    private Paint strokePaint;
    private Point center;
    /**
     * Handle points are kept in view coordinates with the rotation already applied, so onDraw
     * draws them after the rotated layer is restored.
     */
    private Point topHandle;
    private Point rightHandle;
    private float radiusX;
    private float radiusY;
    private PorterDuffXfermode clearXfermode;
    private RadialGradient gradient;
    /**
     * Rotation of the ellipse in degrees about center; rotationMatrix is rebuilt from it around
     * the current center.
     */
    private float rotation;
    private Matrix rotationMatrix;
    /**
     * Compared by identity with topHandle or rightHandle to choose which radius a drag edits; null
     * when the touch did not start on a handle.
     */
    private Point activeHandle;
    /**
     * Set at ACTION_DOWN for a body drag, or for a handle drag once the finger passes the touch
     * slop; cleared on ACTION_UP or ACTION_CANCEL.
     */
    private boolean dragging;
    private RectF innerBounds = new RectF();
    private Matrix imageMatrix;
    private Paint maskPaint;
    private Bitmap blurredBitmap;

    public FocusView(Context context) {
        super(context);
        init();
    }

    public FocusView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FocusView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @RequiresApi(api = 21)
    public FocusView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        rotationMatrix = new Matrix();
        imageMatrix = new Matrix();
        // DST_IN scales the layer's pixels by the source alpha, so the gradient's transparent
        // middle erases the blur and its opaque rim keeps it.
        clearXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
        handleRadius = CameraUtils.dpToPx(getContext(), 10.0F);
        int color = getResources().getColor(R.color.bg_sticker_material_tab);
        strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(color);
        strokePaint.setAntiAlias(true);
        strokePaint.setStrokeWidth(CameraUtils.dpToPx(getContext(), 2.0F));
        center = new Point();
        topHandle = new Point();
        rightHandle = new Point();
        maskPaint = new Paint();
        strokePaint.setAntiAlias(true);
    }

    // Rotates the point back by the current rotation and tests it against the ellipse equation.
    private boolean isInsideFocus(float x, float y) {
        tempMatrix.reset();
        tempMatrix.postRotate(-rotation, center.x, center.y);
        float[] p = new float[]{x, y};
        float[] rp = new float[2];
        tempMatrix.mapPoints(rp, p);
        // Example: with radiusX 200 and radiusY 100, a point 150 right of center after unrotation
        // gives 0.5625, so it is inside; 250 right gives 1.5625 and is outside.
        return (Math.pow(rp[0] - center.x, 2) / Math.pow(radiusX, 2)) + (Math.pow(rp[1] - center.y, 2) / Math.pow(radiusY, 2)) <= 1;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The first focus area is a circle whose diameter is the view width, centered in the view,
        // with the right handle on the right edge.
        int radius = w / 2;
        centerX = w / 2;
        centerY = h / 2;
        center.set(getCenterX(), getCenterY());
        topHandle.set(getCenterX(), getCenterY() - radius);
        rightHandle.set(getWidth(), getCenterY());
        bounds = new RectF(getCenterX() - radius, getCenterY() - radius, getCenterX() + radius, getCenterY() + radius);
        radiusX = radiusY = radius;
        // Stops are transparent from the center out to 1 - feather of the radius, then ramp to
        // opaque black at the rim; feather 0.25 leaves the clear core at 75% of the radius.
        gradient = new RadialGradient(center.x,
                center.y,
                Math.max(radiusX, radiusY),
                new int[]{Color.parseColor("#00000000"), Color.parseColor("#00000000"), Color.parseColor("#FF000000")},
                new float[]{0, 1 - feather, 1},
                Shader.TileMode.CLAMP);
        // A bitmap set before the first layout was scaled against a zero-sized view, so its matrix
        // is recomputed now that the size is known.
        if (blurredBitmap != null) {
            setBlurredBitmap(blurredBitmap);
        }
    }

    public void setBlurredBitmap(Bitmap blurredBitmap) {
        this.blurredBitmap = blurredBitmap;
        // Fit-center placement: the smaller axis scale makes the whole bitmap fit, and the offset
        // centers it on the other axis. A 1080x1920 view and a 540x540 bitmap give scale 2.0 and
        // offset (0, 420). The bitmap must not be null.
        float scale = fitScale(getWidth(), getHeight(), this.blurredBitmap.getWidth(),
                this.blurredBitmap.getHeight());
        float[] offset = computeOffset(getWidth(), getHeight(), this.blurredBitmap.getWidth(),
                this.blurredBitmap.getHeight());
        imageMatrix.reset();
        imageMatrix.postScale(scale, scale);
        imageMatrix.postTranslate(offset[0], offset[1]);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The layer confines the DST_IN pass to the blurred bitmap drawn into it, leaving what
        // lies beneath the view untouched.
        int saveCount = canvas.saveLayer(0, 0, getWidth(), getHeight(), maskPaint, Canvas.ALL_SAVE_FLAG);
        if (blurredBitmap != null) {
            canvas.drawBitmap(blurredBitmap, imageMatrix, maskPaint);
        }

        canvas.concat(rotationMatrix);
        maskPaint.setXfermode(clearXfermode);
        maskPaint.setShader(gradient);
        int scaleCount = canvas.save();
        // Scaling about the center squashes a circle of the larger radius into the ellipse:
        // radiusX 200 and radiusY 100 scale y by 0.5, turning a 200 circle into 200 by 100, and
        // the gradient is squashed with it.
        if (radiusX > radiusY) {
            canvas.scale(1, radiusY / radiusX, center.x, center.y);
        } else {
            canvas.scale(radiusX / radiusY, 1, center.x, center.y);
        }
        canvas.drawCircle(center.x,
                center.y,
                Math.max(radiusX, radiusY),
                maskPaint);
        // Only the squash is undone, so the outlines are drawn in the rotated but unscaled frame.
        canvas.restoreToCount(scaleCount);
        strokePaint.setAlpha(100);
        canvas.drawOval(bounds, strokePaint);

        // The inner outline marks where the feather ramp starts: bounds of 400x200 with feather
        // 0.3 give a 280x140 oval around the same center.
        float fi = 1.0f - feather;
        float fiw = (bounds.width() * fi) / 2;
        float fih = (bounds.height() * fi) / 2;
        // strokePaint is shared with the outer oval and the handles, so its width is halved for
        // this oval and doubled back afterwards.
        strokePaint.setStrokeWidth(strokePaint.getStrokeWidth() / 2);
        innerBounds.set(bounds.centerX() - fiw, bounds.centerY() - fih, bounds.centerX() + fiw, bounds.centerY() + fih);
        canvas.drawOval(innerBounds, strokePaint);
        strokePaint.setStrokeWidth(strokePaint.getStrokeWidth() * 2);
        maskPaint.setXfermode(null);
        // Restoring composites the cut layer onto the canvas; the handles are then drawn in plain
        // view coordinates.
        canvas.restoreToCount(saveCount);

        drawHandle(canvas, topHandle);
        drawHandle(canvas, rightHandle);
    }

    /**
     * Returns a new bitmap the size of blurredBitmap, with original drawn unscaled at its origin
     * and the blurred bitmap layered over it except inside the focus ellipse, which fades out with
     * the same gradient. setBlurredBitmap must have been called first.
     */
    public Bitmap maskBitmap(Bitmap original) {
        Paint p = new Paint();
        final Bitmap bmOverlay = Bitmap.createBitmap(blurredBitmap.getWidth(), blurredBitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmOverlay);
        canvas.drawBitmap(original, 0, 0, p);
        int saveCount = canvas.saveLayer(0, 0, bmOverlay.getWidth(), bmOverlay.getHeight(), p, Canvas.ALL_SAVE_FLAG);
        canvas.drawBitmap(blurredBitmap, 0, 0, p);

        // The ellipse lives in view coordinates, so each point is first rotated by rotationMatrix
        // and then taken through the inverse of the fit-center matrix into bitmap pixels.
        Matrix invertedMatrix = new Matrix();
        imageMatrix.invert(invertedMatrix);
        invertedMatrix.preConcat(rotationMatrix);
        canvas.concat(invertedMatrix);

        p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        p.setShader(gradient);

        int scaleCount = canvas.save();
        if (radiusX > radiusY) {
            canvas.scale(1, radiusY / radiusX, center.x, center.y);
        } else {
            canvas.scale(radiusX / radiusY, 1, center.x, center.y);
        }
        canvas.drawCircle(center.x,
                center.y,
                Math.max(radiusX, radiusY),
                p);
        canvas.restoreToCount(scaleCount);
        // Restoring the layer puts the cut blurred image over original, which stays sharp inside
        // the ellipse.
        canvas.restoreToCount(saveCount);
        return bmOverlay;
    }

    /**
     * Returns the smaller of the two axis ratios so the whole bitmap fits.
     */
    private float fitScale(float mViewWidth, float mViewHeight, float mBitmapWidth, float mBitmapHeight) {
        float scale;
        float verticalScale = mViewHeight / mBitmapHeight;
        float horizontalScale = mViewWidth / mBitmapWidth;
        if (horizontalScale > verticalScale) {
            scale = verticalScale;
        } else {
            scale = horizontalScale;
        }
        return scale;
    }

    /**
     * A tie uses the horizontal scale and centers vertically, which matches the scale that
     * fitScale picks.
     */
    private float[] computeOffset(float mViewWidth, float mViewHeight, float mBitmapWidth, float mBitmapHeight) {
        float[] ret = new float[2];
        float verticalScale = mViewHeight / mBitmapHeight;
        float horizontalScale = mViewWidth / mBitmapWidth;
        if (verticalScale >= horizontalScale) {
            ret[0] = 0;
            ret[1] = (mViewHeight - mBitmapHeight * horizontalScale) / 2;
        } else {
            ret[0] = (mViewWidth - mBitmapWidth * verticalScale) / 2;
            ret[1] = 0;
        }
        return ret;
    }

    private void drawHandle(Canvas canvas, Point handle) {
        // Handles are drawn opaque and filled, and the style is set back to STROKE for the
        // outlines.
        strokePaint.setAlpha(255);
        strokePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        canvas.drawCircle(handle.x, handle.y, handleRadius, strokePaint);
        strokePaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * Finger position at ACTION_DOWN; a body drag measures its offset from here.
     */
    private float downX, downY;
    /**
     * Where the active handle was at ACTION_DOWN, used for the touch-slop test.
     */
    private Point handleDownPoint = new Point();
    /**
     * Snapshots taken at ACTION_DOWN; a body drag adds the total finger offset to these.
     */
    private Point dragStartTop = new Point();
    private Point dragStartRight = new Point();
    private Point dragStartCenter = new Point();
    private RectF dragStartBounds = new RectF();
    private Matrix tempMatrix = new Matrix();
    /**
     * Fraction of the radius over which the blur fades in; 0 gives a hard edge at the rim.
     */
    private float feather;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int actionMasked = MotionEventCompat.getActionMasked(event);
        float x = event.getX();
        float y = event.getY();
        switch (actionMasked) {
            case MotionEvent.ACTION_DOWN: {
                downX = x;
                downY = y;
                // Handles take priority: a touch within 40 pixels of a handle selects it, top
                // first, and only otherwise does a touch inside the ellipse start a move.
                if (MathUtils.distance(x, y, topHandle.x, topHandle.y) < 40) {
                    activeHandle = topHandle;
                    handleDownPoint.set(activeHandle.x, activeHandle.y);
                } else if (MathUtils.distance(x, y, rightHandle.x, rightHandle.y) < 40) {
                    activeHandle = rightHandle;
                    handleDownPoint.set(activeHandle.x, activeHandle.y);
                } else if (isInsideFocus(x, y)) {
                    dragging = true;
                    dragStartTop.set(topHandle.x, topHandle.y);
                    dragStartRight.set(rightHandle.x, rightHandle.y);
                    dragStartCenter.set(center.x, center.y);
                    dragStartBounds.set(bounds.left, bounds.top, bounds.right, bounds.bottom);
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                activeHandle = null;
                dragging = false;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (activeHandle != null) {
                    // A handle stays put until the finger moves past the system touch slop from
                    // its start; after that dragging stays true until the gesture ends.
                    if (MathUtils.distance(x, y, handleDownPoint.x, handleDownPoint.y) > ViewConfiguration.get(
                            getContext()).getScaledTouchSlop()) {
                        dragging = true;
                    }
                    if (dragging) {
                        // The finger's distance from center becomes the dragged radius and its
                        // angle becomes the rotation; a finger straight above center gives 0
                        // degrees for the top handle, and the right handle's angle is offset by
                        // 90.
                        float oldR = (float) MathUtils.distance(x, y, center.x, center.y);
                        float[] oto = new float[2];
                        rotationMatrix.reset();
                        double degrees = -(Math.atan2(center.x - x, center.y - y) * 180.0 / Math.PI);
                        rotation = (float) (activeHandle == rightHandle ? degrees + 90 : degrees);
                        rotationMatrix.postRotate(rotation, center.x, center.y);
                        if (activeHandle == topHandle) {
                            activeHandle.set((int) x, (int) y);
                            radiusY = oldR;
                            // The handle not under the finger is placed by rotating its rest point
                            // on the other axis; at rotation 0 rightHandle lands at (center.x +
                            // radiusX, center.y).
                            float[] rota = new float[]{center.x + radiusX, center.y};
                            rotationMatrix.mapPoints(oto, rota);
                            rightHandle.set((int) oto[0], (int) oto[1]);
                        } else if (activeHandle == rightHandle) {
                            activeHandle.set((int) x, (int) y);
                            radiusX = oldR;
                            float[] rota = new float[]{center.x, center.y + radiusY};
                            rotationMatrix.mapPoints(oto, rota);
                            topHandle.set((int) oto[0], (int) oto[1]);
                        }
                        // bounds stays unrotated; the rotation is held only in rotationMatrix.
                        bounds.set(center.x - radiusX,
                                center.y - radiusY,
                                center.x + radiusX,
                                center.y + radiusY);
                    }
                } else if (dragging) {
                    // Offsets from the down point are applied to the snapshots, so int truncation
                    // does not build up over many moves.
                    float dx = x - downX;
                    float dy = y - downY;
                    center.set(dragStartCenter.x + (int) dx, dragStartCenter.y + (int) dy);
                    topHandle.set(dragStartTop.x + (int) dx, dragStartTop.y + (int) dy);
                    rightHandle.set(dragStartRight.x + (int) dx, dragStartRight.y + (int) dy);
                    bounds.set(center.x - radiusX,
                            center.y - radiusY,
                            center.x + radiusX,
                            center.y + radiusY);
                    // The pivot must follow the new center, so the matrix is rebuilt with the same
                    // angle.
                    rotationMatrix.reset();
                    rotationMatrix.postRotate(rotation, center.x, center.y);
                }
                break;
            }
        }
        // The gradient is centered and sized in view coordinates, so it is rebuilt after every
        // event in case center or the radii changed.
        gradient = new RadialGradient(center.x,
                center.y,
                Math.max(radiusX, radiusY),
                new int[]{Color.parseColor("#00000000"), Color.parseColor("#00000000"), Color.parseColor("#FF000000")},
                new float[]{0, 1 - feather, 1},
                Shader.TileMode.CLAMP);
        invalidate();
        // Returning true keeps the rest of the gesture coming here, even for touches that hit
        // nothing.
        return true;
    }

    public void setFeather(float feather) {
        this.feather = feather;
        // Before onSizeChanged the radii are 0 and there is nothing to rebuild; onSizeChanged uses
        // the stored feather then.
        if (radiusX > 0 && radiusY > 0) {
            gradient = new RadialGradient(center.x,
                    center.y,
                    Math.max(radiusX, radiusY),
                    new int[]{Color.parseColor("#00000000"), Color.parseColor("#00000000"), Color.parseColor("#FF000000")},
                    new float[]{0, 1 - feather, 1},
                    Shader.TileMode.CLAMP);
            invalidate();
        }
    }

    /**
     * Returns the view's center from the last size change, not the focus center that drags move.
     */
    public int getCenterX() {
        return centerX;
    }

    public int getCenterY() {
        return centerY;
    }
}

/*
 * Shows a drawable stretched over the whole view, darkens everything outside a crop rectangle and
 * lets the user drag the rectangle or its corners, then cuts the selected area out at the bitmap's
 * own resolution. Layout runs lazily inside onDraw. keepCropInside first shifts the crop back into
 * the view, then applyLayout re-centres it when a new drawable or ratio was set and sets the
 * overlay bounds from the crop rectangle. Touch handling reads those overlay bounds to pick a
 * handle on ACTION_DOWN, then edits cropRect on each ACTION_MOVE, so hit tests use the frame as it
 * was last drawn.
 */
package com.zalvilor.android.hicamera.view.crop;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows a drawable over the whole view with a movable, resizable crop frame on top of it
 *
 */
public class CropImageView extends View {

    protected Drawable drawable;
    protected CropOverlayDrawable overlay;
    protected Context context;

    //状态
    private final int stateIdle = 0x1;
    private final int statePinchStart = 0x2;
    private final int statePinchMove = 0x3;
    /**
     * Goes from idle to pinch-start on the first event with two or more pointers and to pinch-move
     * on the next such event; any single-pointer event returns it to idle.
     */
    private int touchState = stateIdle;

    //图片截图比例
    private int aspectX = 1;
    /**
     * Serves both as the crop's initial size in pixels and as the width-to-height ratio kept by
     * corner drags when free crop is off.
     */
    private int aspectY = 1;

    //更改裁剪头部
    private final int handleTopLeft = 0x1;
    private final int handleTopRight = 0x2;
    private final int handleBottomLeft = 0x3;
    private final int handleBottomRight = 0x4;
    private final int handleMove = 0x5;
    private final int handleOutside = 0x6;
    private final int handleNone = 0x7;
    /**
     * Chosen only on ACTION_DOWN and cleared when a second pointer lifts; handleOutside and
     * handleNone leave the crop unchanged on move.
     */
    public int touchHandle = handleNone;

    //截图比例
    protected float aspectRatio = 0;
    //最小图片大小
    protected final float minCropSize = 5f;
    //如何处理触摸
    protected final float handleRatio = 0.333333f;
    //drawable 开始绘制区域
    protected Rect viewBounds = new Rect();
    //ImageBounds 适合的图像区域
    protected Rect imageBounds = new Rect();
    //截图区域
    protected Rect cropRect = new Rect();

    //View UI 是否需要更新
    protected boolean needsLayout = true;
    //是否点击了截图框
    private boolean touchInsideCrop = true;
    //是否自由截图
    private boolean freeCrop = true;
    //上一次点击的位置
    private float touchX = 0f;
    /**
     * Last pointer position in view pixels; each move takes its delta from here, so it must be
     * re-based whenever the finger count drops back to one.
     */
    private float touchY = 0f;
    //是否需要准备重置裁减
    private boolean pendingReset = false;


    public CropImageView(Context context) {
        super(context);
        init(context);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * 初始化
     * @param context
     */
    @SuppressLint("NewApi")
    private void init(Context context) {
        this.context = context;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // Drawing goes through a software layer; a failure here is only printed, and
                // construction continues.
                setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // One overlay per view; its bounds are reset from cropRect on every draw.
        overlay = new CropOverlayDrawable(context);
    }

    /**
     * 设置CropImage展示的图片
     *
     * @param drawable 图片
     * @param aWidth   长
     * @param aHeight  高
     */
    public void setDrawable(Drawable drawable, int aWidth, int aHeight) {
        // Width and height double as the crop's starting size, so a new drawable also re-centres
        // the crop on the next draw.
        this.drawable = drawable;
        this.aspectX = aWidth;
        this.aspectY = aHeight;

        needsLayout = true;
        invalidate();
    }

    /**
     * @param event MotionEvent
     * 点击移动效果
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Pointer count is checked before the action switch so that a move with two fingers down
        // never resizes the crop.
        if (event.getPointerCount() > 1) {
            if (touchState == stateIdle) {
                touchState = statePinchStart;
            } else if (touchState == statePinchStart) {
                //此一定是在放大后 几个手指按下了
                touchState = statePinchMove;
            }
        } else {
            //恢复touchX touchY
            //缩放了一次，一定要先初始化点击
            if (touchState == statePinchStart || touchState == statePinchMove) {
                // Returning to one finger after a pinch re-bases the touch point, otherwise the
                // next delta would jump from where the pinch began.
                touchX = event.getX();
                touchY = event.getY();
            }
            touchState = stateIdle;
        }

        switch (event.getActionMasked()) {
            // Lifting one of several fingers drops the handle, so the remaining finger does not
            // drag a corner.
            case MotionEvent.ACTION_POINTER_UP:
                touchHandle = handleNone;
                break;
            case MotionEvent.ACTION_DOWN:
                touchX = event.getX();
                touchY = event.getY();
                touchHandle = getTouchHandle((int) touchX, (int) touchY);
                // Tested against cropRect itself rather than the wider overlay bounds, so a press
                // on the frame's outer margin selects the move handle but does not move anything.
                touchInsideCrop = cropRect.contains((int) event.getX(), (int) event.getY());
                break;

            case MotionEvent.ACTION_MOVE:

                // Neither pinch state reaches the edit code below; only idle moves change the
                // crop.
                if (touchState == statePinchMove) {
                    break;
                }

                if (touchState == stateIdle) {
                    // Deltas are truncated to whole pixels before the origin is advanced, so
                    // sub-pixel motion is dropped rather than accumulated.
                    int dx = (int) (event.getX() - touchX);
                    int dy = (int) (event.getY() - touchY);

                    touchX = event.getX();
                    touchY = event.getY();

                    if (dx != 0 || dy != 0) {
                        int l, t, r, b;
                        switch (touchHandle) {
                            case handleTopLeft:
                                if (freeCrop) {
                                    l = cropRect.left + dx;
                                    t = cropRect.top + dy;
                                    r = cropRect.right;
                                    b = cropRect.bottom;
                                } else {
                                    // Fixed ratio: the new height follows the new width, e.g.
                                    // aspect 4:3, width 400 and dx -40 give width 440 and h =
                                    // 440*3/4 = 330, so top becomes bottom - 330 while the bottom
                                    // edge stays put.
                                    int h = ((cropRect.right - cropRect.left - dx) * aspectY / aspectX);
                                    l = cropRect.left + dx;
                                    t = cropRect.bottom - h;
                                    r = cropRect.right;
                                    b = cropRect.bottom;
                                }
                                setCropRect(l, t, r, b);
                                break;
                            case handleTopRight:
                                if (freeCrop) {
                                    l = cropRect.left;
                                    t = cropRect.top + dy;
                                    r = cropRect.right + dx;
                                    b = cropRect.bottom;

                                } else {
                                    // Same as the top-left case, but the width grows with dx on
                                    // the right edge.
                                    int h = ((cropRect.right + dx - cropRect.left) * aspectY / aspectX);
                                    l = cropRect.left;
                                    t = cropRect.bottom - h;
                                    r = cropRect.right + dx;
                                    b = cropRect.bottom;
                                }
                                setCropRect(l, t, r, b);
                                break;

                            case handleBottomLeft:
                                if (freeCrop) {
                                    l = cropRect.left + dx;
                                    t = cropRect.top;
                                    r = cropRect.right;
                                    b = cropRect.bottom + dy;
                                } else {
                                    // Bottom corners keep the top edge fixed and place the bottom
                                    // at top + h.
                                    int h = ((cropRect.right - cropRect.left - dx) * aspectY / aspectX);
                                    l = cropRect.left + dx;
                                    t = cropRect.top;
                                    r = cropRect.right;
                                    b = cropRect.top + h;
                                }
                                setCropRect(l, t, r, b);
                                break;
                            case handleBottomRight:
                                if (freeCrop) {
                                    l = cropRect.left;
                                    t = cropRect.top;
                                    r = cropRect.right + dx;
                                    b = cropRect.bottom + dy;
                                } else {
                                    int h = ((cropRect.right + dx - cropRect.left) * aspectY / aspectX);
                                    l = cropRect.left;
                                    t = cropRect.top;
                                    r = cropRect.right + dx;
                                    b = cropRect.top + h;
                                }
                                setCropRect(l, t, r, b);
                                break;

                            case handleMove:
                                if (touchInsideCrop) {
                                    // Moving translates without clamping; keepCropInside in onDraw
                                    // pulls the rectangle back inside the view.
                                    cropRect.offset(dx, dy);
                                }
                                break;
                        }
                        // A corner dragged past its opposite edge leaves left > right or top >
                        // bottom; sort swaps them so the rectangle stays well-formed.
                        cropRect.sort();
                        invalidate();
                    }
                }
                break;
        }
        return true;
    }

    /***
     * 最小化设置
     * @param l 左
     * @param t 上
     * @param r 右
     * @param b 下
     */
    private void setCropRect(int l, int t, int r, int b) {
        // Every edge is raised to at least 0, and right and bottom are also capped at the view
        // size, while left and top have no upper cap here.
        l = l < 0 ? 0 : l;
        t = t < 0 ? 0 : t;
        r = r < 0 ? 0 : r;
        b = b < 0 ? 0 : b;
        r = r > getWidth() ? getWidth() : r;
        b = b > getHeight() ? getHeight() : b;
        cropRect.set(l, t, r, b);
    }

    public int getTouchHandle(int x, int y) {


        // Corner zones are squares one handle size wide at each corner of the overlay bounds,
        // which reach half a handle past the crop, so each zone is centred on a crop corner; e.g.
        // 40dp at density 3 gives 120px squares reaching 60px either side. Checks run in order, so
        // when the crop is smaller than a handle the overlapping zones resolve to the earlier
        // corner.
        if (overlay.getBounds().left <= x && x < overlay.getBounds().left + overlay.getHandleWidth() &&
                (overlay.getBounds().top <= y && y < overlay.getBounds().top + overlay.getHandleHeight())) {
            return handleTopLeft;
        } else if (overlay.getBounds().right - overlay.getHandleWidth() <= x && x < overlay.getBounds().right &&
                (overlay.getBounds().top <= y && y < overlay.getBounds().top + overlay.getHandleHeight())) {
            return handleTopRight;
        } else if (overlay.getBounds().left <= x && x < overlay.getBounds().left + overlay.getHandleWidth() &&
                (overlay.getBounds().bottom - overlay.getHandleHeight() <= y && y < overlay.getBounds().bottom)) {
            return handleBottomLeft;
        } else if (overlay.getBounds().right - overlay.getHandleWidth() <= x && x < overlay.getBounds().right &&
                (overlay.getBounds().bottom - overlay.getHandleHeight() <= y && y < overlay.getBounds().bottom)) {
            return handleBottomRight;
        } else if (overlay.getBounds().contains(x, y)) {
            return handleMove;
        } else {
            return handleOutside;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // nothing to draw here
        if (drawable == null) {
            return;
        }
        // Checked before layout because applyLayout divides the intrinsic width by the intrinsic
        // height.
        if (drawable.getIntrinsicWidth() == 0 || drawable.getIntrinsicHeight() == 0) {
            return;     // nothing to draw (empty bounds)
        }

        // Clamping runs before layout so that the overlay bounds set in applyLayout come from the
        // corrected rectangle.
        keepCropInside();
        applyLayout();

        drawable.draw(canvas);

        // 画截图外部 暗处理
        canvas.save();    //最下面一层的图保存在 canvas 中(save + restore之间绘制的图不会覆盖最下面一层图)
        // DIFFERENCE clips to everything outside cropRect, so the translucent black fill darkens
        // only the area around the selection.
        canvas.clipRect(cropRect, Region.Op.DIFFERENCE);   //获取差值范围, 在其中画上要覆盖的颜色
        canvas.drawColor(Color.parseColor("#a0000000"));   //灰色下透明
        canvas.restore();

        overlay.draw(canvas);
    }


    protected void applyLayout() {
        // Re-centring happens only after setDrawable or setAspectRatio; ordinary redraws keep the
        // user's crop.
        if (needsLayout || pendingReset) {  // only process once until layout is complete
            pendingReset = false;

            aspectRatio = (float) drawable.getIntrinsicWidth() / (float) drawable.getIntrinsicHeight();

            // The image fills the whole view regardless of its own shape, so imageBounds equals
            // the view rectangle.
            viewBounds.set(0, 0, getWidth(), getHeight());
            imageBounds.set(viewBounds);

            // Centres an aspectX by aspectY box: a 1080x1920 view with 600x400 gives l = 240, t =
            // 760; a box larger than the view is pinned to 0 and runs past the right or bottom.
            int l = (getWidth() - aspectX) / 2;
            int t = (getHeight() - aspectY) / 2;

            l = l < 0 ? 0 : l;
            t = t < 0 ? 0 : t;

            cropRect.set(l, t, l + aspectX, t + aspectY);
            needsLayout = false;
        }
        // Set on every draw so that the overlay follows cropRect after touch edits.
        drawable.setBounds(imageBounds);
        overlay.setBounds(cropRect);
    }

    protected void keepCropInside() {
        int l = cropRect.left;
        int t = cropRect.top;
        boolean needsInvalidate = false;

        // Limits come from the view's own size, in its local coordinates.
        // The right and bottom checks run last, so they override left and top when the crop is
        // larger than that span.
        if (cropRect.left < 0) {
            l = 0;
            needsInvalidate = true;
        }
        if (cropRect.top < 0) {
            t = 0;
            needsInvalidate = true;
        }
        if (cropRect.right > getWidth()) {
            // Example: width 1000 and a crop from 750 to 1050 give l = 700, keeping the 300px
            // width.
            l = getWidth() - cropRect.width();
            needsInvalidate = true;
        }
        if (cropRect.bottom > getHeight()) {
            t = getHeight() - cropRect.height();
            needsInvalidate = true;
        }
        // Only translates; the crop's size is never changed here.
        cropRect.offsetTo(l, t);

        if (needsInvalidate) invalidate();
    }

    /**
     * 设置截图比例
     *
     * @param x         x比例
     * @param y         y比例
     * @param freeAspec 是否自由截图
     */
    public void setAspectRatio(int x, int y, boolean freeAspec) {
        // Takes effect on the next draw, which re-centres the crop at x by y pixels; freeAspec
        // false makes corner drags keep x:y.
        aspectX = x;
        aspectY = y;
        freeCrop = freeAspec;
        pendingReset = true;
        postInvalidate();
    }

    /**
     * @return 截图返回为Bitmap
     */
    public Bitmap getCropImage() {
        // The drawable is redrawn at view size so that cropRect, in view pixels, can index
        // straight into this bitmap.
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.draw(canvas);

        Matrix matrix = new Matrix();
        // drawable must be a BitmapDrawable or this cast throws. The scale maps view pixels back
        // to bitmap pixels using the width ratio for both axes: a 2000px-wide bitmap in a
        // 1000px-wide view gives 2, so a 300x300 crop comes out 600x600.
        float scalePercent = (float) ((BitmapDrawable) drawable).getBitmap().getWidth() / (float) imageBounds.width();
        matrix.postScale(scalePercent, scalePercent);
        Bitmap resultBitmap = null;

        // An empty crop yields null instead of a bitmap.
        if (cropRect.width() > 0 && cropRect.height() > 0) {
            resultBitmap = Bitmap.createBitmap(bitmap, cropRect.left, cropRect.top, cropRect.width(),
                    cropRect.height(), matrix, true);
        }

        //回收资源
        bitmap.recycle();
        bitmap = null;
        return resultBitmap;
    }

    public int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel: 10dp at density 2.75 is 27.5, plus 0.5 is 28.5, truncated
        // to 28.
        return (int) (dp * density + 0.5f);
    }

    public void release() {
        // After release, onDraw draws nothing until setDrawable is called again.
        if (drawable != null) {
            drawable.setCallback(null);
            drawable = null;
        }
    }
}

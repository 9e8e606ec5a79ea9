/*
 * Keeps an ordered list of stickers, each placed by its own Matrix, draws them in list order with
 * a frame on the selected one, and edits that matrix from touches. onTouchEvent picks the delete
 * handle or the topmost sticker under the first finger, translates on one-finger moves, and hands
 * events to PinchGesture for two-finger scale and turn. Every edit ends in changed, which tells
 * the callback and redraws. What ACTION_DOWN decides about touchResult settles whether the view
 * keeps the rest of the gesture.
 */
package com.zalvilor.android.hicamera.view.snap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The sticker surface over the camera preview and the editor's picture: stickers are added,
 * selected by a touch, moved with one finger, scaled and turned with two, and deleted through the
 * selected one's handle. A touch that hits no sticker is not taken, so it reaches the view below.
 */
public class SnapBitmapView extends View {
    private final List<StickerItem> stickers = new ArrayList<>();
    /**
     * The sticker that moves and shows the frame; null when none is selected.
     */
    private StickerItem selected;
    /**
     * Set when the delete handle is tapped and cleared by removeCurrentSticker, so the host can
     * look it up from onRemoveSticker.
     */
    private StickerItem removeSticker;
    private StickerCallback callback;
    /**
     * Whether the current gesture belongs to this view; set on each ACTION_DOWN and returned from
     * every event.
     */
    private boolean touchResult;
    /**
     * Last touch point seen, so each move translates by the step since the previous event.
     */
    private float lastX;
    private float lastY;
    private final PinchGesture pinch;
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SnapBitmapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pinch = new PinchGesture(context);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(2);
        handlePaint.setColor(Color.RED);
    }

    /** Starts empty: no sticker, none selected. */
    public void reset() {
        stickers.clear();
        selected = null;
        removeSticker = null;
        invalidate();
    }

    public void init() {
        reset();
    }

    public void setStickerCallBack(StickerCallback callback) {
        this.callback = callback;
    }

    /**
     * Adds a sticker placed by base, then scale, then move, and selects it.
     */
    public void addStickerView(StickerItem sticker, Matrix base, Matrix move, Matrix scale) {
        // postConcat applies after what is there, so a point goes through base, then scale, then
        // move; with base as identity, a scale by 2 about the origin then a move of (10, 0) sends
        // bitmap point (5, 0) to (20, 0).
        sticker.matrix.set(base);
        sticker.matrix.postConcat(scale);
        sticker.matrix.postConcat(move);
        stickers.add(sticker);
        selected = sticker;
        if (callback != null) {
            callback.onStickerAdded(sticker);
        }
        invalidate();
    }

    public void addSticker(StickerItem sticker, Matrix base, Matrix move, Matrix scale) {
        addStickerView(sticker, base, move, scale);
    }

    public void refresh() {
        invalidate();
    }

    public void refreshStickers() {
        refresh();
    }

    /** Drops the selection, so that a drawing of the view (a save) shows the stickers alone. */
    public void clearStickers() {
        selected = null;
        invalidate();
    }

    public StickerItem getCurRemoveSticker() {
        return removeSticker;
    }

    public void removeCurrentSticker() {
        // The selection is dropped only when it was the removed sticker.
        stickers.remove(removeSticker);
        if (selected == removeSticker) {
            selected = null;
        }
        removeSticker = null;
        invalidate();
    }

    public void setTouchResult(boolean touchResult) {
        this.touchResult = touchResult;
    }

    /** The stickers alone on a transparent bitmap of the view's size; null when there are none. */
    public Bitmap getResultBitmap() {
        // A view not yet laid out has size 0, which createBitmap can't take, so that case gives
        // null too.
        if (stickers.isEmpty() || getWidth() == 0 || getHeight() == 0) {
            return null;
        }
        Bitmap result = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        for (StickerItem sticker : stickers) {
            sticker.draw(canvas);
        }
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // List order is paint order: later stickers draw on top.
        for (StickerItem sticker : stickers) {
            sticker.draw(canvas);
        }
        if (selected != null) {
            selected.drawFrame(canvas, framePaint, handlePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The delete handle is tested before any hit test and only on the selected
                // sticker, so a handle lying over another sticker still deletes.
                if (selected != null && selected.onDeleteHandle(x, y)) {
                    removeSticker = selected;
                    touchResult = true;
                    lastX = x;
                    lastY = y;
                    if (callback != null) {
                        callback.onRemoveSticker();
                    }
                    return true;
                }
                StickerItem hit = null;
                // Searching from the end finds the topmost sticker first, matching the paint
                // order.
                for (int i = stickers.size() - 1; i >= 0 && hit == null; i--) {
                    if (stickers.get(i).contains(x, y)) {
                        hit = stickers.get(i);
                    }
                }
                // A miss returns false, so the down and the rest of that gesture go to the view
                // below.
                touchResult = hit != null;
                if (hit != null) {
                    selected = hit;
                    if (callback != null) {
                        callback.onStickerSelected(hit);
                    }
                } else {
                    if (callback != null) {
                        callback.onStickerDeselected(selected);
                    }
                    selected = null;
                }
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                // Only a single finger moves the sticker; with two down, PinchGesture does the
                // work.
                if (selected != null && event.getPointerCount() == 1) {
                    selected.matrix.postTranslate(x - lastX, y - lastY);
                    changed();
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // One finger stays: moves go on from where it is.
                int kept = event.getActionIndex() == 0 ? 1 : 0;
                x = event.getX(kept);
                y = event.getY(kept);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (callback != null) {
                    callback.onTouchFinished();
                }
                break;
            default:
                break;
        }
        // The pinch sees only gestures this view took.
        if (touchResult) {
            pinch.onTouchEvent(event);
        }
        lastX = x;
        lastY = y;
        return touchResult;
    }

    private void changed() {
        if (callback != null) {
            callback.onStickerChanged();
        }
        invalidate();
    }

    /** Two fingers scale the selected sticker by their change of span and turn it by their change of angle. */
    private class PinchGesture extends TwoPointerGesture {
        PinchGesture(Context context) {
            super(context);
        }

        @Override
        protected void updateDeltas(MotionEvent event) {
            if (event.getPointerCount() < 2 || selected == null) {
                return;
            }
            // The base class first updates the spans and deltas read below.
            super.updateDeltas(event);
            float[] center = selected.center();
            float previousSpan = getPreviousSpan();
            // A zero previous span would divide by zero, so scaling is skipped then; otherwise the
            // ratio scales about the sticker's center, e.g. spans 200 then 220 give 1.1.
            if (previousSpan > 0) {
                float scale = getCurrentSpan() / previousSpan;
                selected.matrix.postScale(scale, scale, center[0], center[1]);
            }
            // The turn is the change of angle of the (deltaX, deltaY) vector: from (100, 0) to (0,
            // 100) is 0° to 90°, a 90° turn about the center.
            double degrees = Math.toDegrees(Math.atan2(currentDeltaY, currentDeltaX)
                    - Math.atan2(previousDeltaY, previousDeltaX));
            selected.matrix.postRotate((float) degrees, center[0], center[1]);
            changed();
        }

        @Override
        protected void onPointerDown(int pointer, MotionEvent event) {
        }

        @Override
        protected void onPointerUp(int pointer, MotionEvent event) {
        }
    }
}

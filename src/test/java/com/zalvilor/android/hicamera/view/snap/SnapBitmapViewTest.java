/*
 * Drives a SnapBitmapView holding two stickers with synthetic touches, logging each
 * StickerCallback call so one string checks their order. It then draws the view after
 * clearStickers to see which pixels a save contains. The second test subclasses TwoPointerGesture
 * to log the span before and after each update next to the pointer down and up hooks, then probes
 * isOnEdge against the reported display size.
 */
package com.zalvilor.android.hicamera.view.snap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/** The rules the sticker surface rests on: the editor's callback names, a save drawing the stickers without their frame, and the two-pointer spans and edges. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SnapBitmapViewTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Builds one pointer per (x, y) pair with ids in order, timed now, with precision 1 and every
     * other field 0; an odd trailing value is dropped.
     */
    private static MotionEvent touch(int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** StickerEditFragment's callback names reach it; its save draws the preview frame after clearStickers. */
    @Test
    public void editorNamesAreCalledAndASaveShowsTheStickersWithoutFrame() {
        final SnapBitmapView snap = new SnapBitmapView(activity, null);
        // Lays the view out at 200×200, the size of the bitmap it is drawn into at the end.
        snap.layout(0, 0, 200, 200);
        final List<String> events = new ArrayList<>();
        snap.reset();
        snap.setStickerCallBack(new StickerCallback() {
            @Override
            public void onStickerSelected(StickerItem sticker) {
                events.add("selected");
            }

            @Override
            public void onStickerChanged() {
                events.add("changed");
            }

            @Override
            public void onStickerRemoveRequested() {
                // Removes only when a sticker is marked for removal, and logs removed only then.
                if (snap.getCurRemoveSticker() != null) {
                    snap.removeCurrentSticker();
                    events.add("removed");
                }
            }

            @Override
            public void onStickerTouchEnd() {
                snap.setTouchResult(false);
                events.add("end");
            }

            @Override
            public void onStickerDeselected(StickerItem sticker) {
                events.add("deselected");
            }
        });
        // Two blue 40×40 stickers at (20, 20) and (120, 20): they cover x 20..59 and 120..159, y
        // 20..59.
        for (int i = 0; i < 2; i++) {
            Bitmap blue = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
            blue.eraseColor(Color.BLUE);
            StickerItem sticker = new StickerItem(300);
            sticker.setBitmap(blue);
            Matrix move = new Matrix();
            move.postTranslate(20 + 100 * i, 20);
            snap.addStickerView(sticker, new Matrix(), move, new Matrix());
            snap.refresh();
        }

        // Down, a 5 px move and up on the first sticker produce selected, changed and end in the
        // log.
        assertTrue(snap.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 40, 40)));
        snap.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 45, 40));
        snap.onTouchEvent(touch(MotionEvent.ACTION_UP, 45, 40));
        // (100, 150) is below both stickers, so the touch is not taken and the log gains
        // deselected.
        assertFalse(snap.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 150)));
        // Touching the moved sticker again selects it; the up logs end.
        snap.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 40, 40));
        snap.onTouchEvent(touch(MotionEvent.ACTION_UP, 40, 40));
        // The delete handle of the first sticker, now at (25, 20).
        snap.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 26, 21));
        // The handle touch logs removed, which only happens when getCurRemoveSticker was non-null
        // after that down.
        assertEquals("[selected, changed, end, deselected, selected, end, removed]", events.toString());

        // Selects the second sticker just before clearStickers, so the draw below shows whether a
        // selected sticker's frame reaches the save.
        snap.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 140, 40));
        snap.clearStickers();
        Bitmap saved = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        snap.draw(new Canvas(saved));
        // Inside the second sticker is blue, even one pixel from its corner; two pixels outside
        // the corner is clear, so no frame shows there; the removed first sticker leaves (40, 40)
        // clear.
        assertEquals(Color.BLUE, saved.getPixel(140, 40));
        assertEquals(Color.BLUE, saved.getPixel(121, 21));
        assertEquals(Color.TRANSPARENT, saved.getPixel(118, 18));
        assertEquals(Color.TRANSPARENT, saved.getPixel(40, 40));
    }

    /** Records the spans TwoPointerGesture measures between the events GestureBase hands it. */
    private static class SpanProbe extends TwoPointerGesture {
        final List<String> calls = new ArrayList<>();

        SpanProbe(Context context) {
            super(context);
        }

        @Override
        protected void updateDeltas(MotionEvent event) {
            // The parent updates the spans first; the log then holds previous->current.
            super.updateDeltas(event);
            calls.add(getPreviousSpan() + "->" + getCurrentSpan());
        }

        @Override
        protected void onPointerDown(int pointer, MotionEvent event) {
            calls.add("down" + pointer);
        }

        @Override
        protected void onPointerUp(int pointer, MotionEvent event) {
            calls.add("up" + pointer);
        }
    }

    @Test
    public void twoPointerSpansAreMeasuredBetweenMovesAndPointersNearTheEdgeAreSeen() {
        SpanProbe probe = new SpanProbe(activity);
        probe.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
        probe.onTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 130, 140));
        // Pointer 1 moves from (130, 140), 50 px from pointer 0 (a 30-40-50 triangle), to (160,
        // 180), 100 px away (60-80-100).
        probe.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 100, 160, 180));
        // Back to (100, 130), straight below pointer 0: 30 px, logged as 100.0->30.0.
        probe.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 100, 100, 130));
        // The pointer-up reports index 1, and no further span is logged.
        probe.onTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 100, 130));
        assertEquals("[down0, down1, 50.0->100.0, 100.0->30.0, up1]", probe.calls.toString());

        // Edges are judged against the display size Robolectric reports.
        DisplayMetrics screen = activity.getResources().getDisplayMetrics();
        float w = screen.widthPixels;
        float h = screen.heightPixels;
        assertFalse(probe.isOnEdge(touch(MotionEvent.ACTION_MOVE, w / 2, h / 2, w / 3, h / 3)));
        // A pointer one pixel from the right side, or one pixel from the left in the next call,
        // counts as on the edge.
        assertTrue(probe.isOnEdge(touch(MotionEvent.ACTION_MOVE, w / 2, h / 2, w - 1, h / 3)));
        assertTrue(probe.isOnEdge(touch(MotionEvent.ACTION_MOVE, 1, h / 2, w / 3, h / 3)));
        // One pointer: the missing second one counts as (0, 0), on the edge.
        assertTrue(probe.isOnEdge(touch(MotionEvent.ACTION_MOVE, w / 2, h / 2)));
    }
}

/*
 * Opens the sticker panel and checks its two tabs and fourteen grid items. It then routes a grid
 * click through the material listener into addSticker, which places the picked asset on a 400×400
 * SnapBitmapView at (50, 50). Touch events from touch() then drag, pinch and delete the sticker,
 * and pixel() reads the merged bitmap after each step to see where it lies. The snap field is
 * assigned before the callback is attached, since the callback calls back into it.
 */
package com.zalvilor.android.hicamera.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.GridView;

import com.zalvilor.android.cameralib.ImageUtils;
import com.zalvilor.android.hicamera.R;
import com.zalvilor.android.hicamera.bean.StickerBean;
import com.zalvilor.android.hicamera.db.camera.StickerDao;
import com.zalvilor.android.hicamera.util.AssetUtil;
import com.zalvilor.android.hicamera.view.snap.SnapBitmapView;
import com.zalvilor.android.hicamera.view.snap.StickerCallback;
import com.zalvilor.android.hicamera.view.snap.StickerItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/** The camera's sticker panel lists the groups; a picked sticker lands on the SnapBitmapView, moves, scales, is deleted, and is in the merged bitmap. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerLayoutTest {
    /**
     * The exact colour expected wherever the sticker covers the merged bitmap.
     */
    private static final int SUMMER = Color.rgb(0xFF, 0x98, 0x00);
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> events = new ArrayList<>();
    /**
     * Assigned in the test before setStickerCallBack; the callback's remove and touch-end paths
     * read it.
     */
    private SnapBitmapView snap;

    /** CameraActivity's stickerCallback. */
    private final StickerCallback cameraCallback = new StickerCallback() {
        @Override
        public void onStickerAdded(StickerItem stickerItem) {
            events.add("added");
        }

        @Override
        public void onStickerSelected(StickerItem stickerItem) {
            events.add("selected");
        }

        @Override
        public void onRemoveSticker() {
            // Removes only when the view reports a sticker to remove, so a remove call with none
            // pending does nothing.
            if (snap.getCurRemoveSticker() != null) {
                snap.removeCurrentSticker();
            }
        }

        @Override
        public void onTouchFinished() {
            snap.setTouchResult(false);
        }

        @Override
        public void onNoEvent() {
            events.add("none");
        }
    };

    /** CameraActivity.addSticker, at a fixed spot instead of a random one. */
    private void addSticker(Bitmap bitmap, int x, int y) {
        // Scaled to 110×110, so placed at (50, 50) it covers 50..159 on each axis.
        bitmap = ImageUtils.scaleBitmap(bitmap, 110, 110, true);
        StickerItem item = new StickerItem(1080);
        item.setBitmap(bitmap);
        Matrix moveMatrix = new Matrix();
        moveMatrix.postTranslate(x, y);
        // Only the third matrix moves the sticker; the other two are identity.
        snap.addSticker(item, new Matrix(), moveMatrix, new Matrix());
        snap.invalidate();
        snap.refreshStickers();
    }

    /**
     * Builds one pointer per (x, y) pair with ids 0, 1, … in order; a trailing odd value is
     * ignored.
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
        // Down time and event time are both now; meta and button state are 0, x and y precision 1,
        // and device, edge flags, source and flags 0.
        return MotionEvent.obtain(now, now, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /**
     * Reads the merged result afresh, so it reflects the latest gesture; once no sticker is left
     * getResultBitmap returns null and this would throw.
     */
    private int pixel(int x, int y) {
        Bitmap merged = snap.getResultBitmap();
        return merged.getPixel(x, y);
    }

    @Test
    public void pickedStickerIsPlacedMovedScaledMergedAndDeleted() {
        StickerLayout panel = new StickerLayout(activity);
        ViewGroup tabs = (ViewGroup) ((ViewGroup) panel.findViewById(R.id.toolbox_tabs)).getChildAt(0);
        // The tab strip's first child holds the tabs, two of them.
        assertEquals(2, tabs.getChildCount());
        GridView grid = (GridView) panel.findViewById(R.id.v_grid);
        assertEquals(14, grid.getAdapter().getCount());

        snap = new SnapBitmapView(activity, null);
        snap.layout(0, 0, 400, 400);
        snap.init();
        snap.setStickerCallBack(cameraCallback);
        final List<StickerBean> picked = new ArrayList<>();
        panel.setMaterialClickListener(new StickerLayout.MaterialClickListener() {
            @Override
            public void onMaterialSelected(StickerBean bean) {
                picked.add(bean);
                addSticker(AssetUtil.decodeAssetBitmap(activity, bean.parentFile, bean.fileName), 50, 50);
            }
        });
        // Clicks grid position 1 with id 1; the listener records the bean and places its asset at
        // (50, 50).
        grid.performItemClick(null, 1, 1);

        assertEquals("2.png", picked.get(0).fileName);
        // The pick is also stored: the first entry of the sticker query has the same file name.
        assertEquals("2.png", StickerDao.queryAllSticker(activity).get(0).fileName);
        assertEquals(SUMMER, pixel(100, 100));
        assertEquals(Color.TRANSPARENT, pixel(300, 300));

        // A touch beside the sticker is not taken: it goes on to the preview below.
        assertFalse(snap.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 380, 20)));
        assertEquals("none", events.get(events.size() - 1));

        // One finger drags it by (150, 150).
        assertTrue(snap.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100)));
        snap.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 250, 250));
        snap.onTouchEvent(touch(MotionEvent.ACTION_UP, 250, 250));
        // The sticker now spans 200..309, so its old spot is empty and (300, 300) is covered.
        assertEquals(Color.TRANSPARENT, pixel(100, 100));
        assertEquals(SUMMER, pixel(300, 300));

        // Two fingers spread from 40 to 160 px apart: four times as large around its centre (255, 255).
        snap.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 235, 255));
        snap.onTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 235, 255, 275, 255));
        snap.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 175, 255, 335, 255));
        snap.onTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 175, 255, 335, 255));
        snap.onTouchEvent(touch(MotionEvent.ACTION_UP, 175, 255));
        // At 440 px wide around 255 it now reaches from 35 to 475, so (50, 255) and (255, 40) are
        // covered and (20, 20) is not.
        assertEquals(SUMMER, pixel(50, 255));
        assertEquals(SUMMER, pixel(255, 40));
        assertEquals(Color.TRANSPARENT, pixel(20, 20));

        // The delete handle sits on its top-left corner, (35, 35) now.
        assertTrue(snap.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 37, 37)));
        snap.onTouchEvent(touch(MotionEvent.ACTION_UP, 37, 37));
        // With its only sticker deleted, the view returns no merged bitmap.
        assertNull(snap.getResultBitmap());
    }
}

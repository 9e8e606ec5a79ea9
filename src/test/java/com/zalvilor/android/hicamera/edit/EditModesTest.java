/*
 * Runs each edit mode end to end on a synthetic camera shot whose columns are painted in given
 * colours. After each confirm it checks the editor's bitmap by its size and by sampled pixels.
 * edit fills CameraUtils.cachedBitmap and starts the editor, open taps a mode's button and waits,
 * and confirm taps iv_right1 and returns the editor's current bitmap. Native graphics mode makes
 * pixel reads and drawing real, so the colour asserts test actual output. Within a test the modes
 * chain, each one opened on the result the previous confirm left.
 */
package com.zalvilor.android.hicamera.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;

import com.zalvilor.android.cameralib.utils.CameraUtils;
import com.zalvilor.android.hicamera.R;
import com.zalvilor.android.hicamera.edit.mode.sticker.StickerMaterialFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/** Each of the ten modes, opened from the editor's button, changes the picture as it says and hands it back on confirm. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditModesTest {

    /**
     * The editor under test; a second call to edit within one test replaces it with a new editor
     * on a new shot.
     */
    private EditImageActivity activity;

    /** Opens the editor on a camera shot of width x height, columns coloured by colorOfColumn. */
    private void edit(int width, int height, int... colorOfColumn) {
        Bitmap shot = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                // Maps column x to a colour in equal bands: with 100 columns and four colours,
                // x*4/100 gives index 0 for x 0..24 and up to 3 at x 99, so the index never
                // reaches colorOfColumn.length.
                shot.setPixel(x, y, colorOfColumn[x * colorOfColumn.length / width]);
            }
        }
        // Granted here rather than in a @Before, since edit is the only way these tests open the
        // editor.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CameraUtils.cachedBitmap = shot;
        activity = Robolectric.buildActivity(EditImageActivity.class, new Intent().putExtra("source", "camera"))
                .setup().get();
        settle();
    }

    /** Lets posted layout work and the background renders (blur, filter) finish. */
    private static void settle() {
        // Thirty rounds of idling with a real 10 ms sleep, at least about 300 ms in all, give
        // background work the time to post its results.
        for (int i = 0; i < 30; i++) {
            ShadowLooper.idleMainLooper();
            SystemClock.sleep(10);
        }
    }

    /** Opens a mode by its button; its screen draws once, as the device draws it before the first touch. */
    private View open(int button) {
        activity.findViewById(button).performClick();
        settle();
        // The mode's fragment is whatever sits in R.id.content, found by container id rather than
        // by tag.
        View mode = mode().getView();
        // The bitmap takes the view's own size, and createBitmap throws for a zero width or
        // height, so the mode must already be laid out here.
        mode.draw(new Canvas(Bitmap.createBitmap(mode.getWidth(), mode.getHeight(), Bitmap.Config.ARGB_8888)));
        return mode;
    }

    private Fragment mode() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    private Bitmap confirm(View mode) {
        mode.findViewById(R.id.iv_right1).performClick();
        settle();
        // Confirm must return to the main fragment, and only then is the bitmap read as the
        // editor's result.
        assertFalse(activity.getFragment().isHidden());
        return activity.getBitmap();
    }

    private static void drag(View view, float fromX, float toX, float y) {
        // All events share one down time; each move adds 1 ms and a fifth of the distance, so a
        // drag from 50 to 25 moves through 45, 40, 35, 30 and 25 before UP.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        for (int i = 1; i <= 5; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 5, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 6, MotionEvent.ACTION_UP, toX, y, 0));
    }

    private static int count(Bitmap bitmap, int color) {
        int n = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                n += bitmap.getPixel(x, y) == color ? 1 : 0;
            }
        }
        return n;
    }

    @Test
    public void perspectiveRotateCropAndSquareReshapeThePicture() {
        // 100x80 with the left quarter red (x 0..24) and the rest blue.
        edit(100, 80, Color.RED, Color.BLUE, Color.BLUE, Color.BLUE);
        View perspective = open(R.id.iv_perspective);
        View wheel = perspective.findViewById(R.id.wheel_perspective);
        // A quarter of the wheel to the left tilts by half: the top edge is pulled in by an eighth each side.
        drag(wheel, wheel.getWidth() / 2f, wheel.getWidth() / 4f, 10);
        Bitmap tilted = confirm(perspective);
        // At x 20 the top row has turned blue while the bottom row stays red, so the tilt moved
        // the top of the picture and left its bottom in place.
        assertEquals(Color.BLUE, tilted.getPixel(20, 1));
        assertEquals(Color.RED, tilted.getPixel(20, 78));

        View rotate = open(R.id.iv_rotate);
        rotate.findViewById(R.id.tv_rotate_90).performClick();
        Bitmap turned = confirm(rotate);
        // A 90-degree turn makes 100x80 into 80x100; the red band that was on the left now covers
        // the top 25 rows, so y 10 is red and y 60 blue.
        assertEquals(80, turned.getWidth());
        assertEquals(100, turned.getHeight());
        assertEquals(Color.RED, turned.getPixel(0, 10));
        assertEquals(Color.BLUE, turned.getPixel(0, 60));

        // Confirming crop without touching its frame still trims the picture on both axes.
        Bitmap cropped = confirm(open(R.id.iv_crop));
        assertTrue(cropped.getWidth() < 80 && cropped.getHeight() < 100 && cropped.getWidth() > 0);

        // Square off keeps the whole picture at its own shape, its bottom rows too.
        View squareOff = open(R.id.iv_square);
        squareOff.findViewById(R.id.btn_square).performClick();
        settle();
        Bitmap whole = confirm(squareOff);
        assertEquals(cropped.getWidth(), whole.getWidth());
        assertEquals(cropped.getHeight(), whole.getHeight());
        // Each row, down to the last, shows the picture's own row, neither moved nor scaled.
        int x = whole.getWidth() / 2;
        for (int y = 0; y < whole.getHeight(); y++) {
            int own = cropped.getPixel(x, y);
            int kept = whole.getPixel(x, y);
            // A summed red-plus-blue difference under 40 tolerates slight colour drift, but not a
            // red row replaced by a blue one, which differs by 255 in each channel.
            assertTrue(Math.abs(Color.red(own) - Color.red(kept)) + Math.abs(Color.blue(own) - Color.blue(kept)) < 40);
        }

        // Opened again and confirmed without a tap, the mode gives a square whose side is the
        // longer of the two.
        Bitmap square = confirm(open(R.id.iv_square));
        assertEquals(Math.max(cropped.getWidth(), cropped.getHeight()), square.getWidth());
        assertEquals(square.getWidth(), square.getHeight());

        // Cropping a landscape picture keeps 4/5 of each side too: 100x80 gives 80x64.
        edit(100, 80, Color.RED, Color.BLUE);
        // The editor is rebuilt on a fresh 100x80 shot, so this crop starts from the uncropped
        // picture.
        Bitmap landscape = confirm(open(R.id.iv_crop));
        // A delta of 1 allows for rounding when four fifths are taken of each side.
        assertEquals(80, landscape.getWidth(), 1);
        assertEquals(64, landscape.getHeight(), 1);
    }

    @Test
    public void rangeFilterAndFocusRecolourThePicture() {
        int dark = Color.rgb(64, 64, 64);
        int light = Color.rgb(192, 192, 192);
        // Forty alternating stripes over 80 columns, each two columns wide: dark at 64 grey and
        // light at 192.
        int[] stripes = new int[40];
        for (int i = 0; i < 40; i++) {
            stripes[i] = i % 2 == 0 ? dark : light;
        }
        edit(80, 100, stripes);
        View range = open(R.id.iv_range);
        ((SeekBar) range.findViewById(R.id.seekbar_exposure)).setProgress(100);
        // The seek bar was pushed to 100, so pixel (0,0), which starts dark at 64, must come out
        // brighter.
        Bitmap brighter = confirm(range);
        assertTrue(Color.red(brighter.getPixel(0, 0)) > 64);

        View filter = open(R.id.iv_filter);
        RecyclerView filters = (RecyclerView) filter.findViewById(R.id.rcy_filter_selector);
        // The row at adapter position 2 is tapped, and settle lets the filter's render finish
        // before confirm.
        filters.findViewHolderForAdapterPosition(2).itemView.performClick();
        settle();
        Bitmap filtered = confirm(filter);
        // A different bitmap object at the same width of 80 shows that the filter produced a
        // result of its own.
        assertNotSame(brighter, filtered);
        assertEquals(80, filtered.getWidth());

        Bitmap focused = confirm(open(R.id.iv_focus));
        // The corner lies outside the focus ellipse and is blurred; the centre stays sharp.
        assertNotEquals(filtered.getPixel(0, 0), focused.getPixel(0, 0));
        // Two neighbouring corner pixels, one from each stripe colour, must both change, so the
        // check does not rest on a single pixel.
        assertNotEquals(filtered.getPixel(1, 0), focused.getPixel(1, 0));
        assertEquals(filtered.getPixel(40, 50), focused.getPixel(40, 50));
    }

    @Test
    public void textScrawlAndStickerDrawOnThePicture() {
        int grey = Color.rgb(128, 128, 128);
        // A plain grey 300x200 shot, so any pure white pixel after an edit was drawn onto it.
        edit(300, 200, grey);
        View text = open(R.id.iv_text);
        ((EditText) text.findViewById(R.id.et_text)).setText("WW");
        Bitmap written = confirm(text);
        // Text typed into the field is drawn on confirm; the test only asks for some pure white
        // pixels to appear.
        assertTrue(count(written, Color.WHITE) > 0);

        View scrawl = open(R.id.iv_scrawl);
        View doodle = scrawl.findViewById(R.id.doodle_view);
        int before = count(written, Color.WHITE);
        // A horizontal stroke across nearly the whole width of the doodle view, 30 px below its
        // middle; more white pixels afterwards show the stroke was drawn in white.
        drag(doodle, 10, doodle.getWidth() - 10, doodle.getHeight() / 2f + 30);
        Bitmap drawn = confirm(scrawl);
        assertTrue(count(drawn, Color.WHITE) > before);

        View sticker = open(R.id.iv_sticker);
        // The sticker mode hosts its pages as child fragments, and the first one holds the
        // material grid.
        StickerMaterialFragment page = (StickerMaterialFragment) mode().getChildFragmentManager().getFragments().get(0);
        RecyclerView grid = (RecyclerView) page.getView().findViewById(R.id.recycler_sticker_material);
        // Tapping the first emoji places a sticker, which covers grey pixels, so fewer grey ones
        // remain while the width stays 300.
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_emoji).performClick();
        settle();
        Bitmap stuck = confirm(sticker);
        assertEquals(300, stuck.getWidth());
        int plain = count(drawn, grey);
        assertTrue(count(stuck, grey) < plain);
    }
}

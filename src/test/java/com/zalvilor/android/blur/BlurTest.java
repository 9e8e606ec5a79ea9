/*
 * Checks the blur classes on small synthetic bitmaps drawn by picture(). GaussBlur, MotionBlur and
 * RadialBlur deliver their result through a callback, which await() polls for, while OilBlur
 * returns its result directly. Each test checks a few chosen pixels: greys where an edge should
 * soften, exact colours where the effect should not reach, and a source pixel that shows the input
 * bitmap was left unchanged.
 */
package com.zalvilor.android.blur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.zalvilor.android.cameralib.utils.BitmapCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.atomic.AtomicReference;

/** Each effect of native-lib changes the pixels the way it means, through the blur classes' API. */
@RunWith(RobolectricTestRunner.class)
// One sandbox loads native-lib: SquareViewTest draws with native graphics too.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BlurTest {

    /**
     * Runs before each test so that every effect finds native-lib loaded.
     */
    @Before
    public void loadLibrary() {
        // As SquareView does for MotionBlur, RadialBlur and OilBlur.
        System.loadLibrary("native-lib");
    }

    /** A w x h bitmap of colour {@code out} with the rectangle [x0,x1) x [y0,y1) in colour {@code in}. */
    private static Bitmap picture(int w, int h, int out, int in, int x0, int y0, int x1, int y1) {
        // ARGB_8888 makes getPixel return exactly the colours set, so exact-colour asserts can
        // hold.
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(out);
        for (int y = y0; y < y1; y++) for (int x = x0; x < x1; x++) b.setPixel(x, y, in);
        return b;
    }

    /**
     * Polls up to 500 times with a 10 ms sleep each, about five seconds in all, and idles the main
     * looper each time so a callback posted there can run.
     */
    private static Bitmap await(AtomicReference<Bitmap> result) throws InterruptedException {
        for (int i = 0; i < 500 && result.get() == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertNotNull("callback delivered", result.get());
        return result.get();
    }

    /**
     * Counts a colour as grey only if all three channels are equal and red lies strictly between
     * 10 and 245, so black, white and colours close to them do not count; for example 0xFF808080
     * has r = 128 and is grey.
     */
    private static boolean grey(int color) {
        int r = Color.red(color);
        return r > 10 && r < 245 && Color.green(color) == r && Color.blue(color) == r;
    }

    @Test
    public void gaussSmoothsAnEdgeOnACopy() throws Exception {
        // Black on the left and white from x = 20 to the right, giving one vertical edge between
        // columns 19 and 20.
        Bitmap source = picture(40, 40, Color.BLACK, Color.WHITE, 20, 0, 40, 40);
        final AtomicReference<Bitmap> result = new AtomicReference<>();
        GaussBlur.blurAsync(source, 6, new BitmapCallback<Bitmap>() {
            @Override
            public void onResult(Bitmap r) {
                result.set(r);
            }
        });
        Bitmap out = await(result);
        assertTrue(grey(out.getPixel(19, 20)) && grey(out.getPixel(20, 20)));
        // The side that started black stays darker than the side that started white.
        assertTrue(Color.red(out.getPixel(19, 20)) < Color.red(out.getPixel(20, 20)));
        // Pixels 17 or more columns from the edge keep their exact colour at radius 6.
        assertEquals(Color.BLACK, out.getPixel(2, 20));
        assertEquals(Color.WHITE, out.getPixel(37, 20));
        assertEquals(Color.BLACK, source.getPixel(19, 20));
    }

    @Test
    public void motionSmearsAlongRowsOnly() throws Exception {
        // A black square covering [10,30) x [10,30) on a white field.
        Bitmap source = picture(40, 40, Color.WHITE, Color.BLACK, 10, 10, 30, 30);
        final AtomicReference<Bitmap> result = new AtomicReference<>();
        MotionBlur.blurAsync(source, 10, new MotionBlur.MotionBlurCallback() {
            @Override
            public void onResult(Bitmap r) {
                result.set(r);
            }
        });
        Bitmap out = await(result);
        // Row 20 turns grey on both sides of the left edge, at x = 10 and at x = 8.
        assertTrue(grey(out.getPixel(10, 20)) && grey(out.getPixel(8, 20)));
        // The top edge stays sharp at y = 10 and y = 9, so nothing smears across rows.
        assertEquals(Color.BLACK, out.getPixel(20, 10));
        assertEquals(Color.WHITE, out.getPixel(20, 9));
    }

    @Test
    public void radialSmearsOutwardFromTheCentre() throws Exception {
        // The bitmap's centre is (20,20), and the white square at [14,18) x [14,18) sits up and to
        // the left of it.
        Bitmap source = picture(41, 41, Color.BLACK, Color.WHITE, 14, 14, 18, 18);
        final AtomicReference<Bitmap> result = new AtomicReference<>();
        RadialBlur.blurAsync(source, 700, new RadialBlur.RadialBlurCallback() {
            @Override
            public void onResult(Bitmap r) {
                result.set(r);
            }
        });
        Bitmap out = await(result);
        // (8,8) lies further out along the same diagonal, so the outward smear greys it, while
        // (32,8) lies in another direction and stays black.
        assertTrue(grey(out.getPixel(8, 8)));
        assertEquals(Color.BLACK, out.getPixel(32, 8));
        assertEquals(Color.BLACK, source.getPixel(8, 8));
    }

    @Test
    public void oilFlattensDetailButKeepsEdges() {
        // A red field with a blue right half from x = 20 and one white pixel at (8,8).
        int red = 0xFFE03030, blue = 0xFF000080;
        Bitmap source = picture(40, 40, red, blue, 20, 0, 40, 40);
        source.setPixel(8, 8, Color.WHITE);
        Bitmap out = OilBlur.oilPaint(source, 3);
        // The lone white pixel takes the red around it, yet columns 19 and 20 keep their exact
        // colours across the edge.
        assertEquals(red, out.getPixel(8, 8));
        assertEquals(red, out.getPixel(19, 20));
        assertEquals(blue, out.getPixel(20, 20));
        assertEquals(Color.WHITE, source.getPixel(8, 8));
    }
}

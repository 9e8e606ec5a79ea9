/*
 * Hosts a SquareView built from a 40×20 picture in a BaseActivity and idles the main looper so the
 * backdrop is built. It then reads pixels from the square image or from the result bitmap. The
 * first test compares blurred and unblurred backdrops and presses save; the second opens colour
 * mode and taps a swatch.
 */
package com.zalvilor.android.hicamera.view.snap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.zalvilor.android.hicamera.R;
import com.zalvilor.android.ui.base.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** SquareView's backdrop: the picture over a square of its own centre, blurred by native-lib; its toolbar's save and the square result. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SquareViewTest {

    /**
     * Reads straight from the square image's bitmap; the cast assumes a BitmapDrawable.
     */
    private static int backdrop(SquareView view, int x, int y) {
        ImageView square = (ImageView) view.findViewById(R.id.iv_square);
        return ((BitmapDrawable) square.getDrawable()).getBitmap().getPixel(x, y);
    }

    @Test
    public void backdropIsBlurredUntilTheSliderReachesZeroAndSaveAsksTheHost() {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        // Left half red, right half blue: a sharp edge at x = 20 that blurring smears.
        Bitmap source = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 40; x++) {
            for (int y = 0; y < 20; y++) {
                source.setPixel(x, y, x < 20 ? Color.RED : Color.BLUE);
            }
        }
        SquareView view = new SquareView(activity);
        final List<String> events = new ArrayList<>();
        view.setSquareViewListener(new SquareView.SquareViewListener() {
            @Override
            public void onSaveRequest() {
                events.add("save");
            }

            @Override
            public void onSaveComplete() {
            }

            @Override
            public void onClose() {
            }
        });
        view.setBackBtnSrc(R.drawable.icon_goback);
        view.setSourceImage(activity, source);
        activity.setContentView(view);
        // Runs what was posted to the main looper so the backdrop exists before it is read.
        ShadowLooper.idleMainLooper();

        // 40x40: rows 10..29 are the picture, the rest its centre blown up and blurred (radius 38).
        assertEquals(Color.RED, backdrop(view, 5, 15));
        assertEquals(Color.BLUE, backdrop(view, 35, 15));
        // (10, 2) and (30, 37) lie in the band above and below the picture, where blurred colours
        // differ from pure red and blue.
        assertNotEquals(Color.RED, backdrop(view, 10, 2));
        assertNotEquals(Color.BLUE, backdrop(view, 30, 37));

        ((SeekBar) view.findViewById(R.id.seekBar_blur)).setProgress(0);
        assertEquals(Color.RED, backdrop(view, 10, 2));
        assertEquals(Color.BLUE, backdrop(view, 30, 37));

        View save = view.findViewById(R.id.iv_right1);
        // One save click reaches the listener once and leaves the save view disabled.
        save.performClick();
        assertEquals("[save]", events.toString());
        assertFalse(save.isEnabled());
        // 40 on each side, the picture's longer side.
        Bitmap result = view.getBitmap();
        assertEquals(40, result.getWidth());
        assertEquals(40, result.getHeight());
    }

    /** Colour mode: the first tap, even on position 1 (black), fills the backdrop with that colour. */
    @Test
    public void theFirstColourTappedFillsTheBackdrop() {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        Bitmap source = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        // Plain red, so black in the result does not come from the picture.
        source.eraseColor(Color.RED);
        SquareView view = new SquareView(activity);
        view.setBackBtnSrc(R.drawable.icon_goback);
        view.setSourceImage(activity, source);
        activity.setContentView(view);
        ShadowLooper.idleMainLooper();

        view.findViewById(R.id.btn_color).performClick();
        // A further second of looper time lets the colour list appear;
        // findViewHolderForAdapterPosition returns null for a holder not yet laid out.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        RecyclerView colors = (RecyclerView) view.findViewById(R.id.rcy_color);
        colors.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Above and below the picture the square now shows plain black, not the blurred red.
        Bitmap result = view.getBitmap();
        assertEquals(Color.BLACK, result.getPixel(20, 2));
        assertEquals(Color.BLACK, result.getPixel(20, 37));
    }
}

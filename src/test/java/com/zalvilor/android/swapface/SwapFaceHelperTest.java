/*
 * Tests SwapFaceHelper on bitmaps painted in flat colours: checkFaces treats skin-coloured patches
 * as faces, swapFace pastes a material onto one face's outline, and generateLogoBitmap places a
 * watermark near the bottom right corner. picture() builds every input, so each expected pixel
 * follows from the rectangles passed to it.
 */
package com.zalvilor.android.swapface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;

import com.sensetime.stmobile.model.STMobile106;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** The face swap's rules: faces found on the photo, the material's face put onto the chosen one, the watermark. */
@RunWith(RobolectricTestRunner.class)
public class SwapFaceHelperTest {
    /**
     * SKIN marks the face patches and GREY the background that holds no face.
     */
    private static final int SKIN = Color.rgb(220, 170, 140);
    private static final int GREY = Color.rgb(90, 90, 90);

    /** A picture of the background colour with a filled rectangle of the colour in each rect. */
    private static Bitmap picture(int width, int height, int background, int color, Rect... rects) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(background);
        for (Rect rect : rects) {
            // A rect's right and bottom edges are exclusive, so Rect(8, 8, 40, 40) paints a 32 by
            // 32 patch.
            for (int y = rect.top; y < rect.bottom; y++) {
                for (int x = rect.left; x < rect.right; x++) {
                    bitmap.setPixel(x, y, color);
                }
            }
        }
        return bitmap;
    }

    @Test
    public void facesAreTheSkinPatchesLargestFirstAndNoneGivesNull() {
        SwapFaceHelper helper = SwapFaceHelper.getInstance();
        // A picture with no patch gives null, not an empty array.
        assertNull(helper.checkFaces(picture(128, 128, GREY, GREY)));
        // a patch under 1% of the picture is no face
        assertNull(helper.checkFaces(picture(128, 128, GREY, SKIN, new Rect(0, 0, 10, 10))));

        // The 10 by 10 patch above is 100 of 16384 pixels, about 0.6%; these two hold 1024 and
        // 4096 pixels, and the 4096-pixel one comes first.
        STMobile106[] faces = helper.checkFaces(picture(128, 128, GREY, SKIN,
                new Rect(8, 8, 40, 40), new Rect(64, 64, 128, 128)));
        assertEquals(2, faces.length);
        assertEquals(new Rect(64, 64, 128, 128), faces[0].getRect().getRect());
        assertEquals(new Rect(8, 8, 40, 40), faces[1].getRect().getRect());
        // Each face carries 106 points.
        assertEquals(106, faces[0].getPointsArray().length);
    }

    @Test
    public void theMaterialsFaceIsPutOntoTheChosenFaceWithinItsOutline() {
        SwapFaceHelper helper = SwapFaceHelper.getInstance();
        Bitmap photo = picture(128, 128, GREY, SKIN, new Rect(8, 8, 40, 40), new Rect(64, 64, 128, 128));
        // These outlines, one list of points per face, are what swapFace fills.
        ArrayList<ArrayList<PointF>> faces = helper.getPointfFromBitmap(RuntimeEnvironment.getApplication(), photo);
        Bitmap blue = picture(16, 16, Color.BLUE, Color.BLUE);

        // Without an index the first face, the larger patch at 64 to 128, is the one swapped.
        Bitmap swapped = helper.swapFace(RuntimeEnvironment.getApplication(), photo, faces, blue);
        assertEquals(Color.BLUE, swapped.getPixel(96, 96));
        assertEquals(SKIN, swapped.getPixel(65, 65)); // the corner lies outside the face's outline
        assertEquals(SKIN, swapped.getPixel(24, 24)); // the other face
        // The grey between the two faces is left alone.
        assertEquals(GREY, swapped.getPixel(50, 50));
        // swapFace returns a new bitmap; the photo passed in still shows skin at the swapped spot.
        assertEquals(SKIN, photo.getPixel(96, 96));

        // Index 1 picks the smaller face and leaves the larger one as it was.
        swapped = helper.swapFace(RuntimeEnvironment.getApplication(), photo, faces, blue, 1);
        assertEquals(Color.BLUE, swapped.getPixel(24, 24));
        assertEquals(SKIN, swapped.getPixel(96, 96));
        // Index 2 is past the two faces found, so the result is null.
        assertNull(helper.swapFace(RuntimeEnvironment.getApplication(), photo, faces, blue, 2));

        // a material with a face gives only its face: its green surroundings stay out
        Bitmap material = picture(40, 40, Color.GREEN, SKIN, new Rect(10, 10, 30, 30));
        swapped = helper.swapFace(RuntimeEnvironment.getApplication(), photo, faces, material);
        // Samples x from 70 to 118 in steps of 4 along row 96, across the swapped face.
        for (int x = 70; x < 122; x += 4) {
            assertEquals(SKIN, swapped.getPixel(x, 96));
        }
    }

    @Test
    public void theLogoSitsInTheBottomRightCornerOrIsLeftOutWhenItDoesNotFit() {
        Bitmap photo = picture(100, 80, GREY, GREY);
        Bitmap logo = picture(20, 10, Color.WHITE, Color.WHITE);
        // A 20 by 10 white logo on a 100 by 80 grey photo, with every margin argument 4.
        Bitmap marked = SwapFaceHelper.generateLogoBitmap(photo, logo, 4, 4, 4, 4, 4);
        // The logo's top left lands at (72, 62) and its last pixel at (91, 71), 8 pixels in from
        // each edge, so (92, 72) and (71, 71) stay grey.
        assertEquals(Color.WHITE, marked.getPixel(100 - 8 - 20, 80 - 8 - 10));
        assertEquals(Color.WHITE, marked.getPixel(100 - 9, 80 - 9));
        assertEquals(GREY, marked.getPixel(100 - 8, 80 - 8));
        assertEquals(GREY, marked.getPixel(100 - 9 - 20, 80 - 9));
        assertNotNull(marked);
        Bitmap small = picture(20, 10, GREY, GREY);
        // A 20 by 10 photo cannot hold the logo and its margins, so the result has the photo's own
        // pixels.
        assertTrue(SwapFaceHelper.generateLogoBitmap(small, logo, 4, 4, 4, 4, 4).sameAs(small));
    }
}

/*
 * Checks MaskLoader and MaskParser on data.json packs. A zipped pack from the local server stubs
 * is unpacked into the cache folder and loaded into a Cover and an animated Flat mask.
 * Hand-written JSON then shows which entries the parser refuses and how short uv data is padded.
 */
package com.zalvilor.android.hicamera.camera.mask;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.zalvilor.android.app.HiApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.mask.g;
import jp.co.cyberagent.android.gpuimage.mask.controller.MaskGeometry;
import jp.co.cyberagent.android.gpuimage.mask.controller.MaskInfo2;
import jp.co.cyberagent.android.gpuimage.mask.controller.MaskType;

/** A pack's data.json parsed into masks. */
@RunWith(RobolectricTestRunner.class)
public class MaskLoaderTest {

    /**
     * Each corner is four space-separated numbers in one string, spanning the square from -1 to 1;
     * every hand-written entry below needs all four.
     */
    private static final String CORNERS =
            "\"upleft\":\"-1 1 0 1\",\"upright\":\"1 1 0 1\",\"downleft\":\"-1 -1 0 1\",\"downright\":\"1 -1 0 1\"";

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aServedPackUnzipsIntoTheCacheAndLoadsItsCoverAndAnimatedFlatMasks() throws Exception {
        // The zip path is relative to the working directory of the test run.
        File zip = new File("stubs/localserver/data/material/mask/1001.zip");
        assertTrue(MaskLoader.unzipMask(RuntimeEnvironment.getApplication(), zip, "1001"));
        File folder = new File(HiApplication.cacheDirPath, "mask/1001");

        ArrayList<g> masks = MaskLoader.loadMasks(folder);

        assertEquals(2, masks.size());
        MaskInfo2 cover = masks.get(0).config;
        assertEquals(MaskType.Cover, cover.type);
        assertArrayEquals(new float[]{-1, 1, 0, 1}, cover.upLeft.toArray(false), 0f);
        assertArrayEquals(new float[]{1, -1, 0, 1}, cover.downRight.toArray(false), 0f);
        // The uv data of the 68 points, extended and laid out along the face mesh.
        float[] uv = MaskParser.parseMasks(
                jp.co.cyberagent.android.gpuimage.mask.controller.b.a(new File(folder, "data.json")))[0].points;
        // The cover's points are the pack's uv data after extendPoints, not the raw values.
        assertArrayEquals(MaskGeometry.extendPoints(uv), cover.points, 0f);
        assertEquals(1, masks.get(0).frames.size());
        assertEquals(4, masks.get(0).frames.get(0).getHeight());

        MaskInfo2 flat = masks.get(1).config;
        assertEquals(MaskType.Flat, flat.type);
        assertTrue(flat.isAnimation);
        // A Flat mask takes the quad texture coordinates instead of uv data.
        assertArrayEquals(MaskGeometry.getQuadTexCoords(), flat.points, 0f);
        // ears_000 and ears_001 (4x2), each turned a quarter to 2x4.
        assertEquals(2, masks.get(1).frames.size());
        for (Bitmap frame : masks.get(1).frames) {
            assertEquals(2, frame.getWidth());
            assertEquals(4, frame.getHeight());
        }

        // A frame file that is no image is left out of its Flat mask.
        Files.write(new File(folder, "ears_001").toPath(), "not an image".getBytes(StandardCharsets.UTF_8));
        // Only ears_000 still decodes, so the count drops from 2 to 1 while the mask itself still
        // loads.
        assertEquals(1, MaskLoader.loadMasks(folder).get(1).frames.size());
    }

    @Test
    public void parserRefusesIncompleteDataAndKeepsUvDataAt150Values() {
        // Empty input yields null rather than an empty array.
        assertNull(MaskParser.parseMasks(""));
        assertNull("a Cover needs uvdata", MaskParser.parseMasks("{\"masklist\":[{\"name\":\"a\",\"type\":\"Cover\","
                + "\"isAnimation\":false,\"frames\":1," + CORNERS + "}]}"));
        assertNull("frames missing", MaskParser.parseMasks("{\"masklist\":[{\"name\":\"a\",\"type\":\"Flat\","
                + "\"isAnimation\":false," + CORNERS + "}]}"));
        // With type, frames and corners present, a Flat entry parses; frames keeps the count 3 and
        // isAnimation stays false.
        MaskInfo2[] flat = MaskParser.parseMasks("{\"masklist\":[{\"name\":\"a\",\"type\":\"Flat\","
                + "\"isAnimation\":false,\"frames\":3," + CORNERS + "}]}");
        assertEquals(3, flat[0].frames);
        assertFalse(flat[0].isAnimation);

        // Surrounding whitespace is tolerated. Two values go in and 150 come out, with index 1
        // holding 0.25 and index 2, past the input, holding zero.
        float[] uv = MaskParser.parseUvData(" 0.5,0.25 ");
        assertEquals(150, uv.length);
        assertEquals(0.25f, uv[1], 0f);
        assertEquals(0f, uv[2], 0f);

        // The cache root has no data.json of its own, so loading it returns null.
        assertNull("a folder without data.json", MaskLoader.loadMasks(new File(HiApplication.cacheDirPath)));
    }
}

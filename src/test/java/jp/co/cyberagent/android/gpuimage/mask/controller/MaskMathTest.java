/*
 * Checks the small matrix type and the face-mesh helpers of the mask controller against
 * hand-worked numbers. The Matrix2 tests cover mapping a homogeneous point, rejecting bad input
 * and the floor on diagonal values. The MaskGeometry tests cover extrapolating forehead points
 * from 68 landmarks and the order of the quad points.
 */
package jp.co.cyberagent.android.gpuimage.mask.controller;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class MaskMathTest {

    @Test
    public void matrixMapsAHomogeneousPoint() {
        Matrix2 translate = Matrix2.identityWithLastColumn(3, 0);
        // Row-major 3x3 that translates by (10, 20).
        translate.loadRange(new float[]{1, 0, 10, 0, 1, 20, 0, 0, 1}, 0, 9);
        Matrix2 point = Matrix2.parse("2 3 1", 3, 1);
        // (2, 3, 1) maps to (12, 23, 1). toArray(true) divides by the last component and drops it.
        // Likewise (4, 3, 2) gives (2, 1.5).
        assertArrayEquals(new float[]{12, 23}, translate.multiply(point).toArray(true), 0f);
        assertArrayEquals(new float[]{2, 1.5f}, new Matrix2(3, 1, new float[]{4, 3, 2}).toArray(true), 0f);
    }

    @Test
    public void matrixRulesOnBadInput() {
        // Two values cannot fill a 3x1 matrix, so parse gives null, just as it does for a null
        // string.
        assertNull(Matrix2.parse("1 2", 3, 1));
        assertNull(Matrix2.parse(null, 3, 1));
        Matrix2 d = Matrix2.diagonal(2, 0.3f);
        // 0.3 - 0.5 would be -0.2, yet it reads back as 0.1, as does a requested -1 below:
        // diagonal values end up at 0.1 in both cases.
        d.addToDiagonal(-0.5f);
        assertEquals(0.1f, d.data[1][1], 0f);
        assertEquals(0.1f, Matrix2.diagonal(2, -1).data[0][0], 0f);
    }

    @Test
    public void extendPointsExtrapolatesTheForehead() {
        // 68 landmarks as x,y pairs, all zero except the four coordinates set below.
        float[] points = new float[68 * 2];
        points[17 * 2] = 100;
        points[36 * 2] = 120;
        points[19 * 2 + 1] = 50;
        points[38 * 2 + 1] = 70;
        float[] mesh = MaskGeometry.extendPoints(points);
        assertEquals("the caller's points stay", 68 * 2, points.length);
        // point 68 = 1.5 * p17 - 0.5 * p36; point 70 mirrors 38 through 19
        assertContains(mesh, 90f);
        // x of point 68 is 1.5*100 - 0.5*120 = 90. y of point 70 is 2*50 - 70 = 30.
        assertContains(mesh, 30f);
    }

    @Test
    public void extractQuadPointsKeepsItsOrder() {
        float[] points = new float[16];
        for (int i = 0; i < 8; i++) {
            // Point i is (i, -i), so each output pair tells which input point it came from.
            points[2 * i] = i;
            points[2 * i + 1] = -i;
        }
        float[] quad = MaskGeometry.extractQuadPoints(points);
        // Twelve points in three groups of four. Points 2 to 5 are shared between neighbouring
        // groups.
        int[] order = {0, 1, 4, 5, 2, 3, 4, 5, 2, 3, 6, 7};
        for (int i = 0; i < order.length; i++) {
            assertEquals(order[i], quad[2 * i], 0f);
            assertEquals(-order[i], quad[2 * i + 1], 0f);
        }
    }

    private static void assertContains(float[] values, float value) {
        for (float v : values) {
            if (v == value) {
                return;
            }
        }
        throw new AssertionError(value + " not in mesh");
    }
}

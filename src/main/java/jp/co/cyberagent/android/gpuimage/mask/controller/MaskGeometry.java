/*
 * Turns face landmarks into flat vertex arrays for drawing a mask. extendPoints derives seven
 * extra points (indices 68–74) from the first 68 and passes them to selectMeshPoints, which
 * unrolls the triangle index table into one x,y pair per triangle corner. extractQuadPoints and
 * getDrawOrderBuffer serve a simpler four-corner path. The static arrays, scratch and the index
 * buffer are shared by every caller.
 */
package jp.co.cyberagent.android.gpuimage.mask.controller;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.Arrays;

public class MaskGeometry {
    /**
     * Each group of three entries names the landmark indices of one triangle. Values run up to 74,
     * so the table needs the points that extendPoints adds.
     */
    private static final short[] meshIndices = new short[]{
            0, 1, 36, 1, 36, 41, 1, 2, 41, 2, 40, 41, 2, 31, 40, 29, 31, 40, 2, 3, 31, 3, 4, 48, 3, 31, 49, 4, 5, 48, 5,
            6, 48, 6, 48, 59, 6, 7, 59, 7, 59, 58, 7, 8, 58, 8, 57, 58, 8, 57, 56, 8, 9, 56, 9, 55, 56, 9, 10, 55, 10,
            54, 55, 10, 11, 54, 11, 12, 54, 12, 13, 54, 13, 35, 53, 13, 14, 35, 14, 35, 47, 29, 35, 47, 14, 46, 47, 14,
            15, 46, 15, 45, 46, 15, 16, 45, 0, 17, 36, 17, 36, 37, 17, 18, 37, 18, 37, 38, 18, 19, 38, 19, 20, 38, 20,
            38, 39, 20, 21, 39, 21, 27, 39, 22, 27, 42, 22, 23, 42, 23, 42, 43, 23, 24, 43, 24, 25, 43, 25, 43, 44, 25,
            26, 44, 26, 44, 45, 16, 26, 45, 21, 22, 27, 20, 21, 23, 21, 22, 23, 27, 28, 39, 27, 28, 42, 28, 39, 40, 28,
            42, 47, 28, 29, 40, 28, 29, 47, 29, 30, 31, 29, 30, 35, 30, 31, 32, 30, 32, 33, 30, 33, 34, 30, 34, 35, 3,
            48, 49, 31, 49, 50, 31, 32, 50, 32, 33, 50, 33, 50, 51, 33, 51, 52, 33, 34, 52, 34, 35, 52, 35, 52, 53, 13,
            53, 54, 48, 49, 60, 49, 60, 61, 49, 50, 61, 50, 61, 62, 50, 51, 62, 51, 52, 62, 52, 62, 63, 52, 53, 63, 53,
            63, 64, 53, 54, 64, 54, 55, 64, 55, 64, 65, 55, 56, 65, 56, 57, 65, 57, 65, 66, 57, 66, 67, 57, 58, 67, 58,
            59, 67, 59, 60, 67, 48, 59, 60, 0, 17, 68, 17, 18, 68, 18, 68, 69, 18, 19, 69, 19, 69, 70, 19, 20, 70, 20,
            70, 74, 20, 23, 74, 23, 71, 74, 23, 24, 71, 24, 71, 72, 24, 25, 72, 25, 72, 73, 25, 26, 73, 16, 26, 73};
    private static final float[] textureCoords =
            new float[]{0.0f, 1.0f, 1.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 0.0f, 0.0f, 1.0f, 0.0f,};

    /**
     * Two triangles covering the full -1..1 square, stored as x,y pairs.
     */
    public static final float[] quadVertices = new float[]{
            -1, -1, -1, 1, 1, -1, 1, -1, 1, 1, -1, 1};

    public static final float[] quadTexCoords = new float[]{
            0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f,
            1.0f, 1.0f, 1.0f, 0.0f, 0.0f, 0.0f,
    };

    /**
     * Returns the shared array itself, as the other getters do, so writing into a result changes
     * it for every caller.
     */
    public static float[] getQuadTexCoords() {
        return quadTexCoords;
    }

    public static float[] getQuadVertices() {
        return quadVertices;
    }

    public static float[] getTextureCoords() {
        return textureCoords;
    }

    private MaskGeometry() {
    }

    /**
     * 由已有关键点外推出第 68-74 个点，再按网格索引展开顶点
     */
    public static float[] extendPoints(float points[]) {
        if (points != null) {
            // Resizing guarantees that slots 136–149 exist for any input length; shorter input is
            // zero-padded and longer input is truncated.
            points = Arrays.copyOf(points, meshIndices.length * 2);
            // Point 68 extends the line from point 36 through point 17 by half its length:
            // p17=(10,20) and p36=(14,24) give (8,18). Points 69, 71 and 72 use the same 1.5/0.5
            // weights.
            points[136] = points[17 * 2] * 1.5f - points[36 * 2] * 0.5f;
            points[137] = points[17 * 2 + 1] * 1.5f - points[36 * 2 + 1] * 0.5f;
            points[138] = points[18 * 2] * 1.5f - points[37 * 2] * 0.5f;
            points[139] = points[18 * 2 + 1] * 1.5f - points[37 * 2 + 1] * 0.5f;
            // Points 70 and 71 reflect points 38 and 43 through points 19 and 24.
            points[140] = points[19 * 2] * 2 - points[38 * 2];
            points[141] = points[19 * 2 + 1] * 2 - points[38 * 2 + 1];
            points[142] = points[24 * 2] * 2 - points[43 * 2];
            points[143] = points[24 * 2 + 1] * 2 - points[43 * 2 + 1];
            points[144] = points[25 * 2] * 1.5f - points[44 * 2] * 0.5f;
            points[145] = points[25 * 2 + 1] * 1.5f - points[44 * 2 + 1] * 0.5f;
            points[146] = points[26 * 2] * 1.5f - points[45 * 2] * 0.5f;
            points[147] = points[26 * 2 + 1] * 1.5f - points[45 * 2 + 1] * 0.5f;
            // Point 74 takes the mean x of points 70 and 71. Its y lies as far past their mean y
            // as that mean is from the mean y of points 69 and 72; for example, y70=y71=10 and
            // y69=y72=14 give 6.
            points[148] = points[140] * 0.5f + points[142] * 0.5f;
            points[149] = points[141] + points[143] - points[139] * 0.5f - points[145] * 0.5f;
            return selectMeshPoints(points);
        }
        return null;
    }

    /**
     * The result holds three unshared vertices per triangle. points needs at least 150 floats to
     * reach index 74.
     */
    public static float[] selectMeshPoints(float[] points) {
        float r[] = new float[meshIndices.length * 2];
        int i = 0;
        for (short index : meshIndices) {
            r[i] = points[index * 2];
            r[i + 1] = points[index * 2 + 1];
            i += 2;
        }
        return r;
    }

    /**
     * Every extractQuadPoints call reuses this output array, so a result that a caller keeps
     * changes on the next call.
     */
    private static float[] scratch = new float[6 * 4];

    /**
     * 按固定顺序从前 8 个点重排出 12 个顶点，结果写入共用的缓冲数组
     */
    public static float[] extractQuadPoints(float[] points) {
        if (points != null) {
            // The order is points 0,1,4,5, then 2,3,4,5, then 2,3,6,7: four-point groups that
            // share points 4,5 and 2,3. The input needs at least 16 floats.
            scratch[0] = points[2 * 0];
            scratch[1] = points[2 * 0 + 1];
            scratch[2] = points[2 * 1];
            scratch[3] = points[2 * 1 + 1];
            scratch[4] = points[2 * 4];
            scratch[5] = points[2 * 4 + 1];
            scratch[6] = points[2 * 5];
            scratch[7] = points[2 * 5 + 1];
            scratch[8] = points[2 * 2];
            scratch[9] = points[2 * 2 + 1];
            scratch[10] = points[2 * 3];
            scratch[11] = points[2 * 3 + 1];
            scratch[12] = points[2 * 4];
            scratch[13] = points[2 * 4 + 1];
            scratch[14] = points[2 * 5];
            scratch[15] = points[2 * 5 + 1];
            scratch[16] = points[2 * 2];
            scratch[17] = points[2 * 2 + 1];
            scratch[18] = points[2 * 3];
            scratch[19] = points[2 * 3 + 1];
            scratch[20] = points[2 * 6];
            scratch[21] = points[2 * 6 + 1];
            scratch[22] = points[2 * 7];
            scratch[23] = points[2 * 7 + 1];
            return scratch;
        }
        return null;
    }

    /**
     * Two triangles, 0-1-2 and 2-3-1, over four vertices that share edge 1–2.
     */
    private static short[] drawOrder = {0, 1, 2, 2, 3, 1};
    private static ShortBuffer drawOrderBuffer = null;

    public static ShortBuffer getDrawOrderBuffer() {
        if (drawOrderBuffer == null) {
            // Created once as a direct, native-order buffer so native code can read it without
            // copying.
            ByteBuffer dlb = ByteBuffer.allocateDirect(drawOrder.length * 2);
            dlb.order(ByteOrder.nativeOrder());
            drawOrderBuffer = dlb.asShortBuffer();
        }

        // Rewrites all six indices from position 0, where the previous rewind left it. It then
        // rewinds again so the shared buffer starts at its first index.
        drawOrderBuffer.put(drawOrder);
        ((Buffer) drawOrderBuffer).position(0);
        return drawOrderBuffer;
    }
}

package com.sensetime.stmobile;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;

import com.sensetime.stmobile.model.STMobile106;
import com.sensetime.stmobile.model.STRect;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the SenseTime SDK's face detection (a native library with a licence, not here).
 * Its rule is plain: a face is a connected patch of skin-coloured pixels (red above 95, green above
 * 40, blue above 20, red above green and blue by more than 15) covering at least 1% of the picture,
 * found on a grid of at most 64 cells a side. The face's rectangle is the patch's bounds, its 106
 * points lie evenly round the ellipse inside that rectangle. Faces come largest first; none gives null.
 */
public class STMobileFaceDetector {
    public static final int POINT_COUNT = 106;
    private static final int GRID = 64;

    public static STMobile106[] detect(Bitmap bitmap) {
        int step = Math.max(1, Math.max(bitmap.getWidth(), bitmap.getHeight()) / GRID);
        int cols = bitmap.getWidth() / step;
        int rows = bitmap.getHeight() / step;
        boolean[][] skin = new boolean[rows][cols];
        for (int y = 0; y < rows; y++) {
            for (int x = 0; x < cols; x++) {
                skin[y][x] = isSkin(bitmap.getPixel(x * step + step / 2, y * step + step / 2));
            }
        }
        List<STMobile106> faces = new ArrayList<>();
        List<Integer> sizes = new ArrayList<>();
        for (int y = 0; y < rows; y++) {
            for (int x = 0; x < cols; x++) {
                if (!skin[y][x]) {
                    continue;
                }
                int[] bounds = {x, y, x, y};
                int cells = fill(skin, x, y, bounds);
                if (cells * 100 >= rows * cols) {
                    Rect rect = new Rect(bounds[0] * step, bounds[1] * step, (bounds[2] + 1) * step, (bounds[3] + 1) * step);
                    int at = 0;
                    while (at < sizes.size() && sizes.get(at) >= cells) {
                        at++;
                    }
                    sizes.add(at, cells);
                    faces.add(at, new STMobile106(new STRect(rect), ellipse(rect)));
                }
            }
        }
        return faces.isEmpty() ? null : faces.toArray(new STMobile106[0]);
    }

    private static boolean isSkin(int color) {
        int r = (color >> 16) & 0xff, g = (color >> 8) & 0xff, b = color & 0xff;
        return r > 95 && g > 40 && b > 20 && r - Math.max(g, b) > 15;
    }

    /** Clears the patch at (x, y), widening bounds {left, top, right, bottom}; its cell count. */
    private static int fill(boolean[][] skin, int x, int y, int[] bounds) {
        int count = 0;
        ArrayList<int[]> stack = new ArrayList<>();
        stack.add(new int[]{x, y});
        skin[y][x] = false;
        while (!stack.isEmpty()) {
            int[] c = stack.remove(stack.size() - 1);
            count++;
            bounds[0] = Math.min(bounds[0], c[0]);
            bounds[1] = Math.min(bounds[1], c[1]);
            bounds[2] = Math.max(bounds[2], c[0]);
            bounds[3] = Math.max(bounds[3], c[1]);
            int[][] next = {{c[0] + 1, c[1]}, {c[0] - 1, c[1]}, {c[0], c[1] + 1}, {c[0], c[1] - 1}};
            for (int[] n : next) {
                if (n[1] >= 0 && n[1] < skin.length && n[0] >= 0 && n[0] < skin[0].length && skin[n[1]][n[0]]) {
                    skin[n[1]][n[0]] = false;
                    stack.add(n);
                }
            }
        }
        return count;
    }

    private static PointF[] ellipse(Rect rect) {
        PointF[] points = new PointF[POINT_COUNT];
        for (int i = 0; i < POINT_COUNT; i++) {
            double a = 2 * Math.PI * i / POINT_COUNT;
            points[i] = new PointF((float) (rect.exactCenterX() + Math.cos(a) * rect.width() / 2),
                    (float) (rect.exactCenterY() + Math.sin(a) * rect.height() / 2));
        }
        return points;
    }
}

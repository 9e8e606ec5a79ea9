package com.zalvilor.android.swapface;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;

import com.sensetime.stmobile.STMobileFaceDetector;
import com.sensetime.stmobile.model.STMobile106;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Face swap: finds the faces of a photo (SenseTime's detection, a stand-in here) and puts a face
 * material's face onto one of them, scaled to the photo face's bounds and cut to its outline.
 */
public class SwapFaceHelper {
    private static final SwapFaceHelper INSTANCE = new SwapFaceHelper();

    public static SwapFaceHelper getInstance() {
        return INSTANCE;
    }

    /** The faces, largest first; null when there is none. */
    public STMobile106[] checkFaces(Bitmap bitmap) {
        return STMobileFaceDetector.detect(bitmap);
    }

    /** Each face's outline points, largest face first; null when there is no face. */
    public ArrayList<ArrayList<PointF>> getPointfFromBitmap(Context context, Bitmap bitmap) {
        STMobile106[] faces = checkFaces(bitmap);
        if (faces == null) {
            return null;
        }
        ArrayList<ArrayList<PointF>> list = new ArrayList<>();
        for (STMobile106 face : faces) {
            list.add(new ArrayList<>(Arrays.asList(face.getPointsArray())));
        }
        return list;
    }

    /** Swaps the largest face. */
    public Bitmap swapFace(Context context, Bitmap photo, ArrayList<ArrayList<PointF>> faces, Bitmap material) {
        return swapFace(context, photo, faces, material, 0);
    }

    /**
     * A copy of the photo with the material's face (its whole picture when it has none) scaled into the
     * bounds of face number `face` and cut to that face's outline; null for a face number out of range.
     */
    public Bitmap swapFace(Context context, Bitmap photo, ArrayList<ArrayList<PointF>> faces, Bitmap material, int face) {
        if (face < 0 || face >= faces.size()) {
            return null;
        }
        ArrayList<PointF> outline = faces.get(face);
        RectF to = bounds(outline);
        ArrayList<ArrayList<PointF>> materialFaces = getPointfFromBitmap(context, material);
        RectF from = materialFaces != null ? bounds(materialFaces.get(0))
                : new RectF(0, 0, material.getWidth(), material.getHeight());
        int width = photo.getWidth();
        int height = photo.getHeight();
        int[] pixels = new int[width * height];
        photo.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] source = new int[material.getWidth() * material.getHeight()];
        material.getPixels(source, 0, material.getWidth(), 0, 0, material.getWidth(), material.getHeight());
        for (int y = Math.max(0, (int) to.top); y < Math.min(height, (int) Math.ceil(to.bottom)); y++) {
            for (int x = Math.max(0, (int) to.left); x < Math.min(width, (int) Math.ceil(to.right)); x++) {
                if (!inside(outline, x + 0.5f, y + 0.5f)) {
                    continue;
                }
                int sx = (int) (from.left + (x + 0.5f - to.left) / to.width() * from.width());
                int sy = (int) (from.top + (y + 0.5f - to.top) / to.height() * from.height());
                sx = Math.min(material.getWidth() - 1, Math.max(0, sx));
                sy = Math.min(material.getHeight() - 1, Math.max(0, sy));
                pixels[y * width + x] = blend(source[sy * material.getWidth() + sx], pixels[y * width + x]);
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * A copy of the picture with the logo in its bottom-right corner: the logo, padded by left, top,
     * right and bottom, sits margin away from the picture's right and bottom edges.
     */
    public static Bitmap generateLogoBitmap(Bitmap src, Bitmap logo, int left, int top, int right, int bottom, int margin) {
        Bitmap result = src.copy(Bitmap.Config.ARGB_8888, true);
        int x0 = src.getWidth() - margin - right - logo.getWidth();
        int y0 = src.getHeight() - margin - bottom - logo.getHeight();
        if (x0 - left < 0 || y0 - top < 0) {
            return result;
        }
        for (int y = 0; y < logo.getHeight(); y++) {
            for (int x = 0; x < logo.getWidth(); x++) {
                result.setPixel(x0 + x, y0 + y, blend(logo.getPixel(x, y), result.getPixel(x0 + x, y0 + y)));
            }
        }
        return result;
    }

    private static RectF bounds(ArrayList<PointF> points) {
        RectF rect = new RectF(points.get(0).x, points.get(0).y, points.get(0).x, points.get(0).y);
        for (PointF p : points) {
            rect.union(p.x, p.y);
        }
        return rect;
    }

    /** Ray casting: whether (x, y) lies inside the polygon of the points. */
    private static boolean inside(ArrayList<PointF> polygon, float x, float y) {
        boolean in = false;
        for (int i = 0, j = polygon.size() - 1; i < polygon.size(); j = i++) {
            PointF a = polygon.get(i);
            PointF b = polygon.get(j);
            if ((a.y > y) != (b.y > y) && x < (b.x - a.x) * (y - a.y) / (b.y - a.y) + a.x) {
                in = !in;
            }
        }
        return in;
    }

    /** The top colour over the bottom one by its alpha; the result is opaque where the bottom is. */
    private static int blend(int top, int bottom) {
        int a = top >>> 24;
        int r = (((top >> 16) & 0xff) * a + ((bottom >> 16) & 0xff) * (255 - a)) / 255;
        int g = (((top >> 8) & 0xff) * a + ((bottom >> 8) & 0xff) * (255 - a)) / 255;
        int b = ((top & 0xff) * a + (bottom & 0xff) * (255 - a)) / 255;
        return Math.max(a, bottom >>> 24) << 24 | r << 16 | g << 8 | b;
    }
}

/*
 * A Glide bitmap transformation that redraws each image into a new ARGB_8888 bitmap of the same
 * size with rounded corners. The radius is given in dp and converted to pixels with the system
 * display density.
 */
package com.zalvilor.android.cameralib.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class RoundedCornerTransform extends BitmapTransformation {

    /**
     * The corner radius in pixels for this instance.
     */
    private float radius;
    /**
     * The radius in dp used by the single-argument constructor.
     */
    private static final int DEFAULT_RADIUS = 4;

    public RoundedCornerTransform(Context context) {
        this(context, DEFAULT_RADIUS);
    }

    public RoundedCornerTransform(Context context, int dpRadius) {
        super(context);
        // Uses the system resources' density rather than the context's: 4dp at density 3.0 gives a
        // 12px radius.
        radius = Resources.getSystem().getDisplayMetrics().density * dpRadius;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        return roundCorners(pool, toTransform);
    }

    private Bitmap roundCorners(BitmapPool pool, Bitmap source) {
        // Reuses a pooled bitmap of the same size and config when Glide has one, and allocates a
        // new one otherwise.
        Bitmap result = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        // The CLAMP shader paints the source pixels at their own coordinates, so only the area
        // inside the rounded rectangle receives them.
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        canvas.drawRoundRect(new RectF(0, 0, source.getWidth(), source.getHeight()), radius, radius, paint);

        return result;
    }

    @Override public String getId() {
        // Glide caches results by this id, so adding the rounded radius keeps transforms with
        // different radii apart; a 12.0 radius adds "12" after the class name.
        return getClass().getName() + Math.round(radius);
    }
}

/*
 * Glide transformation that crops a bitmap to a square and draws it with rounded corners. The
 * radius is given in dp, converted to pixels once in the constructor, and built into the cache id.
 */
package com.zalvilor.android.hicamera.camera.mask;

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

/**
 * Draws the bitmap as a square with rounded corners.
 */
public class RoundedCornersTransformation extends BitmapTransformation {
    private static final int DEFAULT_RADIUS_DP = 4;
    /**
     * Radius in pixels for this instance, also used in the cache key.
     */
    private float cornerRadius;

    public RoundedCornersTransformation(Context context) {
        this(context, DEFAULT_RADIUS_DP);
    }

    public RoundedCornersTransformation(Context context, int radiusDp) {
        super(context);
        // Uses the system display density, so 4 dp at density 3.0 gives 12 px.
        cornerRadius = Resources.getSystem().getDisplayMetrics().density * radiusDp;
    }

    /**
     * outWidth and outHeight are ignored, and the result size comes only from the source.
     */
    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {

        return roundBitmap(pool, toTransform);
    }

    private Bitmap roundBitmap(BitmapPool pool, Bitmap source) {

        int width = source.getWidth();
        int height = source.getHeight();

        // The shader is neither scaled nor offset, so a non-square source keeps only its top-left
        // square. For example, 600x800 keeps the top 600 rows.
        int size = Math.min(width, height);


        Bitmap output = pool.get(size, size, Bitmap.Config.ARGB_8888);
        if (output == null) {
            output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(output);

        Paint paint = new Paint();
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        paint.setShader(shader);
        paint.setAntiAlias(true);
        RectF rectF = new RectF(0f, 0f, size, size);
        canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);
        return output;
    }

    @Override
    public String getId() {
        // The radius is rounded here, so radii of 11.6 and 12.4 px both end in "12".
        return getClass().getName() + Math.round(cornerRadius);
    }

}

/*
 * Draws the crop frame: a thin outline of the crop rectangle, a dot on each corner and a
 * three-by-three grid. Its bounds are the crop rectangle padded by half a handle on every side,
 * set through setBounds(Rect). draw removes that padding again, so the lines land on the crop
 * while the padded bounds serve CropImageView's hit tests. Handle size is 40dp, converted with the
 * context's density on each call.
 */
package com.zalvilor.android.hicamera.view.crop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * 裁剪截图框
 *
 */
public class CropOverlayDrawable extends Drawable {

    private Context context;
    //默认手势截图区域大小
    private int handleSize = 40;


    private Paint strokePaint;
    private Paint fillPaint;

    public CropOverlayDrawable(Context context) {
        strokePaint = new Paint();
        strokePaint.setARGB(200, 50, 50, 50);
        strokePaint.setStrokeWidth(1);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setAntiAlias(true);
        // setColor replaces the ARGB set above, so strokes are opaque white.
        strokePaint.setColor(Color.WHITE);


        fillPaint = new Paint();
        fillPaint.setARGB(200, 50, 50, 50);
        fillPaint.setStrokeWidth(7);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);
        // Also opaque white; with FILL style the corner dots are solid discs.
        fillPaint.setColor(Color.WHITE);

        this.context = context;
    }


    public int getHandleWidth() {
        return dpToPx(context, handleSize);
    }

    public int getHandleHeight() {
        return dpToPx(context, handleSize);
    }

    @Override
    public void draw(Canvas canvas) {
        int l = getBounds().left;
        int t = getBounds().top;
        int r = getBounds().right;
        int b = getBounds().bottom;

        Rect cropRect;
        // Matches the crop's own width, to within a pixel when the handle's pixel size is odd,
        // since the bounds were padded by two half-handles.
        int cropWidth = r - l - dpToPx(context, handleSize);
        int cropHeight = b - t - dpToPx(context, handleSize);

        // Removing the same half-handle padding that setBounds added gives back exactly the crop
        // rectangle.
        cropRect = new Rect(l + (dpToPx(context, handleSize) / 2),
                t + (dpToPx(context, handleSize) / 2),
                r - (dpToPx(context, handleSize) / 2),
                b - (dpToPx(context, handleSize) / 2));

        //绘制截图区域
        canvas.drawRect(cropRect, strokePaint);

        //绘制边角四点
        canvas.drawCircle(cropRect.left, cropRect.top, dpToPx(context, 10f) / 2,      //左上
                fillPaint);
        // Each dot has a radius of half of 10dp and is centred on a crop corner.
        canvas.drawCircle(cropRect.right, cropRect.top, dpToPx(context, 10f) / 2,     //右上
                fillPaint);
        canvas.drawCircle(cropRect.left, cropRect.bottom, dpToPx(context, 10f) / 2,   //左下
                fillPaint);
        canvas.drawCircle(cropRect.right, cropRect.bottom, dpToPx(context, 10f) / 2,  //右下
                fillPaint);

        //绘制网格
        for (int i = 1; i < 3; i++) {
            //竖直绘制
            canvas.drawLine(l + (dpToPx(context, handleSize) / 2) + ((cropWidth / 3) * i),
                    t + (dpToPx(context, handleSize) / 2),
                    l + (dpToPx(context, handleSize) / 2) + ((cropWidth / 3) * i),
                    b - (dpToPx(context, handleSize) / 2),
                    strokePaint);
            //水平绘制
            canvas.drawLine(l + (dpToPx(context, handleSize) / 2),
                    t + (dpToPx(context, handleSize) / 2) + ((cropHeight / 3) * i),
                    r - (dpToPx(context, handleSize) / 2),
                    t + (dpToPx(context, handleSize) / 2) + ((cropHeight / 3) * i),
                    strokePaint);
        }
    }


    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter cf) {

    }

    @Override
    public int getOpacity() {
        return 0;
    }

    @Override
    public void setBounds(Rect bounds) {
        // Pads by half a handle on each side; e.g. 40dp at density 3 gives 60px, so a crop of
        // 100,100,400,400 becomes bounds 40,40,460,460.
        super.setBounds(new Rect(
                bounds.left - ((dpToPx(context, handleSize) / 2)),
                bounds.top - ((dpToPx(context, handleSize) / 2)),
                bounds.right + ((dpToPx(context, handleSize) / 2)),
                bounds.bottom + ((dpToPx(context, handleSize) / 2))));
    }

    /**
     * Same rounding as CropImageView.dpToPx: density times dp, plus 0.5, truncated.
     */
    public int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}

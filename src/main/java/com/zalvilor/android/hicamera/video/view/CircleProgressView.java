/*
 * Renders a circular progress ring as the ImageView's image. An inner Drawable strokes a full
 * circle in normalColor, then draws an arc in progressColor whose sweep is 360 * process / total
 * degrees, starting at startAngle. The setters write fields that the Drawable reads (process,
 * total, strokeWidth and the single Paint), then invalidate it so the next draw picks them up.
 * onMeasure keeps the view square because the Drawable sizes both axes from the view width alone.
 */
package com.zalvilor.android.hicamera.video.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zalvilor.android.hicamera.util.ResourceUtil;

public class CircleProgressView extends ImageView {

    private Paint paint;
    /**
     * Starts as a dp amount. init converts it to pixels once, and setStroke later replaces it with
     * a value that is already converted.
     */
    private int strokeWidth = 5;//进度粗细
    /**
     * Sweep example: process 7.5 with total 15 gives 360 * 7.5 / 15 = 180 degrees, which is a half
     * ring.
     */
    private float process = 0;//当前值
    private int total = 15;//最大值
    private int normalColor = 0xff333333;//未完成进度的颜色
    private int progressColor = 0xfff899a7;//完成进度的颜色
    /**
     * Canvas angles start at three o'clock and grow clockwise, so -90 puts the start of the arc at
     * the top.
     */
    private int startAngle = -90;//起始角
    private Drawable drawable;//画布绘制
    private RectF arcRect;//范围
    private float currentProgress = 0;
    private int scale = 0;

    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {

        strokeWidth = ResourceUtil.dpToPx((float) strokeWidth);
        paint = new Paint();
        paint.setColor(normalColor);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        // Installing the Drawable as the image makes ImageView's own drawing call
        // CircleDrawable.draw; onDraw only delegates to super.
        drawable = new CircleDrawable();
        setImageDrawable(drawable);

    }


    public void setTotal(int total) {
        this.total = total;
        // If another image was set on the view, the ring Drawable is put back so that the
        // invalidation reaches what is on screen.
        if (getDrawable() != drawable) {
            setImageDrawable(drawable);
        }
        drawable.invalidateSelf();
    }


    public int getTotal() {
        return total;
    }

    public void setScale(int scale) {
        this.scale = ResourceUtil.dpToPx((float) scale);
    }


    public void setProcess(float process) {
        this.process = process;
        if (getDrawable() != drawable) {
            setImageDrawable(drawable);
        }
        // The invalidation is posted to the view's message queue, so it runs later on the thread
        // that handles this view.
        post(new Runnable() {
            @Override
            public void run() {
                drawable.invalidateSelf();
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    public void setNormalColor(int normalColor) {
        this.normalColor = normalColor;
    }

    /**
     * Nothing is animated here: the value goes into currentProgress and straight on to setProcess.
     */
    public void setAnimatedProgress(final float process) {
        currentProgress = process;
        setProcess(currentProgress);
    }

    public void setCurrentProgress(int process) {
        currentProgress = process;
        setProcess(currentProgress);
    }

    public float getProcess() {
        return process;
    }


    /**
     * Takes dp. The new width also changes the inset computed on the next draw.
     */
    public void setStroke(float stroke) {
        strokeWidth = ResourceUtil.dpToPx(stroke);
        paint.setStrokeWidth(strokeWidth);
        drawable.invalidateSelf();
    }

    // Keeps the view square: wrap_content width follows the height spec, otherwise the width spec is used for both
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Log.i("CircleProgressView","onMeasure: "+widthMeasureSpec+" "+heightMeasureSpec);
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        if(layoutParams.width == ViewGroup.LayoutParams.WRAP_CONTENT){
            super.onMeasure(heightMeasureSpec, heightMeasureSpec);
        }else{
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        }
    }

    private class CircleDrawable extends Drawable {

        @Override
        public void draw(Canvas canvas) {
            // Only the width is used for both axes, which relies on onMeasure having made the view
            // square.
            int width = getWidth();
            Log.i("CircleProgressView", "width: " + width);

            // Insets the ring by half the stroke plus one pixel so the stroke is not clipped at
            // the edges; a 15 px stroke gives 15 / 2 + 1 = 8.
            int padding = strokeWidth / 2 + 1;
            // The arc bounds object is built on the first draw and its bounds are refreshed on every draw.
            if (arcRect == null) {
                arcRect = new RectF();
            }
            arcRect.set(padding, padding, width - padding, width - padding);

            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(normalColor);
            // The radius width / 2 - padding matches arcRect, so the progress arc lies exactly
            // over this ring.
            canvas.drawCircle(width / 2, width / 2, width / 2 - padding, paint);//画进度的边框
            paint.setColor(progressColor);
            canvas.drawArc(arcRect, startAngle, (360 * process) / total, false, paint);//画进度
        }

        /**
         * Alpha and colour filters set on the Drawable are ignored; only the shared Paint decides
         * how the ring looks.
         */
        @Override
        public void setAlpha(int alpha) {

        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {

        }

        @Override
        public int getOpacity() {
            return -2;
        }
    }
}

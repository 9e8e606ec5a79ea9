/*
 * Draws a circular countdown ring and animates it with a daemon Timer that steps progress from 0
 * to maxProgress, one tick every animationTime/maxProgress ms. Each tick runs on the timer thread.
 * Redraws therefore go through postInvalidate, and listener calls are posted to the main looper.
 * The listener hears each new whole elapsed second, and once progress reaches maxProgress it gets
 * a finish call followed by the final second count. onDraw reads the same progress field to size
 * the coloured arc, and setProgress can also drive it directly.
 */
package com.zalvilor.android.hicamera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.zalvilor.android.cameralib.utils.CameraUtils;
import com.zalvilor.android.hicamera.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 圆形倒计时动画
 */
public class CircleProgressBar extends View {
    private static final String TAG = "CircleProgressBar";

    public void setOnAnimationFinishedListener(AnimationCallback listener) {
        this.listener = listener;
    }

    public interface AnimationCallback{
        public void onProgress(int seconds);
        public void onAnimationFinished();
    }
    /**
     * Timer of the running animation; it is cancelled on restart, when the ring is full and on
     * detach.
     */
    private Timer timer = null;
    /**
     * Number of ticks in one full turn; both the sweep angle and the tick period divide by it.
     */
    private int maxProgress = 300;
    private AnimationCallback listener =null;
    private int progress = 0;

    private final Context context;
    private final RectF arcRect;
    private final Paint paint;

    private int strokeWidth = 0;
    private int margin = 0;
    /**
     * Total animation length in ms, to be set before startProgressAnimation; with integer division
     * a value below maxProgress gives a zero tick period, which Timer.schedule rejects.
     */
    private int animationTime = 0;


    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stroke is 3 dp and margin 14 sp, converted to pixels once here.
        strokeWidth = CameraUtils.dpToPx(context, 3);
        margin = CameraUtils.spToPx(context, 14);

        this.context = context;

        arcRect = new RectF();
        paint = new Paint();

    }

    public void setProgress(int current) {
        this.progress = current;
        invalidate();
    }

    public void setAnimationTime(int time) {
        this.animationTime = time;
    }

    private String shape = "rect";

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int w = getWidth();
        int h = getHeight();

        // Keeps the ring circular by fitting it to the shorter side, e.g. a 200x150 view draws in
        // a 150x150 square at the top-left.
        if(w != h) {
            w = Math.min(w, h);
            h = w;
        }

        paint.setAntiAlias(true);
        paint.setColor(Color.rgb(233, 233, 233));
        canvas.drawColor(Color.TRANSPARENT);

        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        // Insets the arc by half the stroke width so the stroke, which is centred on the path,
        // stays inside the view.
        arcRect.left = strokeWidth / 2;
        arcRect.top = strokeWidth / 2;
        arcRect.right = w - strokeWidth / 2;
        arcRect.bottom = h - strokeWidth / 2;

        /*
         * draw background
         */
        canvas.drawArc(arcRect, -90f, 360f, false, paint);

        paint.setColor(getResources().getColor(R.color.text_pink));
        // Sweeps clockwise from twelve o'clock in proportion to progress, e.g. 150 of 300 ticks
        // gives 180 degrees.
        canvas.drawArc(arcRect, -90f, ((float) progress / maxProgress) * 360f, false, paint);


    }

    public void startProgressAnimation(){
        progress = 0;
        // Cancels any earlier run so two timers never advance the same progress field.
        if(timer !=null){
            timer.cancel();
        }
        timer = new Timer(true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if(progress >= maxProgress){
                    if(listener!=null){
                        // Posted to the main looper because this code runs on the timer thread.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onAnimationFinished();
                                // Reports the final whole seconds, e.g. 300 ticks at 3000 ms gives
                                // 300*3000/300/1000 = 3.
                                listener.onProgress(progress*animationTime/maxProgress/1000);

                            }
                        });
                    }
                    // Stops ticking once the ring is full; progress stays at maxProgress.
                    timer.cancel();
                }else{
                    // Fires when the elapsed ms reaches a new whole second since the previous tick.
                    // For example, tick 100 at 3000 ms is 1000 ms and reports 1 second.
                    if((progress == 0 || progress*animationTime/maxProgress/1000
                            != (progress-1)*animationTime/maxProgress/1000) && listener!=null) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onProgress(progress * animationTime / maxProgress /1000);

                            }
                        });
                    }

                    progress++;
                    // postInvalidate is used because this runs off the UI thread.
                    postInvalidate();
                }
            }
        },0,animationTime/maxProgress);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the timer when the view leaves the window so it no longer posts callbacks or
        // redraws.
        if(timer !=null){
            timer.cancel();
        }
    }
}

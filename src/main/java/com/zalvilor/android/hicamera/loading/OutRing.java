/*
 * Draws a white 210-degree stroked arc, sized by ResourceUtil.dpToPx(60) and dpToPx(5), centred in
 * the view, and spins it by moving its start angle. start creates an endlessly looping 3000 ms
 * linear animator whose updates set arcStart and invalidate; stop cancels it.
 */
package com.zalvilor.android.hicamera.loading;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.zalvilor.android.hicamera.util.ResourceUtil;

public class OutRing extends View {
	private Paint paint;
	private ValueAnimator animator;
	/**
	 * Start angle in Canvas degrees, clockwise from three o'clock; 0 until the animator first
	 * updates.
	 */
	private float arcStart;

    private RectF rect;

	public OutRing(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		drawRing(canvas);
	}

	private void drawRing(Canvas canvas) {
		float radius = ResourceUtil.dpToPx(60);
		float strokeWidth = ResourceUtil.dpToPx(5);
		float left = getWidth() / 2 - radius;
		float top = getHeight() / 2 - radius;
		float sweepAngle = 210f;

		rect = new RectF(left, top, getWidth() / 2 + radius, getHeight() / 2 + radius);

		paint.setColor(Color.WHITE);
		paint.setStrokeWidth(strokeWidth);
		paint.setStyle(Paint.Style.STROKE);
		paint.setAntiAlias(true);

		canvas.drawArc(rect, arcStart, sweepAngle, false, paint);
	}

	public void start() {
		startAnimation();
	}

	public void stop() {
		if (animator != null) {
			animator.cancel();
		}
	}

	private void startAnimation() {
		animator = ValueAnimator.ofFloat(-90f, -450f);
		animator.setDuration(3000).setRepeatCount(-1);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				// Adding 360 maps -90..-450 onto 270..-90, e.g. halfway -270 becomes 90; the
				// falling value turns the arc counter-clockwise once per cycle.
				Float tmpAngle = (Float) valueAnimator.getAnimatedValue() + 360f;
				arcStart = tmpAngle;
				invalidate();
			}

		});
		animator.setInterpolator(new LinearInterpolator());
		animator.start();
	}
}

/*
 * Draws an animated eye: a filled arc that swells from a half disc to a full disc and back, plus a
 * white dot circling inside it. start launches two endlessly looping linear animators with the
 * same duration, one writing arcAngle and one writing angle, and each update calls invalidate so
 * onDraw repaints from those fields. Sizes and timing come from styled attributes read once in the
 * constructor. stop cancels both animators.
 */
package com.zalvilor.android.hicamera.loading;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.zalvilor.android.hicamera.R;
import com.zalvilor.android.hicamera.util.ResourceUtil;

public class EyesView extends View {
    private float duration;
	private float dotRadius;
    private float ringRadius;

    private Paint dotPaint;
	private Paint ringPaint;

	/**
	 * Dot position in radians; the initial -1 holds only until the orbit animator first updates.
	 */
	protected double angle = -1;
    private ValueAnimator animator;
    private ValueAnimator orbitAnimator;

	/**
	 * Half of the sweep added beyond 180 degrees; -1 until the sweep animator runs.
	 */
	private float arcAngle = -1;
    private RectF rect;

	public EyesView(Context context) {
		this(context,null);
	}

	public EyesView(Context context, AttributeSet attrs) {
		this(context, attrs,0);
	}

	/**
	 * Attribute slots 0, 2 and 3 give duration in ms (default 3000), dot radius (default 6dp) and
	 * ring radius (default 200, passed through ResourceUtil.dpToPx).
	 */
	public EyesView(Context context, AttributeSet attrs, int defStyle) {
	    super(context, attrs, defStyle);

		TypedArray a = context.getTheme().obtainStyledAttributes(
				attrs, R.styleable.AccelerateCircularView, defStyle, 0);
		dotRadius = a.getDimension(2,
				TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics()));
		duration = a.getFloat(0, 3000);
        ringRadius = a.getFloat(3, 200);
        ringRadius = ResourceUtil.dpToPx(ringRadius);
		a.recycle();

        dotPaint = new Paint();
		ringPaint = new Paint();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		drawRing(canvas);

		drawDot(canvas);

	}

	public void start() {
		startOrbitAnimation();
        startSweepAnimation();
	}

	public void stop() {
		if (orbitAnimator != null) {
			orbitAnimator.cancel();
		}
		if (animator != null) {
			animator.cancel();
		}
	}

	private void drawRing(Canvas canvas) {
		int x = getWidth() / 2;
		int y = getHeight() / 2;

		float left = x - ringRadius;
		float top = y -ringRadius;

		ringPaint.setStyle(Paint.Style.FILL);
		ringPaint.setColor(getResources().getColor(R.color.color_eyes));
		ringPaint.setAntiAlias(true);
		rect = new RectF(left, top, x + ringRadius, y + ringRadius);

		// Canvas angles run clockwise from three o'clock, so arcAngle 0 draws start 0, sweep 180
		// (the lower half) and 90 draws start -90, sweep 360 (a full disc); filling with useCenter
		// false closes the arc along its chord.
		float degree = 180 + 2 * arcAngle;
		canvas.drawArc(rect,-arcAngle, degree, false, ringPaint);
	}

    private void startSweepAnimation() {
	    // Values go 0 to 90 and back within each duration, so arcAngle = 90 - value runs 90, 0,
	    // 90; repeat count -1 means it never ends.
	    animator = ValueAnimator.ofFloat(0,90,0);
        animator.setDuration((long)duration).setRepeatCount(-1);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				Float lineRange = (Float) animator.getAnimatedValue();
				arcAngle = 90 - lineRange;
				invalidate();
			}

		});

        animator.setInterpolator(new LinearInterpolator());
        animator.start();

    }

    /**
	 * draw the eyes dot
	 *
	 * @param canvas current canvas
	 */
	private void drawDot(Canvas canvas) {
		dotPaint.setStyle(Paint.Style.FILL);
		dotPaint.setAntiAlias(true);
		dotPaint.setColor(Color.WHITE);

		// The dot rides a circle of three quarters of ringRadius around the centre; -90 degrees
		// puts it straight above because screen y grows downward.
		float dotX = getWidth() / 2 + (float) (ringRadius * 3 / 4 * Math.cos(angle));
		float dotY = (float) (getHeight() / 2 + ringRadius * 3 / 4 * Math.sin(angle));

		canvas.drawCircle(dotX, dotY, dotRadius, dotPaint);
	}

	/**
	 * Create dot animation
	 */
	private void startOrbitAnimation() {
		// From -90 to -450 degrees is one full counter-clockwise turn per duration, starting and
		// ending at the top.
		orbitAnimator = ValueAnimator.ofFloat(-90f, -450f);
		orbitAnimator.setDuration((long)duration).setRepeatCount(-1);
		orbitAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				Float tmpAngle = (Float) valueAnimator.getAnimatedValue();
				angle = tmpAngle * Math.PI / 180;
				invalidate();
			}

		});
		orbitAnimator.setInterpolator(new LinearInterpolator());
		orbitAnimator.start();
	}
}

/*
 * Flashes text on a TextView by fading it in and then out, and separately fades a TextView in or
 * out. Two AnimatorSet fields hold the flash run and the fade run. Each call cancels the running
 * set of its own kind, then builds a new set and starts it, so a new call replaces the earlier
 * animation of that kind. cancelAll stops both.
 */
package com.zalvilor.android.cameralib;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.widget.TextView;

/**
 * 滤镜名切换动画
 *
 */
public class TextSwitchAnimator {

    private AnimatorSet flashAnimatorSet;   //动画的集合
    private AnimatorSet fadeAnimatorSet;

    public TextSwitchAnimator() {
        flashAnimatorSet = new AnimatorSet();
        fadeAnimatorSet = new AnimatorSet();
    }

    /**
     * 闪现显示滤镜名
     */
    public void showFilterName(TextView target, FilterType type) {
        // Cancelling leaves alpha wherever the old run stopped; the new run starts again from 0.
        if (flashAnimatorSet.isRunning()) {
            flashAnimatorSet.cancel();
        }

        // The view is made visible here and is never hidden afterwards, so after the flash it
        // stays visible at alpha 0.
        target.setVisibility(View.VISIBLE);
        target.setText(FilterRegistry.getFilterNameRes(type));
        ObjectAnimator fadeInAnimator = ObjectAnimator.ofFloat(target, "alpha",
                0.0f, 1.0f);

        ObjectAnimator fadeOutAnimator = ObjectAnimator.ofFloat(target, "alpha",
                1.0f, 0.0f);


        flashAnimatorSet = new AnimatorSet();
        // play().before() runs the fade-in and then the fade-out. setDuration on the set gives
        // each child 1000 ms, so the whole flash takes about two seconds.
        flashAnimatorSet.play(fadeInAnimator).before(fadeOutAnimator);

        flashAnimatorSet.setDuration(1000);
        flashAnimatorSet.start();
    }

    /**
     * Same flash as showFilterName, but with a plain string instead of the filter's name resource.
     */
    public void showText(TextView target, String text) {
        if (flashAnimatorSet.isRunning()) {
            flashAnimatorSet.cancel();
        }
        target.setVisibility(View.VISIBLE);
        target.setText(text);
        ObjectAnimator fadeInAnimator = ObjectAnimator.ofFloat(target, "alpha",
                0.0f, 1.0f);

        ObjectAnimator fadeOutAnimator = ObjectAnimator.ofFloat(target, "alpha",
                1.0f, 0.0f);

        flashAnimatorSet = new AnimatorSet();
        flashAnimatorSet.play(fadeInAnimator).before(fadeOutAnimator);

        flashAnimatorSet.setDuration(1000);
        flashAnimatorSet.start();
    }

    public void fadeIn(TextView target) {
        if (fadeAnimatorSet.isRunning()) {
            fadeAnimatorSet.cancel();
        }
        // Fades run for 500 ms, change only alpha and never touch visibility, so the caller must
        // make the view visible before fading it in.
        ObjectAnimator fadeInAnimator = ObjectAnimator.ofFloat(target, "alpha", 0.0f, 1.0f);
        fadeAnimatorSet = new AnimatorSet();
        fadeAnimatorSet.play(fadeInAnimator);
        fadeAnimatorSet.setDuration(500);
        fadeAnimatorSet.start();
    }

    /**
     * Changes the text at once, with no animation.
     */
    public void setText(TextView target, String text) {
        target.setText(text);
    }

    public void fadeOut(TextView target) {
        if (fadeAnimatorSet.isRunning()) {
            fadeAnimatorSet.cancel();
        }
        ObjectAnimator fadeOutAnimator = ObjectAnimator.ofFloat(target, "alpha", 1.0f, 0.0f);

        fadeAnimatorSet = new AnimatorSet();
        fadeAnimatorSet.play(fadeOutAnimator);
        fadeAnimatorSet.setDuration(500);
        fadeAnimatorSet.start();
    }

    /**
     * Cancelling leaves each view at whatever alpha it had reached.
     */
    public void cancelAll() {
        if (flashAnimatorSet.isRunning()) {
            flashAnimatorSet.cancel();
        }
        if (fadeAnimatorSet.isRunning()) {
            fadeAnimatorSet.cancel();
        }
    }


}

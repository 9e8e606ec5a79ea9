/*
 * Slides the adjust bar's flash, interval, range and vignette views in and out horizontally, and
 * fades a single button out. The constructor fixes stepWidth once from the screen width.
 * openAdjustBar and closeAdjustBar swap the menu button's icon, then build fresh
 * TranslateAnimations on each call whose offsets are multiples of stepWidth, and start them on the
 * four views. Every slide that ends increments the shared finishedCount, which callers read and
 * overwrite through its getter and setter. fadeOutButton keeps one AnimatorSet in a field, so a
 * new fade cancels one that is still running.
 */
package com.zalvilor.android.hicamera.camera;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.zalvilor.android.cameralib.utils.CameraUtils;
import com.zalvilor.android.hicamera.R;
import com.zalvilor.android.hicamera.view.CameraAdjustBar;

public class AdjustBarAnimator {

    /**
     * Starts at 5 and only grows inside this class, by one per ended slide in either direction;
     * setFinishedCount is the only way to lower it.
     */
    private int finishedCount = 5;
    /**
     * Holds -1 until the constructor runs, then one fifth of the width left after the margin;
     * every slide offset is a whole multiple of it.
     */
    private float stepWidth = -1;
    /**
     * Holds the latest fade so the next fadeOutButton call can cancel it; it is replaced by a new
     * set on every call.
     */
    private AnimatorSet animatorSet = new AnimatorSet();
    public AdjustBarAnimator(Context context) {
        // Width in pixels minus the margin value; for example, a 1080 px screen with a margin call
        // returning 168 gives 912.
        stepWidth = CameraUtils.getScreenSize(context).x - CameraUtils.dpToPx(context, 56);
        // Five steps span the usable width, so with 912 each step is 182.4 px and 5 * stepWidth
        // covers the whole 912.
        stepWidth /= 5;
    }

    /**
     * Shows the option views and slides each in from the right to its laid-out place.
     * TranslateAnimation offsets here are absolute pixels relative to that place.
     */
    public void openAdjustBar(ImageView more, CameraAdjustBar adjustBar) {
        more.setImageResource(R.drawable.menu_more_close);

        TranslateAnimation translateAnimation = null;
        TranslateAnimation translateAnimation1 = null;
        TranslateAnimation translateAnimation2 = null;
        TranslateAnimation translateAnimation3 = null;
        TranslateAnimation translateAnimation4 = null;

        // All opening slides last 200 ms, so views that start farther out move faster and all
        // arrive together; with a step of 182.4 the flash view covers 912 px in the time the
        // vignette view covers 182.4 px.
        translateAnimation = new TranslateAnimation(5 * stepWidth, 0, 0, 0);
        translateAnimation.setDuration(200);

        translateAnimation1 = new TranslateAnimation(4 * stepWidth, 0, 0, 0);
        translateAnimation1.setDuration(200);

        translateAnimation2 = new TranslateAnimation(3 * stepWidth, 0, 0, 0);
        translateAnimation2.setDuration(200);

        translateAnimation3 = new TranslateAnimation(2 * stepWidth, 0, 0, 0);
        translateAnimation3.setDuration(200);

        translateAnimation4 = new TranslateAnimation(stepWidth, 0, 0, 0);
        translateAnimation4.setDuration(200);

        // The opening listeners only count finished slides and leave the views visible.
        translateAnimation.setAnimationListener(new TranslateAnimation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                finishedCount++;
            }
        });
        translateAnimation1.setAnimationListener(new TranslateAnimation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                finishedCount++;
            }
        });
        translateAnimation2.setAnimationListener(new TranslateAnimation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                finishedCount++;
            }
        });
        translateAnimation3.setAnimationListener(new TranslateAnimation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                finishedCount++;
            }
        });
        translateAnimation4.setAnimationListener(new TranslateAnimation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                finishedCount++;
            }
        });

        // Visibility comes first because a GONE view is not drawn, so its slide would not be seen.
        adjustBar.getFlashView().setVisibility(View.VISIBLE);
        adjustBar.getIntervalView().setVisibility(View.VISIBLE);
        adjustBar.getRangeView().setVisibility(View.VISIBLE);
        adjustBar.getVignetteView().setVisibility(View.VISIBLE);


        // Each view gets the animation whose start offset matches its place in the row: flash 5
        // steps, interval 3, range 2, vignette 1.
        adjustBar.getFlashView().startAnimation(translateAnimation);
        adjustBar.getIntervalView().startAnimation(translateAnimation2);
        adjustBar.getRangeView().startAnimation(translateAnimation3);
        adjustBar.getVignetteView().startAnimation(translateAnimation4);
    }

    /**
     * Slides the option views out to the right from their laid-out places and hides each one as
     * its own slide ends.
     */
    public void closeAdjustBar(ImageView more, final CameraAdjustBar adjustBar) {
        more.setImageResource(R.drawable.menu_more_open);

        TranslateAnimation translateAnimation = null;
        TranslateAnimation translateAnimation1 = null;
        TranslateAnimation translateAnimation2 = null;
        TranslateAnimation translateAnimation3 = null;
        TranslateAnimation translateAnimation4 = null;

        // Durations grow by 50 ms per step (250 for 5 steps, 150 for 3, 100 for 2, 50 for 1), so
        // the views move at one common speed and the nearest one leaves first.
        translateAnimation = new TranslateAnimation(0, 5 * stepWidth, 0, 0);
        translateAnimation.setDuration(250);

        translateAnimation1 = new TranslateAnimation(0, 4 * stepWidth, 0, 0);
        translateAnimation1.setDuration(200);

        translateAnimation2 = new TranslateAnimation(0, 3 * stepWidth, 0, 0);
        translateAnimation2.setDuration(150);

        translateAnimation3 = new TranslateAnimation(0, 2 * stepWidth, 0, 0);
        translateAnimation3.setDuration(100);

        translateAnimation4 = new TranslateAnimation(0, stepWidth, 0, 0);
        translateAnimation4.setDuration(50);

        translateAnimation.setAnimationListener(new TranslateAnimation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                finishedCount++;
                // A TranslateAnimation moves only the drawing, not the layout, so without GONE the
                // view would snap back to its place once the slide ends.
                adjustBar.getFlashView().setVisibility(View.GONE);
            }
        });
        translateAnimation1.setAnimationListener(new TranslateAnimation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                finishedCount++;
            }
        });
        translateAnimation2.setAnimationListener(new TranslateAnimation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                finishedCount++;
                // Same reason as for the flash view: hiding at the end keeps the view from
                // reappearing at its laid-out place.
                adjustBar.getIntervalView().setVisibility(View.GONE);
            }
        });
        translateAnimation3.setAnimationListener(new TranslateAnimation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                finishedCount++;
                adjustBar.getRangeView().setVisibility(View.GONE);
            }
        });
        translateAnimation4.setAnimationListener(new TranslateAnimation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                finishedCount++;
                adjustBar.getVignetteView().setVisibility(View.GONE);
            }
        });

        adjustBar.getFlashView().startAnimation(translateAnimation);
        adjustBar.getIntervalView().startAnimation(translateAnimation2);
        adjustBar.getRangeView().startAnimation(translateAnimation3);
        adjustBar.getVignetteView().startAnimation(translateAnimation4);
    }

    public int getFinishedCount() {
        return finishedCount;
    }

    /**
     * Overwrites the count that the slide listeners then keep increasing.
     */
    public void setFinishedCount(int finishedCount) {
        this.finishedCount = finishedCount;
    }

    /**
     * Plays a short alpha pulse on the button, from 0.9 to 1.0 and then from 1.0 down to 0.8, and
     * hides the button once the pulse ends.
     */
    public void fadeOutButton(final ImageView button) {
        // Cancelling a running set also fires its end listener, so the previous fade's button is
        // hidden at once instead of being left part-faded.
        if(animatorSet != null && animatorSet.isRunning()) {
            animatorSet.cancel();
        }
        animatorSet = new AnimatorSet();

        ObjectAnimator alphaIn = ObjectAnimator.ofFloat(button, "alpha", 0.9f, 1.0f);
        ObjectAnimator alphaOut = ObjectAnimator.ofFloat(button, "alpha", 1.0f, 0.8f);
        // before() orders the two steps, so alpha rises first and then falls.
        animatorSet.play(alphaIn).before(alphaOut);
        // A duration set on the AnimatorSet applies to each child, so each step takes 200 ms and
        // the pulse lasts 400 ms in total.
        animatorSet.setDuration(200);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // This runs after both a normal finish and a cancel, so the button is GONE either
                // way.
                button.setVisibility(View.GONE);
            }
        });
        animatorSet.start();
    }
}

/*
 * Fades ImageViews in and out through two static animator slots, a current one and a secondary
 * one, so two views can fade at the same time. Each call cancels the running animator in its slot
 * before replacing it. Fade-outs set the view to GONE when they end. The slots are shared by all
 * callers, and resetAnimators only clears both references.
 */
package com.zalvilor.android.cameralib;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.View;
import android.widget.ImageView;

public class ViewFadeAnimator {

    private static ObjectAnimator currentFadeAnimator;
    private static ObjectAnimator secondaryFadeAnimator;

    /**
     * 淡入显示
     */
    public static void fadeIn(final ImageView view) {
        // When the running animator targets this same view, its listeners are removed before
        // cancelling, so a pending fade-out's end listener does not hide the view that is about to
        // be shown. A running fade-out on a different view keeps its listener and hides that view
        // when cancelled.
        if (currentFadeAnimator != null && currentFadeAnimator.isRunning()) {
            if (currentFadeAnimator.getTarget() == view) {
                currentFadeAnimator.removeAllListeners();
            }
            currentFadeAnimator.cancel();
        }
        // Fades in from 0 to 0.8 alpha without changing visibility, so a view left GONE by fadeOut
        // stays hidden until the caller shows it.
        currentFadeAnimator = ObjectAnimator.ofFloat(view, "alpha", 0f, 0.8f);
        currentFadeAnimator.setDuration(500);
        currentFadeAnimator.start();
    }

    public static void fadeInSecondary(final ImageView view) {
        if (secondaryFadeAnimator != null && secondaryFadeAnimator.isRunning()) {
            if (secondaryFadeAnimator.getTarget() == view) {
                secondaryFadeAnimator.removeAllListeners();
            }
            secondaryFadeAnimator.cancel();
        }
        secondaryFadeAnimator = ObjectAnimator.ofFloat(view, "alpha", 0f, 0.8f);
        secondaryFadeAnimator.setDuration(500);
        secondaryFadeAnimator.start();
    }

    /**
     * 淡出并隐藏
     */
    public static void fadeOut(final ImageView view) {
        // Here the listeners are kept, so cancelling a running fade-out still runs its end
        // listener and hides that view.
        if (currentFadeAnimator != null && currentFadeAnimator.isRunning()) {
            currentFadeAnimator.cancel();
        }
        // A fade-out always starts at 0.6 alpha, whatever alpha the view had before, and goes to
        // 0.
        currentFadeAnimator = ObjectAnimator.ofFloat(view, "alpha", 0.6f, 0);

        currentFadeAnimator.setDuration(500);
        currentFadeAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                view.setVisibility(View.GONE);
            }
        });
        currentFadeAnimator.start();
    }

    public static void fadeOutSecondary(final ImageView view) {
        if (secondaryFadeAnimator != null && secondaryFadeAnimator.isRunning()) {
            secondaryFadeAnimator.cancel();
        }
        secondaryFadeAnimator = ObjectAnimator.ofFloat(view, "alpha", 0.6f, 0);
        secondaryFadeAnimator.setDuration(500);
        secondaryFadeAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                view.setVisibility(View.GONE);
            }
        });
        secondaryFadeAnimator.start();
    }

    /**
     * Only clears the references; running animators are not cancelled and still finish with their
     * listeners.
     */
    public static void resetAnimators() {
        currentFadeAnimator = null;
        secondaryFadeAnimator = null;
    }
}

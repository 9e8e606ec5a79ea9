/*
 * Shows a dialog the user can't cancel, with a star that turns a full circle every second,
 * endlessly. It keeps turning until startMagic(false) or onDestroy cancels the one animation the
 * dialog holds.
 */
package com.zalvilor.android.swapface.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

import com.zalvilor.android.hicamera.R;

/** Shown while a face is swapped: a turning star, stopped by onDestroy. */
public class StarMagicDialog extends Dialog {
    /**
     * One animation instance per dialog, so starting and cancelling act on the same object. The
     * 0.5 pivots relative to the view itself make the star turn about its own centre.
     */
    private final RotateAnimation animation = new RotateAnimation(0, 360,
            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

    public StarMagicDialog(Context context) {
        super(context);
        setCancelable(false);
        animation.setDuration(1000);
        animation.setRepeatCount(Animation.INFINITE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_star_magic);
    }

    /** Starts (or stops) the star turning. */
    public void startMagic(boolean start) {
        if (start) {
            // The star view is looked up only here, so startMagic(true) needs the content view set
            // by onCreate, which runs once the dialog is shown.
            findViewById(R.id.iv_star).startAnimation(animation);
        } else {
            animation.cancel();
        }
    }

    public void onDestroy() {
        startMagic(false);
    }
}

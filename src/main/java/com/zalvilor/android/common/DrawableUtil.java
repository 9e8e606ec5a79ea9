/*
 * Builds a two-state background from drawable resources, for views that change look while pressed.
 */
package com.zalvilor.android.common;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.content.ContextCompat;

public class DrawableUtil {

    /**
     * A drawable that shows pressedRes while pressed and normalRes otherwise.
     */
    public static StateListDrawable createSelector(Context context, int normalRes, int pressedRes) {
        StateListDrawable selector = new StateListDrawable();
        selector.addState(new int[]{android.R.attr.state_pressed}, ContextCompat.getDrawable(context, pressedRes));
        // StateListDrawable uses the first state set that matches, and the empty set matches every
        // state, so this default must be added after the pressed state or the pressed drawable
        // never shows.
        selector.addState(new int[]{}, ContextCompat.getDrawable(context, normalRes));
        return selector;
    }
}

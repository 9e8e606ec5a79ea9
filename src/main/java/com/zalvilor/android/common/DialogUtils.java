/*
 * Shows a dialog only when it is not null, not already showing, and not attached to an activity
 * that is finishing.
 */
package com.zalvilor.android.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;

public class DialogUtils {

    /**
     * Shows the dialog unless its activity is finishing or it is already showing.
     */
    public static void show(Dialog dialog) {
        if (dialog == null || dialog.isShowing()) {
            return;
        }
        Context context = dialog.getContext();
        // Unwraps wrappers until an Activity appears. A context that belongs to no activity ends
        // the loop as a plain context, and the dialog is then still shown.
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        dialog.show();
    }
}

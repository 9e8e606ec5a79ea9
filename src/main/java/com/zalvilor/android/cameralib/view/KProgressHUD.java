package com.zalvilor.android.cameralib.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ProgressBar;

/**
 * A modal progress indicator over the current screen. a(Context) creates it, a(Style) sets its
 * style, a() shows it, b() tells whether it shows and c() dismisses it.
 */
public class KProgressHUD {
    public enum Style {
        SPIN_INDETERMINATE
    }

    private final Dialog dialog;

    private KProgressHUD(Context context) {
        dialog = new Dialog(context);
        dialog.setCancelable(false);
        dialog.setContentView(new ProgressBar(context));
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    public static KProgressHUD a(Context context) {
        return new KProgressHUD(context);
    }

    public KProgressHUD a(Style style) {
        return this;
    }

    public KProgressHUD a() {
        if (!dialog.isShowing()) {
            dialog.show();
        }
        return this;
    }

    public boolean b() {
        return dialog.isShowing();
    }

    public void c() {
        dialog.dismiss();
    }
}

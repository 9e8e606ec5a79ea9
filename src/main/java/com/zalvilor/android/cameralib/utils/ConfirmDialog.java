/*
 * Inflates dialog_confirm once in the constructor and keeps its five views in final fields; each
 * setter then writes straight to one view, so setters can be called in any order, before or after
 * show(). Button clicks go only to the listener passed in, and nothing here dismisses the dialog,
 * so a listener that should close it must call dismiss() itself.
 */
package com.zalvilor.android.cameralib.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zalvilor.android.cameralib.R;

/**
 * A two-button question dialog: title, message, an extra line under the message, and a negative
 * and a positive button. The second constructor argument tells whether the dialog can be
 * cancelled with the back key or a touch outside.
 */
public class ConfirmDialog extends Dialog {
    private final TextView titleView;
    private final TextView messageView;
    private final View extraView;
    private final TextView negativeButton;
    private final TextView positiveButton;

    public ConfirmDialog(Context context) {
        this(context, true);
    }

    public ConfirmDialog(Context context, boolean cancelable) {
        super(context);
        // The layout must be set before the findViewById calls below, which would otherwise return
        // null.
        setContentView(R.layout.dialog_confirm);
        setCancelable(cancelable);
        titleView = (TextView) findViewById(R.id.confirm_title);
        messageView = (TextView) findViewById(R.id.confirm_message);
        extraView = findViewById(R.id.confirm_extra);
        negativeButton = (TextView) findViewById(R.id.confirm_negative);
        positiveButton = (TextView) findViewById(R.id.confirm_positive);
    }

    @Override
    public void setTitle(CharSequence title) {
        // Overrides Dialog.setTitle so the text goes to the layout's own title view rather than
        // the window title.
        titleView.setText(title);
    }

    public void setTitle(String title, int color) {
        titleView.setText(title);
        // color is a color value such as 0xFFFF0000, not a resource id.
        titleView.setTextColor(color);
    }

    public void setMessage(CharSequence message) {
        messageView.setText(message);
    }

    public void setMessage(String message, int color) {
        messageView.setText(message);
        messageView.setTextColor(color);
    }

    /**
     * Takes a View visibility constant, e.g. View.GONE removes the title from the layout.
     */
    public void setTitleVisibility(int visibility) {
        titleView.setVisibility(visibility);
    }

    public void setExtraViewVisibility(int visibility) {
        extraView.setVisibility(visibility);
    }

    public void setNegativeButton(String text, View.OnClickListener listener) {
        negativeButton.setText(text);
        negativeButton.setOnClickListener(listener);
    }

    public void setPositiveButton(String text, View.OnClickListener listener) {
        positiveButton.setText(text);
        positiveButton.setOnClickListener(listener);
    }
}

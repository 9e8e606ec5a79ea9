/*
 * Asks for a new photo when the current one has no face. Both buttons dismiss the dialog, and only
 * the retake button then calls the listener given to setListener, if one was set.
 */
package com.zalvilor.android.swapface.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.zalvilor.android.hicamera.R;

/** Tells that the photo has no face: retake (the listener opens a camera) or cancel. */
public class RetakeDialog extends Dialog implements View.OnClickListener {
    private ReTakeListener listener;

    public interface ReTakeListener {
        void onReTakePhoto();
    }

    public RetakeDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_retake);
        findViewById(R.id.btn_retake).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
    }

    public void setListener(ReTakeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Dismisses before calling back, so the dialog is already closing when the listener opens
        // the camera. A cancel tap, or a retake tap with no listener set, just closes it.
        dismiss();
        if (v.getId() == R.id.btn_retake && listener != null) {
            listener.onReTakePhoto();
        }
    }
}

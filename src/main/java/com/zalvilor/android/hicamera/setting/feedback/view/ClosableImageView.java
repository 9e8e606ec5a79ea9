/*
 * Builds a 64 dp square frame holding a centre-cropped ImageView and a 20 dp close mark pinned to
 * the top end corner. The Uri field is public so that the listener can tell which attachment to
 * drop. Loading the picture into getImageView is left to the caller. A tap on the mark does
 * nothing unless the constructor's context implements OnImageCloseListener.
 */
package com.zalvilor.android.hicamera.setting.feedback.view;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvilor.android.cameralib.utils.CameraUtils;

/**
 * An attached picture with a close mark in its corner. The mark tells the context, when it is an
 * OnImageCloseListener, to remove the picture.
 */
public class ClosableImageView extends FrameLayout {

    public interface OnImageCloseListener {
        void onImageRemoved(ClosableImageView view);
    }

    public final Uri uri;
    private final ImageView imageView;

    public ClosableImageView(final Context context, Uri uri) {
        super(context);
        this.uri = uri;
        int size = CameraUtils.dpToPx(context, 64);
        setLayoutParams(new LayoutParams(size, size));
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(imageView, new LayoutParams(size, size));

        TextView close = new TextView(context);
        close.setText("\u00d7");
        close.setTextColor(Color.WHITE);
        close.setBackgroundColor(Color.DKGRAY);
        close.setGravity(Gravity.CENTER);
        int mark = CameraUtils.dpToPx(context, 20);
        // The mark is added after the image, so it is drawn on top of it.
        addView(close, new LayoutParams(mark, mark, Gravity.TOP | Gravity.END));
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check runs at tap time against the constructor's context, so a context that
                // wraps the listening activity does not match.
                if (context instanceof OnImageCloseListener) {
                    ((OnImageCloseListener) context).onImageRemoved(ClosableImageView.this);
                }
            }
        });
    }

    public ImageView getImageView() {
        return imageView;
    }
}

/*
 * A focusable popup that lays a numbered box over each detected face. The caller sets the scale
 * and the window size, then passes the face rectangles to setFaceArea, which builds a new
 * FrameLayout with one box per rectangle. A tap on a box closes the popup and reports that face's
 * index to the listener.
 */
package com.zalvilor.android.swapface.component;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalvilor.android.hicamera.R;

/**
 * Over the photo's area, a numbered box on each detected face (face rectangles in photo pixels, scaled
 * by the photo's scale on screen); tapping a box chooses that face and closes the window.
 */
public class FaceTipWindow extends PopupWindow {
    private final Context context;
    /**
     * Converts photo pixels to screen pixels; 1 means no scaling.
     */
    private float scale = 1f;
    private FaceChoosedListener listener;

    public FaceTipWindow(Context context) {
        super(context);
        this.context = context;
        setFocusable(true);
        setBackgroundDrawable(null);
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setFaceViewArea(int width, int height) {
        setWidth(width);
        setHeight(height);
    }

    /**
     * The scale is read here, so setScale must be called first, and a later setScale changes
     * nothing until setFaceArea runs again. For example, a rectangle at left 100, top 40 and 200
     * wide, at scale 0.5, gives a box 100 wide placed 50 from the left and 20 from the top.
     */
    public void setFaceArea(Rect[] areas) {
        FrameLayout layout = new FrameLayout(context);
        for (int i = 0; i < areas.length; i++) {
            final int position = i;
            TextView box = new TextView(context);
            // The labels count from 1, while the listener gets the 0-based index: the box labelled
            // "2" reports 1.
            box.setText(String.valueOf(i + 1));
            box.setGravity(Gravity.CENTER);
            box.setTextColor(context.getResources().getColor(R.color.swap_face_tip_text));
            box.setBackgroundResource(R.drawable.swap_face_tip);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    Math.round(areas[i].width() * scale), Math.round(areas[i].height() * scale));
            params.leftMargin = Math.round(areas[i].left * scale);
            params.topMargin = Math.round(areas[i].top * scale);
            box.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The popup closes whether or not a listener is set.
                    dismiss();
                    if (listener != null) {
                        listener.onFaceChoosed(position);
                    }
                }
            });
            layout.addView(box, params);
        }
        setContentView(layout);
    }

    public void setOnFaceChoosedListener(FaceChoosedListener listener) {
        this.listener = listener;
    }
}

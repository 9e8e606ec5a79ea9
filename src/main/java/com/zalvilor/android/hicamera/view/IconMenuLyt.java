/*
 * A clickable menu item that inflates a layout holding an IconView, an ImageView and a TextView
 * into itself and fills them from XML attributes. readAttributes must run before initViews,
 * because initViews pushes the colours, icon resource and text it read into the child views.
 * startAnimation runs a two-second squash, swell and wobble on the icon image, and the animator is
 * cancelled when the view leaves the window. The started flag is static and so is shared by every
 * instance.
 */
package com.zalvilor.android.hicamera.view;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Property;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvilor.android.hicamera.R;

public class IconMenuLyt extends LinearLayout {

    private int normalColor;
    private int selectedColor;
    private int textColor;
    private int iconResId;
    private String text;

    private IconView iconView;
    private ImageView iconImage;
    private TextView textView;
    /**
     * Static, so one flag serves every IconMenuLyt: setStartAnim on any instance changes what
     * isStartAnim returns on all of them.
     */
    private static boolean startAnim;

    public IconMenuLyt(Context context) {
        this(context, null);
    }

    public IconMenuLyt(Context context, AttributeSet attrs) {
        super(context, attrs);

        setClickable(true);
        readAttributes(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        // Passing this as root attaches the inflated children to this layout, so the lookups below
        // search this view's own children.
        View parent = LayoutInflater.from(context).inflate(R.layout.lyt_icon_menu, this);

        iconView = (IconView) parent.findViewById(R.id.v_icon);
        iconImage = (ImageView) parent.findViewById(R.id.iv_icon);
        iconImage.setImageResource(iconResId);
        // normalColor and selectedColor become the start and end colours of the IconView's
        // gradient circle.
        iconView.setColors(normalColor, selectedColor);

        textView = (TextView) parent.findViewById(R.id.tv_text);
        textView.setTextColor(textColor);
        textView.setText(text);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        // IconMenu entries are read by index: 0 normal colour, 1 selected colour, 2 icon resource,
        // 3 text, 4 text colour. A missing attribute leaves the field's default of 0, or null for
        // the text.
        TypedArray t = context.obtainStyledAttributes(attrs, R.styleable.IconMenu);
        if (t != null) {
            normalColor = t.getColor(0, normalColor);
            selectedColor = t.getColor(1, selectedColor);
            textColor = t.getColor(4, textColor);
            iconResId = t.getResourceId(2, iconResId);
            text = t.getString(3);
            t.recycle();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // animator is null until startAnimation has run once, so a menu that never animated has
        // nothing to cancel.
        if (animator != null) {
            animator.cancel();
        }
    }

    private ObjectAnimator animator;

    public void startAnimation() {
        // rotateVal 1 gives a wobble of plus or minus 4 degrees. Each call builds a new animator
        // and replaces the reference that onDetachedFromWindow cancels.
        animator = createAnimator(iconImage, 1);
        animator.start();
        setStartAnim(true);
    }

    /**
     * Keyframes are 0.1 apart, so over 2000 ms each step lasts 200 ms. Scale drops to 0.7 by 200
     * ms and stays there until 400 ms. It rises to 1.1 by 600 ms, holds through 1800 ms and
     * returns to 1.0 at 2000 ms.
     */
    private static ObjectAnimator createAnimator(View v, float rotateVal) {
        float scaleVal = (float) 0.3;
        PropertyValuesHolder pvhX = PropertyValuesHolder.ofKeyframe(View.SCALE_X,
                Keyframe.ofFloat(0f, 1.0f),
                Keyframe.ofFloat(.1f, 1-scaleVal),
                Keyframe.ofFloat(.2f, 1-scaleVal),
                Keyframe.ofFloat(.3f, 1.1f),
                Keyframe.ofFloat(.4f, 1.1f),
                Keyframe.ofFloat(.5f, 1.1f),
                Keyframe.ofFloat(.6f, 1.1f),
                Keyframe.ofFloat(.7f, 1.1f),
                Keyframe.ofFloat(.8f, 1.1f),
                Keyframe.ofFloat(.9f, 1.1f),
                Keyframe.ofFloat(1f, 1.0f));

        PropertyValuesHolder pvhY = PropertyValuesHolder.ofKeyframe(View.SCALE_Y,
                Keyframe.ofFloat(0f, 1.0f),
                Keyframe.ofFloat(.1f, 1-scaleVal),
                Keyframe.ofFloat(.2f, 1-scaleVal),
                Keyframe.ofFloat(.3f, 1.1f),
                Keyframe.ofFloat(.4f, 1.1f),
                Keyframe.ofFloat(.5f, 1.1f),
                Keyframe.ofFloat(.6f, 1.1f),
                Keyframe.ofFloat(.7f, 1.1f),
                Keyframe.ofFloat(.8f, 1.1f),
                Keyframe.ofFloat(.9f, 1.1f),
                Keyframe.ofFloat(1f, 1.0f));

        final Property<View, Float> ROTATIONE = View.ROTATION;
        // Rotation swings between -4 and +4 degrees times rotateVal at 200 ms steps. It starts and
        // ends at 0, so the icon comes to rest upright.
        PropertyValuesHolder pvhRotation = PropertyValuesHolder.ofKeyframe(ROTATIONE,
                Keyframe.ofFloat(0f, 0f),
                Keyframe.ofFloat(.1f, -4f * rotateVal),
                Keyframe.ofFloat(.2f, -4f * rotateVal),
                Keyframe.ofFloat(.3f, 4f * rotateVal),
                Keyframe.ofFloat(.4f, -4f * rotateVal),
                Keyframe.ofFloat(.5f, 4f * rotateVal),
                Keyframe.ofFloat(.6f, -4f * rotateVal),
                Keyframe.ofFloat(.7f, 4f * rotateVal),
                Keyframe.ofFloat(.8f, -4f * rotateVal),
                Keyframe.ofFloat(.9f, 4f * rotateVal),
                Keyframe.ofFloat(1f, 0f));
        // Scale X, scale Y and rotation run on one ObjectAnimator, so the three stay in step.
        return ObjectAnimator.ofPropertyValuesHolder(v, pvhX, pvhY, pvhRotation).
                setDuration(2000);
    }

    public boolean isStartAnim() {
        return startAnim;
    }

    public void setStartAnim(boolean startAnim) {
        IconMenuLyt.startAnim = startAnim;
    }
}

package com.zalvilor.android.hicamera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.zalvilor.android.hicamera.R;

/**
 * The camera's top bar: home, switch camera and the adjust-bar menu button (iv_adjust_menu).
 */
public class CameraTopMenuBar extends LinearLayout implements View.OnClickListener {

    private final View homeView;
    private final View switchCameraView;
    private final View adjustView;
    private TopMenuListener listener;
    private int cameraType;

    public CameraTopMenuBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_camera_top_menu, this);
        homeView = findViewById(R.id.tv_top_menu_home);
        switchCameraView = findViewById(R.id.tv_top_menu_switch);
        adjustView = findViewById(R.id.iv_adjust_menu);
        homeView.setOnClickListener(this);
        switchCameraView.setOnClickListener(this);
        adjustView.setOnClickListener(this);
    }

    /**
     * The camera screen holding the bar, as LoadActivity's intent_type names it (2: the beauty
     * camera). Home on the beauty camera opens the home screen; on another camera the screen just
     * ends (onCameraLaunched), back on the screen that launched it.
     */
    public void setCameraType(int cameraType) {
        this.cameraType = cameraType;
    }

    public void setClickListener(TopMenuListener listener) {
        this.listener = listener;
    }

    /** Without both a front and a back camera the switch button stays disabled. */
    public void setSwitchCamereEnable(boolean enabled) {
        switchCameraView.setEnabled(enabled);
    }

    public View getSwitchCameraImg() {
        return switchCameraView;
    }

    public View getAdjustImg() {
        return adjustView;
    }

    @Override
    public void onClick(View v) {
        if (listener == null) {
            return;
        }
        if (v == adjustView) {
            listener.onAdjustClick();
        } else if (v == switchCameraView) {
            listener.onSwitchCameraClick();
        } else if (cameraType == 2) {
            listener.onHomeRequested();
        } else {
            listener.onCameraLaunched();
        }
    }

    public interface TopMenuListener {
        void onAdjustClick();

        void onSwitchCameraClick();

        /** The screen is to end, back on the one that launched it. */
        void onCameraLaunched();

        void onHomeRequested();
    }
}

/*
 * Draws the camera's adjust buttons and turns each tap into a state change plus a listener call.
 * The timer and ratio taps step an index round a fixed array, touch flips a flag, and the range
 * and vignette taps are only passed on. Flash state is read back from the CameraController each
 * time, so a flash tap needs setCameraLoader first, and refreshFlashState is what matches the
 * flash view to the camera. No tap does anything until setListener has been called.
 */
package com.zalvilor.android.hicamera.view;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvilor.android.cameralib.CameraController;
import com.zalvilor.android.hicamera.R;

import java.util.HashMap;
import java.util.List;

/**
 * The camera's adjust bar: flash on/off, self-timer (0, 3 or 5 s), exposure range, vignette,
 * preview ratio and touch capture. Flash is kept as the camera controller's flash mode, so it
 * carries over a reopen; the other controls report to the listener.
 */
public class CameraAdjustBar extends LinearLayout implements View.OnClickListener {

    /**
     * Self-timer delays in ms, indexed by intervalIndex; index 0 means no delay.
     */
    private static final int[] INTERVALS = {0, 3 * 1000, 5 * 1000};

    private final TextView flashView;
    private final TextView intervalView;
    private final TextView rangeView;
    private final TextView vignetteView;
    private final TextView ratioView;
    private final TextView touchView;

    private CameraController cameraLoader;
    private AdjustBarListener listener;
    /**
     * Index into INTERVALS; it starts at 0, so the timer starts off.
     */
    private int intervalIndex = 0;
    /** Ratios (height / width) the ratio view steps through: the beauty camera's 4:3 and 1:1; other types add full screen. */
    private float[] ratios = {4f / 3, 1f};
    /**
     * Index into ratios; setType puts it back to 0, that is 4:3.
     */
    private int ratioIndex = 0;
    private boolean touchEnabled = false;

    public CameraAdjustBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_camera_adjust_bar, this);
        flashView = bind(R.id.tv_adjust_flash);
        intervalView = bind(R.id.tv_adjust_interval);
        rangeView = bind(R.id.tv_adjust_range);
        vignetteView = bind(R.id.tv_adjust_vignette);
        ratioView = bind(R.id.tv_adjust_ratio);
        touchView = bind(R.id.tv_adjust_touch);
    }

    private TextView bind(int id) {
        TextView view = (TextView) findViewById(id);
        view.setOnClickListener(this);
        return view;
    }

    public void setCameraLoader(CameraController cameraLoader) {
        this.cameraLoader = cameraLoader;
    }

    public void setListener(AdjustBarListener listener) {
        this.listener = listener;
    }

    /** 0 is the beauty camera (4:3 and 1:1); any other type also offers full screen (16:9). */
    public void setType(int type) {
        // The array is replaced whole and the index reset, so an index left at 2 from full screen
        // can't point past a two-entry array.
        ratios = type == 0 ? new float[]{4f / 3, 1f} : new float[]{4f / 3, 1f, 16f / 9};
        ratioIndex = 0;
        refreshRatioView();
    }

    /** The self-timer delay in ms: 0, 3000 or 5000. */
    public int getContinuousInterval() {
        return INTERVALS[intervalIndex];
    }

    public void refreshIntervalView() {
        // E.g. 3000 ms gives 3, shown selected with the timer text; 0 gives the off text.
        int seconds = getContinuousInterval() / 1000;
        intervalView.setSelected(seconds > 0);
        intervalView.setText(seconds > 0 ? getContext().getString(R.string.adjust_timer, seconds)
                : getContext().getString(R.string.adjust_timer_off));
    }

    private void refreshRatioView() {
        float ratio = ratios[ratioIndex];
        // Exact float compares hold because each ratio comes from the same 4f / 3 and 1f
        // expressions; anything else, here only 16/9, reads as full screen.
        ratioView.setText(ratio == 1f ? R.string.adjust_ratio_1_1
                : ratio == 4f / 3 ? R.string.adjust_ratio_4_3 : R.string.adjust_ratio_full);
    }

    /**
     * Matches the flash view to the open camera: without a torch (a front camera, or none open)
     * it is disabled and the flash counts as off.
     */
    public void refreshFlashState() {
        flashView.setEnabled(hasFlash());
        flashView.setSelected(isFlashOn());
    }

    public boolean isFlashOn() {
        // With no camera or no torch, hasFlash is false, so the controller's mode isn't read and
        // the flash counts as off.
        return hasFlash() && Camera.Parameters.FLASH_MODE_ON.equals(cameraLoader.getFlashMode());
    }

    private boolean hasFlash() {
        Camera camera = cameraLoader == null ? null : cameraLoader.getCamera();
        if (camera == null) {
            return false;
        }
        List<String> modes = camera.getParameters().getSupportedFlashModes();
        // A camera may report no flash modes at all (null); that is read as no flash.
        return modes != null && modes.contains(Camera.Parameters.FLASH_MODE_TORCH);
    }

    public View getFlashView() {
        return flashView;
    }

    public View getIntervalView() {
        return intervalView;
    }

    public View getRangeView() {
        return rangeView;
    }

    public View getVignetteView() {
        return vignetteView;
    }

    public View getRatioView() {
        return ratioView;
    }

    @Override
    public void onClick(View v) {
        // Without a listener a tap changes nothing, the flash included.
        if (listener == null) {
            return;
        }
        int id = v.getId();
        if (id == R.id.tv_adjust_flash) {
            // The new state is the opposite of what the camera reports now; after the controller
            // takes it, the view is refreshed from the camera rather than from this flag.
            boolean on = !isFlashOn();
            cameraLoader.setFlashMode(on ? Camera.Parameters.FLASH_MODE_ON : Camera.Parameters.FLASH_MODE_OFF);
            refreshFlashState();
            listener.onFlashModeChanged(on ? 1 : 0);
        } else if (id == R.id.tv_adjust_interval) {
            // Taps step 0, 3000, 5000 ms and back; the modulo wraps index 2 to 0.
            intervalIndex = (intervalIndex + 1) % INTERVALS.length;
            refreshIntervalView();
            HashMap<String, String> param = new HashMap<>();
            // The listener gets the new delay in ms as a string under time_type, e.g. "3000".
            param.put("time_type", String.valueOf(getContinuousInterval()));
            listener.onIntervalChanged(param);
        } else if (id == R.id.tv_adjust_range) {
            listener.onRangeClick();
        } else if (id == R.id.tv_adjust_vignette) {
            listener.onVignetteClick();
        } else if (id == R.id.tv_adjust_ratio) {
            // With the three ratios, index 2 (16:9) wraps to 0 (4:3); the listener gets the ratio
            // now shown.
            ratioIndex = (ratioIndex + 1) % ratios.length;
            refreshRatioView();
            listener.onRatioChanged(ratios[ratioIndex]);
        } else if (id == R.id.tv_adjust_touch) {
            // Touch capture is kept only in this flag; the view's selected state mirrors it.
            touchEnabled = !touchEnabled;
            touchView.setSelected(touchEnabled);
            listener.onTouchChanged(touchEnabled);
        }
    }

    public interface AdjustBarListener {
        void onIntervalChanged(HashMap<String, String> param);

        void onRangeClick();

        void onVignetteClick();

        void onTouchChanged(boolean enabled);

        void onRatioChanged(float ratio);

        /** 1: flash on, 0: off. */
        void onFlashModeChanged(int flashRes);
    }
}

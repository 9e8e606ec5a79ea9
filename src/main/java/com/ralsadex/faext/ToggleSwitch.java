/*
 * A Switch whose check changes can be vetoed: setChecked first asks an optional listener, and
 * skips the change when the listener returns true. setCheckedInternal always applies the state, so
 * code that owns the switch can set it while skipping the listener.
 */
package com.ralsadex.faext;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

public class ToggleSwitch extends Switch {
    private OnBeforeCheckedChangeListener beforeCheckedChangeListener;

    public ToggleSwitch(Context context) {
        super(context);
    }

    public ToggleSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ToggleSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ToggleSwitch(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setOnBeforeCheckedChangeListener(OnBeforeCheckedChangeListener listener) {
        beforeCheckedChangeListener = listener;
    }

    @Override
    public void setChecked(boolean checked) {
        // With no listener every change applies. For example, if the listener returns true for
        // newCheckedState false, setChecked(false) leaves the switch on.
        if (beforeCheckedChangeListener == null || !beforeCheckedChangeListener.onBeforeCheckedChanged(this, checked)) {
            super.setChecked(checked);
        }
    }

    /**
     * Calls Switch.setChecked directly, so the listener is not asked.
     */
    public void setCheckedInternal(boolean checked) {
        super.setChecked(checked);
    }

    /**
     * Returning true means the listener has taken over the change and the switch keeps its current
     * state.
     */
    public interface OnBeforeCheckedChangeListener {
        boolean onBeforeCheckedChanged(ToggleSwitch toggleSwitch, boolean newCheckedState);
    }
}

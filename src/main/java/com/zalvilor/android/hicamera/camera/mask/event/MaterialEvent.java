package com.zalvilor.android.hicamera.camera.mask.event;

import com.zalvilor.android.download.support.WinkEvent;

/**
 * News about the materials of a category on the event bus. action: 1 a material of type was
 * chosen (the others drop their selection), 2 leave delete mode, 3 a download's state changed
 * (winkEvent), 4 the list of type changed, 5 the types changed.
 */
public class MaterialEvent {
    public int action;
    public int category;
    public int type;
    public WinkEvent winkEvent;

    public MaterialEvent() {
    }

    public MaterialEvent(int action, int category) {
        this.action = action;
        this.category = category;
    }

    public MaterialEvent(int action, int category, int type) {
        this(action, category);
        this.type = type;
    }
}

package com.zalvilor.android.swapface.material.event;

import com.zalvilor.android.download.support.WinkEvent;

/**
 * News of the face materials on the event bus: action 3 when a pack's download changed state
 * (winkEvent; completed once installed), action 5 when the list of types changed.
 */
public class FaceMateriaEvent {
    public int category;
    public int action;
    public WinkEvent winkEvent;
}

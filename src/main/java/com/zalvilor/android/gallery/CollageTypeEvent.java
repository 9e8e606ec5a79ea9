package com.zalvilor.android.gallery;

/** Published by the collage screen when its native ad has arrived; type names the screen. */
public class CollageTypeEvent {
    public final String type;

    public CollageTypeEvent(String type) {
        this.type = type;
    }
}

package com.mopub.nativeads;

/** Stand-in for MoPub's MediaViewBinder: the layout a native ad is laid out with. */
public class MediaViewBinder {
    public final int layoutId;

    private MediaViewBinder(int layoutId) {
        this.layoutId = layoutId;
    }

    public static class Builder {
        private final int layoutId;

        public Builder(int layoutId) {
            this.layoutId = layoutId;
        }

        public MediaViewBinder build() {
            return new MediaViewBinder(layoutId);
        }
    }
}

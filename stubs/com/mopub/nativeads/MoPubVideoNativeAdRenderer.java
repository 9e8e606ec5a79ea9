package com.mopub.nativeads;

/** Stand-in for MoPub's video native renderer: lays a native ad out with its binder's layout. */
public class MoPubVideoNativeAdRenderer extends MoPubAdRenderer {

    public MoPubVideoNativeAdRenderer(MediaViewBinder viewBinder) {
        super(viewBinder.layoutId);
    }
}

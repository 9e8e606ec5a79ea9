package com.mopub.nativeads;

/** Stand-in for MoPub's static native renderer: lays a native ad out with its binder's layout. */
public class MoPubStaticNativeAdRenderer extends MoPubAdRenderer {

    public MoPubStaticNativeAdRenderer(ViewBinder viewBinder) {
        super(viewBinder.layoutId);
    }
}

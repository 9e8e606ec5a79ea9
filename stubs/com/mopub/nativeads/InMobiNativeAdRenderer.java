package com.mopub.nativeads;

/** Stand-in for the InMobi native renderer of MoPub's mediation: lays a native ad out with its binder's layout. */
public class InMobiNativeAdRenderer extends MoPubAdRenderer {

    public InMobiNativeAdRenderer(ViewBinder viewBinder) {
        super(viewBinder.layoutId);
    }
}

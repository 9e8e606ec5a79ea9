package com.mopub.nativeads;

/** Stand-in for the Google native renderer of MoPub's mediation: lays a native ad out with its binder's layout. */
public class GooglePlayServicesAdRenderer extends MoPubAdRenderer {

    public GooglePlayServicesAdRenderer(MediaViewBinder viewBinder) {
        super(viewBinder.layoutId);
    }
}

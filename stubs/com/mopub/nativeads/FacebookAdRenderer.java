package com.mopub.nativeads;

/** Stand-in for the Facebook native renderer of MoPub's mediation: lays a native ad out with its binder's layout. */
public class FacebookAdRenderer extends MoPubAdRenderer {

    public FacebookAdRenderer(FacebookViewBinder viewBinder) {
        super(viewBinder.layoutId);
    }

    public static class FacebookViewBinder {
        final int layoutId;

        private FacebookViewBinder(int layoutId) {
            this.layoutId = layoutId;
        }

        public static class Builder {
            private final int layoutId;

            public Builder(int layoutId) {
                this.layoutId = layoutId;
            }

            public FacebookViewBinder build() {
                return new FacebookViewBinder(layoutId);
            }
        }
    }
}

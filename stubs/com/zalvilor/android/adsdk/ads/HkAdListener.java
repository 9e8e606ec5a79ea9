package com.zalvilor.android.adsdk.ads;

/** Stand-in for the in-house ad SDK's ad listener: what happens to an ad, told on the main thread. */
public interface HkAdListener {
    int ERROR_NO_NETWORK = 2;
    int ERROR_INVALID_UNIT = 3;

    void onAdLoaded();

    void onAdFailed(int errorCode);

    void onAdShow();

    void onAdClicked();

    void onAdClosed();
}

package com.mopub.common;

/** Stand-in for MoPub's SdkInitializationListener: told when initializeSdk has finished. */
public interface SdkInitializationListener {
    void onInitializationFinished();
}

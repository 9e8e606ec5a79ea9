package com.briteria.wink;

/**
 * Tells Wink whether a download can reach the network.
 */
public interface NetworkSensor {
    boolean isNetworkAvailable();
}

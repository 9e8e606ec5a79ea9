package com.briteria.wink;

import java.io.File;

/**
 * Wink's settings, which the app's WinkModule fills in at init.
 */
public class WinkBuilder {
    private String userAgent;
    private boolean enabled;
    private NetworkSensor networkSensor;

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setNetworkSensor(NetworkSensor networkSensor) {
        this.networkSensor = networkSensor;
    }

    public NetworkSensor getNetworkSensor() {
        return networkSensor;
    }

    /**
     * No folder is set, so the resource adapter picks its default one.
     */
    public File getDownloadDir() {
        return null;
    }
}

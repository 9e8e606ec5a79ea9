package com.zalvilor.android.download.support;

import com.briteria.wink.NetworkSensor;
import com.ralsadex.framework.network.NetworkHelper;

/**
 * Lets downloads start only while the device is online.
 */
public class DownloadNetworkSensor implements NetworkSensor {
    @Override
    public boolean isNetworkAvailable() {
        return NetworkHelper.getInstance().isNetworkAvailable();
    }
}

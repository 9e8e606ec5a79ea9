/*
 * Configures the wink download library through its module hooks: applyOptions sets a fixed
 * user-agent, turns the library on and installs a DownloadNetworkSensor, and registerComponents
 * adds one DownloadWinkCallback to the registry.
 */
package com.zalvilor.android.download;

import android.content.Context;

import com.zalvilor.android.download.support.DownloadNetworkSensor;
import com.zalvilor.android.download.support.DownloadWinkCallback;
import com.briteria.wink.WinkBuilder;
import com.briteria.wink.WinkRegistry;
import com.briteria.wink.module.WinkModule;

public class DownloadModule implements WinkModule {

    @Override
    public void applyOptions(Context context, WinkBuilder builder) {
        // The user-agent is one fixed string joined from three literals, the same on every device.
        builder.setUserAgent("Mozilla/5.0 (Linux; Android 6.0.1; Nexus 6P Build/MTC19T; wv) " +
                "AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/44.0.2403.117 " +
                "Mobile Safari/537.36");

        builder.setEnabled(true);
        builder.setNetworkSensor(new DownloadNetworkSensor());
    }

    @Override
    public void registerComponents(Context context, WinkRegistry registry) {
        registry.registerCallback(new DownloadWinkCallback());
    }
}

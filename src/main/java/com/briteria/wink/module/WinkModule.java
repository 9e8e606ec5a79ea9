package com.briteria.wink.module;

import android.content.Context;

import com.briteria.wink.WinkBuilder;
import com.briteria.wink.WinkRegistry;

/**
 * An app's settings and callbacks for Wink. Declared in the manifest as application meta-data
 * with the value "wink"; Wink.init calls both hooks.
 */
public interface WinkModule {
    void applyOptions(Context context, WinkBuilder builder);

    void registerComponents(Context context, WinkRegistry registry);
}

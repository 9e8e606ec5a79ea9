/*
 * Process-wide manager that picks a cache directory once and publishes its path and a ready flag
 * through static fields. ensureInitialized builds the shared instance and resolves the directory;
 * later calls return the stored flag.
 */
package com.zalvilor.android.app;

import android.content.Context;

import com.zalvilor.android.base.utils.BaseManager;
import com.ralsadex.framework.config.SdkConfig;

import java.io.File;

public class CacheManager extends BaseManager {

    public static boolean cacheReady = false;

    public static String cacheDirPath = null;

    private SdkConfig sdkConfig = null;

    private CacheManager(Context context) {
        super(context);
    }

    public static boolean ensureInitialized(Context context) {
        // A new instance replaces instance when the flag is still false or instance is null, so
        // calls after a success reuse the first instance.
        if (!cacheReady || instance == null) {
            CacheManager manager = new CacheManager(context);
            instance = manager;
            // resolveCacheDir returns true whenever it does not throw, so one successful call
            // makes later calls skip this block.
            cacheReady = manager.resolveCacheDir();
        }
        return cacheReady;
    }

    @Override
    public SdkConfig getSdkConfig() {
        return this.sdkConfig;
    }

    private boolean resolveCacheDir() {
        File dir = null;
        dir = getContext().getExternalCacheDir();
        // getExternalCacheDir returns null when shared storage is unavailable, so the internal
        // cache directory is used instead.
        if (dir == null) {
            dir = getContext().getCacheDir();
        }
        cacheDirPath = dir.toString();
        return true;
    }
}

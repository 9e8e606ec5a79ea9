package com.zalvilor.android.base.utils;

import android.content.Context;

import com.ralsadex.framework.config.SdkConfig;

/**
 * Base of the app's single-instance managers: holds the application context.
 */
public abstract class BaseManager {

    protected static BaseManager instance;

    private final Context context;

    protected BaseManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }

    public abstract SdkConfig getSdkConfig();
}

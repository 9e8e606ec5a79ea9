package com.briteria.wink.adapter;

import android.content.Context;

import com.briteria.wink.request.DownloadItem;

/**
 * Makes the resource adapter. Declared in the manifest as application meta-data with the value
 * "wink".
 */
public abstract class ResourceAdapterFactory<T> {
    public abstract ResourceAdapter<T, DownloadItem> create(Context context, AdapterConfig config);
}

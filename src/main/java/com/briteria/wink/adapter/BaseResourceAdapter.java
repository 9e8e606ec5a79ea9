/*
 * Fixes a resource adapter's item type to DownloadItem.
 */
package com.briteria.wink.adapter;

import com.briteria.wink.request.DownloadItem;

public abstract class BaseResourceAdapter<T> implements ResourceAdapter<T, DownloadItem> {
}

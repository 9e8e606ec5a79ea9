/*
 * Maps UrlResource downloads onto the adapter framework. It builds the DownloadItem from the
 * resource's key, title and URL, uses the default download handler, and picks the local file. The
 * directory comes from DownloadCenter's settings. Without one it is a "winks" folder in external
 * files storage, or in app-private storage when external storage is removable and not mounted.
 */
package com.briteria.wink.request;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.briteria.wink.DownloadCenter;
import com.briteria.wink.adapter.AdapterConfig;
import com.briteria.wink.adapter.BaseResourceAdapter;
import com.briteria.wink.adapter.DefaultDownloadHandler;
import com.briteria.wink.adapter.DownloadHandler;
import com.briteria.wink.adapter.ResourceAdapter;
import com.briteria.wink.adapter.ResourceAdapterFactory;

import java.io.File;
import java.util.Locale;

public class ResourceFileLocator extends BaseResourceAdapter<UrlResource> {

    /**
     * The config argument is ignored; each call builds a new locator around the given context.
     */
    public static class Factory extends ResourceAdapterFactory<UrlResource> {

        @Override
        public ResourceAdapter<UrlResource, DownloadItem> create(Context context, AdapterConfig config) {
            return new ResourceFileLocator(context);
        }
    }

    private final Context context;

    private ResourceFileLocator(Context context) {
        super();
        this.context = context;
    }

    /**
     * The item keeps a reference to the resource itself as well as copies of its key, title and
     * URL.
     */
    @Override
    public DownloadItem createItem(UrlResource content) {
        final DownloadItem downloadItem = new DownloadItem();
        downloadItem.setKey(content.getKey());
        downloadItem.setTitle(content.getTitle());
        downloadItem.setResource(content);
        downloadItem.setUrl(content.getUrl());
        return downloadItem;
    }

    @Override
    public DownloadHandler<UrlResource> createHandler(UrlResource content) {
        return new DefaultDownloadHandler<UrlResource>();
    }

    @Override
    public File getFile(UrlResource content, DownloadItem downloadItem) {
        File storeDir;
        final DownloadCenter pref = DownloadCenter.getInstance();
        storeDir = pref.getSettings().getDownloadDir();
        if (storeDir == null) {
            // External storage is chosen when it is mounted or built in; only removable and
            // unmounted storage falls back to the private "winks" dir.
            if ((Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) || !Environment.isExternalStorageRemovable()) {
                storeDir = context.getExternalFilesDir("winks");
            } else {
                storeDir = context.getDir("winks", Context.MODE_PRIVATE);
            }
        }
        // replace() removes every "url_" in the key, not just the prefix. Example: key "url_ab12"
        // with extension "mp4" gives the file name "ab12.mp4". With an empty extension the name is
        // just "ab12".
        final String key = content.getKey().replace("url_", "");
        final String extension = content.extension;
        if (TextUtils.isEmpty(extension)) {
            return new File(storeDir, key);
        } else {
            final String fileName = String.format(Locale.US, "%s.%s", key, extension);
            return new File(storeDir, fileName);
        }
    }
}

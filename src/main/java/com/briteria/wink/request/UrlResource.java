/*
 * Describes a download given only by its URL. The URL constructors derive the file extension, MIME
 * type, a key of "url_" plus a hex digest of the URL's scheme-specific part, and a title taken
 * from the last path segment unless a title was given. The package-private fields are also filled
 * directly when rows are read back from storage, and copyTo() copies all of them.
 */
package com.briteria.wink.request;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.briteria.wink.DownloadResource;
import com.briteria.wink.database.Copyable;
import com.briteria.wink.util.HashUtils;

public class UrlResource implements Copyable<UrlResource>, DownloadResource {

    /**
     * Package-private so the DAO can read and write them without setters.
     */
    String key;
    String title;
    String url;
    String mimeType;
    String extension;
    private int rowId;

    public UrlResource() {

    }

    public UrlResource(String url) {
        this.url = url;
        // A title passed to the other constructor is set before this call, so initFromUrl() keeps
        // it.
        initFromUrl();
    }

    public UrlResource(String url, String title) {
        this.url = url;
        this.title = title;
        initFromUrl();
    }

    public int getRowId() {
        return rowId;
    }

    public void setRowId(int rowId) {
        this.rowId = rowId;
    }

    private void initFromUrl() {
        // The MIME type is only looked up when an extension was found, so it stays null otherwise.
        extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (!TextUtils.isEmpty(extension)) {
            this.mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }

        final Uri uri = Uri.parse(url);
        key = "url_" + encodedUri(uri);
        if (!TextUtils.isEmpty(title)) {
            return;
        }
        String path = uri.getPath();
        if (TextUtils.isEmpty(path)) {
            title = "/";
            return;
        }
        if (path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        if (TextUtils.isEmpty(path)) {
            title = "/";
            return;
        }
        int slash = path.lastIndexOf('/');
        if (slash < 0) {
            title = path;
        } else {
            title = path.substring(slash + 1);
        }
    }

    private String encodedUri(final Uri uri) {
        final String item = uri.getSchemeSpecificPart();
        try {
            return HashUtils.toHexString(HashUtils.digest(item, "utf-8"));
        } catch (Exception e) {
            return item;
        }
    }

    public String getMimeType() {
        return mimeType;
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public void copyTo(UrlResource destination) {
        destination.url = url;
        destination.key = key;
        destination.title = title;
        destination.mimeType = mimeType;
        destination.extension = extension;
        destination.setRowId(rowId);
    }

    /**
     * Equality and hashCode look only at the URL; key, title and row id are ignored.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        UrlResource resource = (UrlResource) o;

        if (!TextUtils.equals(url, resource.url)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = (url != null ? url.hashCode() : 0);
        return result;
    }
}

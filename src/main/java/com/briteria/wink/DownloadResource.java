package com.briteria.wink;

/**
 * Something that can be downloaded: a key that names it, a title and the URL it comes from.
 */
public interface DownloadResource {
    String getKey();

    String getTitle();

    String getUrl();
}

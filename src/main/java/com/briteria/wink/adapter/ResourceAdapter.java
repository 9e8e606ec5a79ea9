package com.briteria.wink.adapter;

import java.io.File;

/**
 * Maps a resource to its download item, the handler that downloads it and the file it goes to.
 */
public interface ResourceAdapter<T, I> {
    I createItem(T content);

    DownloadHandler<T> createHandler(T content);

    File getFile(T content, I item);
}

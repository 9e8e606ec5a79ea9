package com.briteria.wink.adapter;

import com.briteria.wink.request.DownloadTask;

import java.io.File;
import java.io.IOException;

/**
 * Downloads a task's resource into its file, reporting progress to the task's listener. Returns
 * early, leaving the partial file, when the task is cancelled.
 */
public interface DownloadHandler<T> {
    void download(DownloadTask task, T content, File file) throws IOException;
}

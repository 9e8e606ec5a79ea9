/*
 * Fills one task's item as it streams: the bytes on disk, the server's resume key and, at each
 * notify point, the progress sent to the task's listener.
 */
package com.briteria.wink.adapter;

import com.briteria.wink.DownloadCenter;
import com.briteria.wink.DownloadResource;
import com.briteria.wink.request.DownloadItem;
import com.briteria.wink.request.DownloadListener;
import com.briteria.wink.request.DownloadTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads over HTTP into "<file>.tmp", then renames it to the file. A resumable task with a
 * partial file asks for the rest only (Range); a server that answers the whole body starts it
 * over.
 */
public class DefaultDownloadHandler<T extends DownloadResource> implements DownloadHandler<T> {
    /**
     * One shared OkHttp client, so every download uses the same connection pool.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    @Override
    public void download(DownloadTask task, T content, File file) throws IOException {
        final DownloadItem item = task.getItem();
        final File part = new File(file.getPath() + ".tmp");
        // Resumes only when a partial file exists and the task can resume: 300 bytes on disk sends
        // "Range: bytes=300-".
        long offset = part.exists() && task.canResume() ? part.length() : 0;
        item.setCurrentBytes(offset);
        task.begin();
        Request.Builder request = new Request.Builder().url(content.getUrl());
        String userAgent = DownloadCenter.getInstance().getSettings().getUserAgent();
        if (userAgent != null) {
            request.header("User-Agent", userAgent);
        }
        if (offset > 0) {
            request.header("Range", "bytes=" + offset + "-");
        }
        try (Response response = CLIENT.newCall(request.build()).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " for " + content.getUrl());
            }
            // Any success other than 206 carries the whole body, so counting starts over and the
            // stream opens without append, overwriting the partial file.
            if (response.code() != 206) {
                offset = 0;
                item.setCurrentBytes(0);
            }
            item.setResumeKey(response.header("Accept-Ranges"));
            final long length = response.body().contentLength();
            // With 300 bytes on disk and a content length of 700, total is 1000; an unknown length
            // gives -1 and no progress is reported.
            final long total = length < 0 ? -1 : offset + length;
            file.getParentFile().mkdirs();
            try (InputStream in = response.body().byteStream();
                 OutputStream out = new FileOutputStream(part, offset > 0)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    if (task.isCancelled()) {
                        // Returns without renaming, so the partial file stays for a later resume.
                        return;
                    }
                    out.write(buffer, 0, read);
                    task.addBytes(read);
                    item.setCurrentBytes(item.getCurrentBytes() + read);
                    if (total > 0 && task.shouldNotify()) {
                        // Multiplied in long before dividing: 650 of 1000 bytes gives 650 *
                        // PROGRESS_MAX / 1000.
                        task.setProgress((int) (item.getCurrentBytes() * DownloadTask.PROGRESS_MAX / total));
                        DownloadListener listener = task.getListener();
                        if (listener != null) {
                            listener.onProgress(task);
                        }
                    }
                }
            }
        }
        // The rename happens only after the whole body is read, so the final file exists only when
        // it is complete.
        if (!part.renameTo(file)) {
            throw new IOException("cannot rename " + part);
        }
        task.setProgress(DownloadTask.PROGRESS_MAX);
    }
}

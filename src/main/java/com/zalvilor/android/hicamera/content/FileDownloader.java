/*
 * Downloads a URL to a local file and reports through a DownloadCallback, either asynchronously on
 * an OkHttp client or blocking on HttpURLConnection. Both paths treat an existing file as already
 * downloaded and write the body in 2 KB chunks. When writing fails they delete the file. Success
 * is signalled by onSuccess carrying the file, and failure by onComplete alone.
 */
package com.zalvilor.android.hicamera.content;

import com.zalvilor.android.app.HiApplication;
import com.zalvilor.android.cameralib.network.ApiClientFactory;
import com.ralsadex.framework.util.IoUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class FileDownloader {

    /**
     * Returns at once; the callback runs on an OkHttp worker thread, or on the caller's thread
     * when the file already exists.
     */
    public static <T> void downloadAsync(final String url, final File file, final DownloadCallback<T> callback) {
        if (file.exists()) {
            callback.onSuccess((T) file);
            return;
        }
        Request request = new Request.Builder().url(url).build();
        // A null builder is passed, leaving client setup to the app-wide factory.
        ApiClientFactory.getInstance(HiApplication.getAppContext())
                .createClient((OkHttpClient.Builder) null)
                .newCall(request)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // A network failure reports only onComplete; onSuccess is not called.
                        callback.onComplete();
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // Another call may have written the file while this request was in flight;
                        // the response is closed so its connection is released.
                        if (file.exists()) {
                            response.close();
                            callback.onSuccess((T) file);
                            return;
                        }
                        // An error status has no file to save; it fails like an I/O error.
                        if (!response.isSuccessful()) {
                            response.close();
                            callback.onComplete();
                            return;
                        }
                        InputStream is = null;
                        byte[] buf = new byte[2048];
                        int len = 0;
                        FileOutputStream fos = null;
                        try {
                            response.body().contentLength();
                            is = response.body().byteStream();
                            fos = new FileOutputStream(file);
                            // read returns -1 at end of stream, and only len bytes of each buffer
                            // are written because the last read is usually short.
                            while ((len = is.read(buf)) != -1) {
                                fos.write(buf, 0, len);
                            }
                            fos.flush();
                            callback.onSuccess((T) file);
                        } catch (IOException e) {
                            // A partial file would pass the exists check of the next call.
                            file.delete();
                            callback.onComplete();
                        } finally {
                            // Both streams are closed on every path, after the callback has
                            // already run.
                            IoUtils.closeQuietly(is);
                            IoUtils.closeQuietly(fos);
                        }
                    }
                });
    }

    /**
     * Blocks the calling thread for up to 30 s to connect and up to 30 s between reads, so it must
     * not run on the Android main thread. With isCache false, an existing file is overwritten.
     */
    public static <T> void downloadSync(String url, File file, DownloadCallback<T> callback, boolean isCache) {
        if (isCache) {
            if (file.exists()) {
                callback.onSuccess((T) file);
                return;
            }
        }
        try {
            URL downloadUrl = new URL(url);
            InputStream is;
            byte[] buf = new byte[2048];
            int len = 0;
            FileOutputStream fos = null;
            HttpURLConnection httpUrlConnection = (HttpURLConnection) downloadUrl.openConnection();
            httpUrlConnection.setConnectTimeout(30000);
            httpUrlConnection.setReadTimeout(30000);
            is = httpUrlConnection.getInputStream();
            try {
                fos = new FileOutputStream(file);
                while ((len = is.read(buf)) != -1) {
                    fos.write(buf, 0, len);
                }
                fos.flush();
                IoUtils.closeQuietly(is);
                IoUtils.closeQuietly(fos);
                // The streams are closed before onSuccess so the callback sees a complete file.
                callback.onSuccess((T) file);
            } catch (IOException e) {
                IoUtils.closeQuietly(is);
                IoUtils.closeQuietly(fos);
                file.delete();
                callback.onComplete();
            }
        } catch (Exception e) {
            // A malformed URL, a failed connect or an HTTP error, before any file is written.
            callback.onComplete();
        }
    }

}

/*
 * Asks the system media scanner to index one file. The constructor connects using the application
 * context, the connected callback starts the scan, and the completion callback disconnects.
 */
package com.zalvilor.android.cameralib;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

/**
 * 识别路径下图片
 *
 */

public class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {

    private MediaScannerConnection connection;

    private String filePath;

    public MediaScanner(Context context, String filePath) {
        this.filePath = filePath;
        connection = new MediaScannerConnection(context.getApplicationContext(), this);
        connection.connect();
    }

    @Override
    public void onMediaScannerConnected() {
        // A null MIME type leaves the scanner to work out the type from the file name.
        connection.scanFile(filePath, null);
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        connection.disconnect();
    }
}

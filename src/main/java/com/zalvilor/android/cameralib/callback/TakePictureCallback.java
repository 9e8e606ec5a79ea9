package com.zalvilor.android.cameralib.callback;

import android.graphics.Bitmap;

/**
 * Result of CameraController.takePicture: the cropped and rotated photo, or an error code.
 */
public interface TakePictureCallback {

    void onPictureReady(Bitmap bitmap);

    void onError(int code);
}

/*
 * Declares what a camera implementation exposes to callers: the underlying camera handle, and
 * reading and setting the flash mode.
 */
package com.zalvilor.android.cameralib;

import android.hardware.Camera;

/**
 * 相机操作接口
 *
 */
public interface CameraOperations {

    /**
     * 设置闪光灯模式
     */
    void setFlashMode(String flashMode);

    String getFlashMode();

    Camera getCamera();


}

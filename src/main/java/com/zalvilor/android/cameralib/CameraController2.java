package com.zalvilor.android.cameralib;

import android.hardware.Camera;

/**
 * 相机操作接口
 *
 */
public interface CameraController2 {

    /**
     * 设置拍照保存路径
     */
    void setSavePath(String path);

    String getSavePath();

    /**
     * Exposes the legacy android.hardware.Camera API.
     */
    Camera getCamera();


}

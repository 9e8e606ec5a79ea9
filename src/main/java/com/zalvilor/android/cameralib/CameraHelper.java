/*
 * Wraps the android.hardware.Camera API to open cameras, find a camera id by the direction it
 * faces, and compute rotation angles. findCameraId scans camera ids in order and supports both the
 * front/back open methods and the presence checks. readCameraInfo fills a CameraInfoHolder, which
 * both orientation methods read to combine the sensor's mounting angle with a device rotation.
 */
package com.zalvilor.android.cameralib;

import android.hardware.Camera;
import android.view.Surface;

import com.ralsadex.framework.log.DebugLog;

/**
 * {@link CameraHelper} is a simple helper for camera functionality.
 */
public class CameraHelper {
    public Camera open(int cameraId) {
        return Camera.open(cameraId);
    }

    public Camera openDefault() {
        return Camera.open(0);
    }

    public Camera openFrontFacing() {
        return Camera.open(findCameraId(Camera.CameraInfo.CAMERA_FACING_FRONT));
    }

    public Camera openBackFacing() {
        return Camera.open(findCameraId(Camera.CameraInfo.CAMERA_FACING_BACK));
    }

    public boolean hasFrontFacingCamera() {
        return findCameraId(Camera.CameraInfo.CAMERA_FACING_FRONT) != -1;
    }

    public boolean hasBackFacingCamera() {
        return findCameraId(Camera.CameraInfo.CAMERA_FACING_BACK) != -1;
    }

    public int getCameraCount() {
        return Camera.getNumberOfCameras();
    }

    /**
     * Returns the lowest camera id whose facing matches, or -1 when no camera matches or reading
     * any camera's info throws; the exception is only logged in debug builds.
     */
    public int findCameraId(int cameraFacing) {
        int cameraCount = Camera.getNumberOfCameras();
        Camera.CameraInfo camInfo = new Camera.CameraInfo();
        try {
            for (int i = 0; i < cameraCount; i++) {
                Camera.getCameraInfo(i, camInfo);
                if (camInfo.facing == cameraFacing) {
                    return i;
                }
            }
        } catch (Exception e) {
            if (DebugLog.isDebug()) {
                DebugLog.logException(e);
            }
        }
        return -1;
    }

    /**
     * On failure the holder's fields are left untouched, so a fresh holder keeps facing and
     * orientation at 0, which callers treat as not front-facing.
     */
    public void readCameraInfo(int cameraId, CameraInfoHolder info) {
        try {
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, cameraInfo);
            info.facing = cameraInfo.facing;
            info.orientation = cameraInfo.orientation;
        } catch (Exception e) {
            if (DebugLog.isDebug()) {
                DebugLog.logException(e);
            }
        }
    }

    /**
     * Maps a Surface rotation constant to degrees, and any other value counts as 0. Front cameras
     * add the rotation to the sensor angle and others subtract it. For example, a back camera
     * mounted at 90 with ROTATION_90 gives (90 - 90 + 360) % 360 = 0, and a front camera at 270
     * gives (270 + 90) % 360 = 0.
     */
    public int getDisplayOrientation(int cameraId, int displayOrientation) {
        int degrees = 0;
        switch (displayOrientation) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                break;
        }
        CameraInfoHolder info = new CameraInfoHolder();
        readCameraInfo(cameraId, info);
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (info.orientation + degrees) % 360;
        } else {
            return (info.orientation - degrees + 360) % 360;
        }
    }

    /**
     * Takes the rotation in degrees; 90 and 270 are swapped before being applied.
     */
    public int getCaptureOrientation(int cameraId, int rotationDegrees) {
        // Values other than 90, 180 and 270 count as 0. With the swap, a back camera mounted at 90
        // and rotationDegrees 90 gives (90 - 270 + 360) % 360 = 180.
        int degrees = 0;
        switch (rotationDegrees) {
            case 90:
                degrees = 270;
                break;
            case 180:
                degrees = 180;
                break;
            case 270:
                degrees = 90;
                break;
            default:
                break;
        }
        CameraInfoHolder info = new CameraInfoHolder();
        readCameraInfo(cameraId, info);
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (info.orientation + degrees) % 360;
        } else {
            return (info.orientation - degrees + 360) % 360;
        }
    }

    /**
     * Lets readCameraInfo hand back facing and orientation together through one argument.
     */
    public static class CameraInfoHolder {
        public int facing;
        public int orientation;
    }
}

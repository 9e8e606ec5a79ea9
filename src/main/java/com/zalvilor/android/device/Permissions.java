/*
 * Holds the camera and external-storage write permission names in one shared static array.
 */
package com.zalvilor.android.device;

import android.Manifest;

public class Permissions {
    public static final String[] requiredPermissions = {
        Manifest.permission.CAMERA,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
}

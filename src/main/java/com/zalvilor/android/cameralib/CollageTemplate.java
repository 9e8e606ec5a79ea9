package com.zalvilor.android.cameralib;

/**
 * A collage grid template: its frame ratio, rows and columns of shots, and its icons in the
 * template picker (GridTypeAdapter).
 */
public class CollageTemplate {
    public int ratioWidth;
    public int ratioHeight;
    public int row;
    public int col;
    public int iconRes;
    public int selectedIconRes;
}

package com.zalvilor.android.cameralib.utils;

/**
 * A share target: its package name, label, icon resource and sort priority.
 */
public class PackeInfoBean {
    public String packageName;
    public String label;
    public int iconRes;
    public int priority;
}

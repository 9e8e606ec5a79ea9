package com.zalvilor.android.cameralib.utils;

/**
 * A share target: package name a, label b, icon resource c, and its sort priority.
 */
public class PackeInfoBean {
    public String a;
    public String b;
    public int c;
    public int priority;
}

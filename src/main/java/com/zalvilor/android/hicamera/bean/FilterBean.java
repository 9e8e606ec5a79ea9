package com.zalvilor.android.hicamera.bean;

/**
 * The intensity (progress) the user last set for a filter type.
 */
public class FilterBean {
    public int id;
    public String type;
    public int progress;
}

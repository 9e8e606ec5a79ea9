/*
 * Holds the row reached by moving the filter selection, together with its filter type.
 */
package com.zalvilor.android.cameralib;

/**
 * 用于记录当前选择的滤镜和滤镜位置
 *
 */

public class FilterSelection {

    public int position;
    public FilterType type;
}

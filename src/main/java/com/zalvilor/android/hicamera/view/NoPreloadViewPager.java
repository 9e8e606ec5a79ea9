package com.zalvilor.android.hicamera.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The swap-face screen's pager of material pages; it keeps as few pages beside the shown one as the
 * support ViewPager allows (one each side).
 */
public class NoPreloadViewPager extends ViewPager {

    public NoPreloadViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOffscreenPageLimit(1);
    }
}

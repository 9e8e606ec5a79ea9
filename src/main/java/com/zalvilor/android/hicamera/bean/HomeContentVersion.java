package com.zalvilor.android.hicamera.bean;

import com.zalvilor.android.base.bean.BaseBean;

/**
 * The version of the home content; it changes whenever the content does.
 */
public class HomeContentVersion extends BaseBean {

    public String version;
}

/*
 * The home content response: BaseBean envelope plus its data payload.
 */
package com.zalvilor.android.hicamera.bean;

import com.zalvilor.android.base.bean.BaseBean;

public class HomeContentResponseBean extends BaseBean {

    public HomeContentData data;
}

/*
 * A splash response: BaseBean envelope plus data, whose url and updateTime are private strings
 * readable only through getters.
 */
package com.zalvilor.android.hicamera.bean;

import com.zalvilor.android.base.bean.BaseBean;

public class SplashContentResponseBean extends BaseBean {

    public SplashData data;

    public static class SplashData {
        private String url;
        private String updateTime;

        public String getUrl() {
            return url;
        }

        public String getUpdateTime() {
            return updateTime;
        }
    }
}

package com.zalvilor.android.hicamera.setting.update;

import com.zalvilor.android.base.bean.BaseBean;

public class UpdateResponseBean extends BaseBean {

    public UpdateData data;

    public static class UpdateData {
        /** May hold a literal backslash-n for each line break. */
        public String description;
        public String downloadUrl;
        public String version;
    }
}

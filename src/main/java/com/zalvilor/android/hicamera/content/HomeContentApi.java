package com.zalvilor.android.hicamera.content;

import com.zalvilor.android.hicamera.bean.HomeContentResponseBean;
import com.zalvilor.android.hicamera.bean.HomeContentVersion;

/**
 * Relative paths. Both calls take no arguments and differ only in path and response type.
 */
public interface HomeContentApi {

    @a.a.f(a = "/api/v1/recommendPlay")
    a.b<HomeContentResponseBean> fetchRecommendPlay();

    @a.a.f(a = "/api/v1/recommendPlay/version")
    a.b<HomeContentVersion> fetchRecommendVersion();

}

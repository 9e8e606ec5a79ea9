/*
 * Response body of the game banner request: BaseBean's fields plus the banner data.
 */
package com.zalvilor.android.hicamera.game.bean;

import com.zalvilor.android.base.bean.BaseBean;

public class GameBannerResponseBean extends BaseBean {

    public GameBannerData data;
}

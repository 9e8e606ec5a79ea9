package com.zalvilor.android.hicamera.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * The home items; img and material urls are relative to preUrl.
 */
public class HomeContentData {

    public String preUrl;

    public List<HomeContent> plays = new ArrayList<HomeContent>();
}

package com.zalvilor.android.hicamera.bean;

import java.io.Serializable;

/**
 * The material package of a home item: the zip at url and its icon.
 */
public class HomeMaterial implements Serializable {

    public int id;
    public String url;
    public String name;
    public String iconUrl;
    public int typeId;

    public void setPreUrl(String preUrl) {
        this.url = preUrl + this.url;
    }

    public void setIconUrl(String preUrl) {
        this.iconUrl = preUrl + this.iconUrl;
    }
}

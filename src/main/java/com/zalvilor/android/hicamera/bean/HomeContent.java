/*
 * Holds one home-screen content item, filled by deserialization or built in code, with public
 * fields and setters that turn relative image and material paths into full ones by adding a base
 * in front. It also derives a local cache path from the image name once, unless the item is backed
 * by a bundled resource.
 */
package com.zalvilor.android.hicamera.bean;

import android.text.TextUtils;

import com.zalvilor.android.hicamera.util.FileNameUtil;
import com.zalvilor.android.hicamera.util.FileUtils;

import java.io.Serializable;

public class HomeContent implements Serializable {

    public int id;
    public String playId;

    public String img;
    public HomeMaterial material;
    public HomeContentBtn button;
    public int sort;
    public long updateTime;
    public String language;
    public String typeId;
    public String filePath;

    public int localResId;

    public String getPlayId() {
        return playId;
    }

    public void setPlayId(String playId) {
        this.playId = playId;
    }

    public String getImg() {
        return img;
    }

    /**
     * Prepends rather than replaces, so calling it twice stacks the base: img "a.png" with preUrl
     * "base/" gives "base/a.png", then "base/base/a.png".
     */
    public void setImgUrl(String preUrl) {
        this.img = preUrl + this.img;
    }

    public HomeContent() {
    }

    public HomeContent(String playId) {
        this.playId = playId;
        this.img = "";
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFilePath() {
        return this.filePath;
    }

    public void setMaterialUrl(String preUrl) {
        if (this.material != null) {
            this.material.setPreUrl(preUrl);
        }
    }

    public void setMaterialIconUrl(String preUrl) {
        if (this.material != null) {
            this.material.setIconUrl(preUrl);
        }
    }

    private String fileNoExtPath;
    public String getFileNoExtPath() {
        // An item with a positive local resource id has no cache file, so "" is returned and
        // nothing is stored.
        if (localResId > 0) return "";
        // Once a non-empty path is stored it is reused, so a later setImgUrl does not change it.
        if (TextUtils.isEmpty(fileNoExtPath)) {
            fileNoExtPath = FileUtils.getRawFilePath(FileNameUtil.getFileNameWithoutExtension(this.img), "home_cache");
        }
        return fileNoExtPath;
    }

}

package com.zalvilor.android.hicamera.bean;

/**
 * A sticker unlocked by watching a rewarded video.
 */
public class StickerVideoBean {
    public String type;
    public String stickerId;
    public long time;

    public StickerVideoBean() {
    }

    public StickerVideoBean(String type, String stickerId) {
        this.type = type;
        this.stickerId = stickerId;
        this.time = System.currentTimeMillis();
    }
}

package com.zalvilor.android.hicamera.bean;

/**
 * A group of built-in stickers: its type, the asset folder holding its images, and its tab icons
 * (selected and unselected).
 */
public class StickerGroup {
    public String type;
    public String fileName;
    public int drawableId;
    public int unDrawableId;

    public StickerGroup(String type, String fileName, int drawableId, int unDrawableId) {
        this.type = type;
        this.fileName = fileName;
        this.drawableId = drawableId;
        this.unDrawableId = unDrawableId;
    }
}

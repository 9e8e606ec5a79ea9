package com.zalvilor.android.hicamera.camera.mask.data.model;

/**
 * A tab of materials in a category (0 masks, 1 frames, 2 store stickers): a row of the
 * material_type table or an entry of the material server's type list.
 */
public class Type {
    public int category;
    public int id;
    public String name;
    public String clickIcon;
    public String unClickIcon;
    public long updateTime;
}

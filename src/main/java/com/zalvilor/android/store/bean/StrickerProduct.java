package com.zalvilor.android.store.bean;

import com.zalvilor.android.hicamera.camera.mask.data.model.Material;

import java.util.List;

/**
 * A sticker pack of the store: the content server's product (with its stickers), and the user's
 * record of it (bought or unlocked: status, account and order; downloadStatus 1 once installed).
 */
public class StrickerProduct {
    public int id;
    public String name;
    public String description;
    public String banner;
    public String clickIcon;
    public String unClickIcon;
    public String useName;
    /** 2: unlocked by a rewarded video; otherwise bought on Google Play as gpProductId. */
    public int payType;
    public String gpProductId;
    public String zipUrl;
    public long zipSize;
    public List<Material> materials;
    /** 1 bought, 2 unlocked by a video. */
    public int status;
    public int downloadStatus;
    public String accountId;
    public String orderId;
    /** Set instead of the rest when the server couldn't be reached. */
    public boolean networkError;

    /** The first sticker's id, 0 without stickers. */
    public int getDefaultMaterialId() {
        return materials != null && !materials.isEmpty() ? materials.get(0).id : 0;
    }
}

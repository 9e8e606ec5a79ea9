package com.zalvilor.android.store.sticker;

import android.content.Context;

import com.zalvilor.android.cameralib.utils.PrefsUtils;

/** Whether the user's store packs changed (bought, unlocked) since the store's lists were last shown. */
public class StickerStoreState {
    public static final String KEY_CHANGED = "sticker_store_changed";

    public static void setChanged(Context context, boolean changed) {
        PrefsUtils.putBoolean(context, KEY_CHANGED, changed);
    }
}

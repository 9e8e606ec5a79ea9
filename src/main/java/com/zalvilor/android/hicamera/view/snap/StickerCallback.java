package com.zalvilor.android.hicamera.view.snap;

/**
 * What SnapBitmapView tells its host. The camera and the sticker editor name the same events
 * differently; each name the view calls hands on by default to the other one.
 */
public interface StickerCallback {
    default void onStickerAdded(StickerItem sticker) {
    }

    void onStickerSelected(StickerItem sticker);

    /** A sticker moved, scaled or turned. */
    default void onStickerChanged() {
    }

    /** The selected sticker's delete handle was tapped: getCurRemoveSticker() names it. */
    default void onRemoveSticker() {
        onStickerRemoveRequested();
    }

    default void onStickerRemoveRequested() {
    }

    /** The touch on a sticker ended. */
    default void onTouchFinished() {
        onStickerTouchEnd();
    }

    default void onStickerTouchEnd() {
    }

    /** A touch hit no sticker: the selection, if any, is dropped. */
    default void onStickerDeselected(StickerItem sticker) {
        onNoEvent();
    }

    default void onNoEvent() {
    }
}

package com.zalvilor.android.swapface.component;

/** Hears which of the photo's faces the user chose (its index among the detected faces). */
public interface FaceChoosedListener {
    void onFaceChoosed(int position);
}

package com.zalvilor.android.swapface;

import com.zalvilor.android.swapface.material.FaceMaterial;

/** Hears the face material the user chose to put on the photo's face. */
public interface SwapFaceListener {
    void onSwapFace(FaceMaterial material);
}

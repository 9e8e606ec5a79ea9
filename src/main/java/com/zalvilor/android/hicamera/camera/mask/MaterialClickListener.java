/*
 * Callback that receives the Material the user tapped.
 */
package com.zalvilor.android.hicamera.camera.mask;

import com.zalvilor.android.hicamera.camera.mask.data.model.Material;

public interface MaterialClickListener {
    void onMaterialClick(Material material);
}

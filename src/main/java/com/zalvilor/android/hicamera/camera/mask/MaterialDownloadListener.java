/*
 * Callback told, with the Material concerned, whether its download finished or failed.
 */
package com.zalvilor.android.hicamera.camera.mask;

import com.zalvilor.android.hicamera.camera.mask.data.model.Material;

public interface MaterialDownloadListener {
    void onMaterialDownloaded(Material material);

    void onMaterialFailed(Material material);
}

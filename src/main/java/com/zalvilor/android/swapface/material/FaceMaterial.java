package com.zalvilor.android.swapface.material;

import com.zalvilor.android.hicamera.camera.mask.DownloadStatus;

/** A face to put on the photo: its icon and its pack (a zip with face.png) on the material server. */
public class FaceMaterial {
    public int id;
    public int typeId;
    public String iconUrl;
    public String url;
    public DownloadStatus status = DownloadStatus.INIT;
}

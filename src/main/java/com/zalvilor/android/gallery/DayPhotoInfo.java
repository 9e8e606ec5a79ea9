package com.zalvilor.android.gallery;

/**
 * A date header in a folder's photo list (FolderInfo.addPhoto): it carries the day of the photos
 * that follow it and no path.
 */
public class DayPhotoInfo extends PhotoInfo {
    public DayPhotoInfo() {
        super(null);
    }
}

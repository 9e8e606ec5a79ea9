/*
 * Holds one folder's path, name, cover and photo count, plus a flat photos list in which a
 * DayPhotoInfo header is inserted before each run of photos sharing a date. addPhoto appends in
 * call order and compares only with the last entry, so photos fall into one group per date only if
 * they are added sorted by date.
 */
package com.zalvilor.android.gallery;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FolderInfo implements Serializable {
    private static final long serialVersionUID = 2L;

    /** 路径 */
    public String path;

    /** 名称 */
    public String name;

    /** 封面照片 */
    public PhotoInfo cover;

    /** 照片数量 */
    public int photoCount = 0;

    /** 照片列表 */
    public List<PhotoInfo> photos = new ArrayList<>();

    public void addPhoto(PhotoInfo photo) {
        // photoCount counts real photos only, not headers, so it is smaller than photos.size()
        // once any header exists.
        photoCount++;
        int year = photo.year;
        int month = photo.month;
        int day = photo.day;
        if (photos.size() == 0) {
            DayPhotoInfo dayInfo = new DayPhotoInfo();
            dayInfo.year = year;
            dayInfo.month = month;
            dayInfo.day = day;
            photos.add(dayInfo);
            photos.add(photo);
        } else {
            PhotoInfo last = photos.get(photos.size() - 1);
            // After any add the last entry is a photo, so this checks against the previous photo's
            // date: adding 3 May, 3 May, 4 May gives [header 3 May, p1, p2, header 4 May, p3].
            if (year != last.year || month != last.month || day != last.day){
                DayPhotoInfo dayInfo = new DayPhotoInfo();
                dayInfo.year = year;
                dayInfo.month = month;
                dayInfo.day = day;
                photos.add(dayInfo);
                photos.add(photo);
            } else {
                photos.add(photo);
            }

        }
    }

    @Override
    public boolean equals(Object o) {
        if(o instanceof FolderInfo) {
            FolderInfo info = (FolderInfo) o;
            // Two folders are equal when their paths match ignoring case; List.contains, indexOf
            // and remove use this.
            return path.equalsIgnoreCase(info.path);
        }
        return false;
    }
}

/*
 * Describes one photo by path, name and capture time, turning the time into calendar year, month
 * and day for grouping by date.
 */
package com.zalvilor.android.gallery;

import java.io.Serializable;
import java.util.Calendar;

/**
 * @description Photo info
 */

public class PhotoInfo implements Serializable{
    private static final long serialVersionUID = 1L;

    /** 路径 */
    public String path;

    /** 名字 */
    public String name;

    /** 拍摄时间 */
    public long dateTaken;

    public int year;
    public int month;
    public int day;

    public PhotoInfo(String path, String name, long dateTaken){
        this.path = path;
        this.name = name;
        this.dateTaken = dateTaken;
        Calendar calendar = Calendar.getInstance();
        // dateTaken is in seconds and is multiplied by 1000 to get milliseconds; the date fields
        // use the device's default time zone.
        calendar.setTimeInMillis(dateTaken * 1000);
        this.year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so January is stored as 1 and December as 12.
        this.month = calendar.get(Calendar.MONTH) + 1;
        this.day = calendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * This constructor leaves name null and dateTaken, year, month and day at 0.
     */
    public PhotoInfo(String path) {
        this.path = path;
    }

    @Override
    public boolean equals(Object o) {
        if(o instanceof PhotoInfo) {
            PhotoInfo info = (PhotoInfo) o;
            return path.equalsIgnoreCase(info.path);
        }
        return false;
    }
}

/*
 * Plain data holder for the home page, holding an icon, an upper-right activity icon and a GIF
 * activity with a string switch.
 */
package com.zalvilor.android.hicamera.bean;

import android.text.TextUtils;

public class HomePage {
    public Icon icon;
    public ActivityIcon upperRightIcon;
    public GifActivityBean gifActivity;

    public static class GifActivityBean {
        public String isOpen = null;

        /**
         * True only when isOpen is exactly "1"; null, empty or any other text counts as off.
         */
        public boolean isOpen() {
            return !TextUtils.isEmpty(isOpen) && TextUtils.equals("1", isOpen);
        }
    }
}

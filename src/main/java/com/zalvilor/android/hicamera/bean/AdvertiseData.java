/*
 * Serializable holder for the ad settings of six screens, each an AdPageData; only the
 * splash-screen slot has a getter and a setter.
 */
package com.zalvilor.android.hicamera.bean;

import java.io.Serializable;

public class AdvertiseData implements Serializable {

    public AdPageData splashScreen;

    public AdPageData homeBanner;

    public AdPageData maskPicView;

    public AdPageData homeAppWall;

    public AdPageData homeAD;

    public AdPageData cameraFilter;

    public AdPageData getSplashScreen() {
        return splashScreen;
    }

    public void setSplashScreen(AdPageData splashScreen) {
        this.splashScreen = splashScreen;
    }
}

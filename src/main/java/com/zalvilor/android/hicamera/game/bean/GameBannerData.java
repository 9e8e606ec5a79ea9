package com.zalvilor.android.hicamera.game.bean;

/**
 * The game banners' data; the app reads none of its fields yet.
 */
public class GameBannerData {
}

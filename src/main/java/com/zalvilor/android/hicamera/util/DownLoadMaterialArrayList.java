package com.zalvilor.android.hicamera.util;

import java.util.ArrayList;

/**
 * The downloaded sticker materials the sticker editor lists as its first tabs.
 */
public class DownLoadMaterialArrayList<E> extends ArrayList<E> {
}

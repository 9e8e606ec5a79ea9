package com.zalvilor.android.hicamera.bean;

import java.io.Serializable;

/**
 * The button of a home item; the app reads none of its fields yet.
 */
public class HomeContentBtn implements Serializable {
}

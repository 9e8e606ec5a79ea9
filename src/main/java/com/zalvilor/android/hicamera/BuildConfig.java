package com.zalvilor.android.hicamera;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.selfiecamera.sweet.selfie.camera";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "selfieGP";
  public static final int VERSION_CODE = 706;
  public static final String VERSION_NAME = "3.3.6";
  public static final boolean ENABLE_LOG = false;
  public static final boolean ENABLE_DEBUG_TOOLS = false;
  public static final boolean ENABLE_STRICT_MODE = false;
}

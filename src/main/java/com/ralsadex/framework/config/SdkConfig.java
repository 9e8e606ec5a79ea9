package com.ralsadex.framework.config;

/**
 * Configuration a manager of the framework may hold.
 */
public class SdkConfig {
}

package com.briteria.wink.adapter;

/**
 * What Wink hands a ResourceAdapterFactory; it carries nothing yet.
 */
public class AdapterConfig {
}

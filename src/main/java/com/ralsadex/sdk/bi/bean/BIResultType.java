package com.ralsadex.sdk.bi.bean;

/** The type of a BI result's value (deprecated with the BI_rlt constructor that takes it). */
public enum BIResultType {
}

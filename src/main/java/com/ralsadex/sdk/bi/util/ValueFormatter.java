package com.ralsadex.sdk.bi.util;

/** Formats a BI field for the report: a missing value is sent as an empty string. */
public class ValueFormatter {

    public static String format(String value) {
        return value == null ? "" : value;
    }
}

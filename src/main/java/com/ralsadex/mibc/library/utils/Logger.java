package com.ralsadex.mibc.library.utils;

/**
 * The push SDK's log under the names its entry classes use; it writes through PLog.
 */
public class Logger {

    public static void debug(String tag, String fmt, Object... args) {
        PLog.i(tag, fmt, args);
    }

    public static void info(String tag, String fmt, Object... args) {
        PLog.i(tag, fmt, args);
    }

    public static void error(String tag, String fmt, Object... args) {
        PLog.e(tag, fmt, args);
    }

    public static void logException(Throwable e) {
        PLog.printStackTrace(e);
    }
}

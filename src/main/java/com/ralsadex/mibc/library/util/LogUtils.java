package com.ralsadex.mibc.library.util;

import com.ralsadex.mibc.library.utils.PLog;

/**
 * The push SDK's log under the names its receivers use; it writes through PLog.
 */
public class LogUtils {

    public static void debug(String tag, String fmt, Object... args) {
        PLog.i(tag, fmt, args);
    }

    public static void error(Throwable e) {
        PLog.printStackTrace(e);
    }
}

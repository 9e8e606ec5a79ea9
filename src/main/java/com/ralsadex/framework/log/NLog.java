package com.ralsadex.framework.log;

import android.util.Log;

/**
 * Verbose log of the framework's callers; on when DebugLog is.
 */
public class NLog {

    public static boolean isDebug() {
        return DebugLog.isDebug();
    }

    public static void v(String tag, String msg) {
        if (isDebug()) {
            Log.v(tag, msg);
        }
    }

    public static void printStackTrace(Throwable e) {
        DebugLog.logException(e);
    }
}

/*
 * Forwards the debug check and exception logging to DebugLog, so both follow its DEBUG log-tag
 * switch.
 */
package com.ralsadex.framework.c;

import com.ralsadex.framework.log.DebugLog;

/**
 * Short-named form of DebugLog.
 */
public class b {

    public static boolean isDebug() {
        return DebugLog.isDebug();
    }

    public static void logException(Throwable e) {
        DebugLog.logException(e);
    }
}

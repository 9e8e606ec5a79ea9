package com.ralsadex.framework.c;

import com.ralsadex.framework.log.DebugLog;

/**
 * Short-named form of DebugLog: b() is isDebug, a(e) logs an exception.
 */
public class b {

    public static boolean b() {
        return DebugLog.isDebug();
    }

    public static void a(Throwable e) {
        DebugLog.logException(e);
    }
}

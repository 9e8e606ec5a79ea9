package com.ralsadex.framework.log;

import android.util.Log;

/**
 * The framework's debug log. Debug output is on when the tag "DebugLog" is loggable at DEBUG
 * (adb shell setprop log.tag.DebugLog DEBUG).
 */
public class DebugLog {

    private static final String TAG = "DebugLog";

    public static boolean isDebug() {
        return Log.isLoggable(TAG, Log.DEBUG);
    }

    public static void debug(String tag, String format, Object... args) {
        if (isDebug()) {
            Log.d(tag, format(format, args));
        }
    }

    public static void i(String tag, String msg) {
        if (isDebug()) {
            Log.i(tag, msg);
        }
    }

    public static void e(String tag, String format, Object... args) {
        Log.e(tag, format(format, args));
    }

    public static void logException(Throwable e) {
        Log.e(TAG, String.valueOf(e.getMessage()), e);
    }

    /** Logs where it is called from. */
    public static void log() {
        if (isDebug()) {
            Log.d(TAG, "reached", new Throwable());
        }
    }

    private static String format(String format, Object... args) {
        return args == null || args.length == 0 ? format : String.format(format, args);
    }
}

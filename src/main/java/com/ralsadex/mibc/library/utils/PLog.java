package com.ralsadex.mibc.library.utils;

import android.util.Log;

import com.ralsadex.mibc.library.TclPusher;

import java.util.Locale;

/**
 * The push SDK's log: verbose and info lines only while TclPusher.DEBUG is on, warnings and errors
 * always. Messages are String.format patterns.
 */
public class PLog {

    private static String format(String fmt, Object... args) {
        return args.length == 0 ? fmt : String.format(Locale.US, fmt, args);
    }

    public static void v(String tag, String fmt, Object... args) {
        if (TclPusher.DEBUG) {
            Log.v(tag, format(fmt, args));
        }
    }

    public static void i(String tag, String fmt, Object... args) {
        if (TclPusher.DEBUG) {
            Log.i(tag, format(fmt, args));
        }
    }

    public static void w(String tag, String fmt, Object... args) {
        Log.w(tag, format(fmt, args));
    }

    public static void e(String tag, String fmt, Object... args) {
        Log.e(tag, format(fmt, args));
    }

    public static void printStackTrace(Throwable e) {
        Log.e("PLog", Log.getStackTraceString(e));
    }
}

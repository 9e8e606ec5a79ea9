package com.common.log;

import android.util.Log;

/**
 * The ad SDK's debug log.
 */
public class Logger {

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }
}

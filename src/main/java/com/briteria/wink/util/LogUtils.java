/*
 * Logs a throwable at error level under the tag "Wink", writing "null" when it has no message.
 */
package com.briteria.wink.util;

import android.util.Log;

public class LogUtils {

    public static void e(Throwable t) {
        Log.e("Wink", String.valueOf(t.getMessage()), t);
    }
}

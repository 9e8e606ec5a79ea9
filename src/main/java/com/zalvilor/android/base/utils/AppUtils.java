package com.zalvilor.android.base.utils;

import android.content.Context;
import android.os.Process;

public class AppUtils {

    /**
     * Wink downloads into the app's external files dir, so it is disabled when there is none.
     */
    public static boolean isWinkDisabled(Context context) {
        return context.getExternalFilesDir(null) == null;
    }

    /** Ends the app's process. */
    public static void exit() {
        Process.killProcess(Process.myPid());
    }
}

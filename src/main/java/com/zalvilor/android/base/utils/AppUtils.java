package com.zalvilor.android.base.utils;

import android.content.Context;
import android.os.Process;

import com.zalvilor.android.ui.base.AppLifecycleCallbacks;

public class AppUtils {

    /**
     * Wink downloads into the app's external files dir, so it is disabled when there is none.
     */
    public static boolean isWinkDisabled(Context context) {
        return context.getExternalFilesDir(null) == null;
    }

    /** Finishes the app's activities and ends its process. */
    public static void exit() {
        AppLifecycleCallbacks.finishAll();
        Process.killProcess(Process.myPid());
    }
}

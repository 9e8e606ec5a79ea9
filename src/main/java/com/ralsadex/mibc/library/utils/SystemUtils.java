package com.ralsadex.mibc.library.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import java.util.List;

public class SystemUtils {

    /**
     * True when this process is not the app's main one (its name is not the package name).
     */
    public static boolean isChildProcess(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == Process.myPid()) {
                    return !context.getPackageName().equals(info.processName);
                }
            }
        }
        return false;
    }
}

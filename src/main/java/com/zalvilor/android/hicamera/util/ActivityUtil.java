/*
 * Static helpers that start activities and services, bind services, and add or replace fragments,
 * each turning failure into a quiet result instead of an exception. The launch and bind methods
 * catch any exception and report it as false. The fragment methods do nothing when the manager or
 * fragment is null.
 */
package com.zalvilor.android.hicamera.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.ralsadex.framework.log.DebugLog;

public class ActivityUtil {
    public static boolean startActivity(Context packageContext, Class<?> cls) {
        try {
            Intent intent = new Intent(packageContext, cls);
            packageContext.startActivity(intent);
            return true;
        } catch (Exception ex) {

        }
        return false;
    }

    /**
     * The bundle is optional: when it is null, the intent is started without extras.
     */
    public static boolean startActivityWithBundle(Context packageContext, Class<?> cls, Bundle bundle) {
        try {
            Intent intent = new Intent(packageContext, cls);
            if (null != bundle) {
                intent.putExtras(bundle);
            }
            packageContext.startActivity(intent);
            return true;
        } catch (Exception ex) {

        }
        return false;
    }

    public static boolean startActivityForResult(Activity activity, Intent intent, int requestCode) {
        try {
            activity.startActivityForResult(intent, requestCode);
            return true;
        } catch (Exception ex) {

        }
        return false;
    }

	
	/**
	 * Commits with commit(), which throws if the activity has already saved its state;
	 * replaceFragment uses commitAllowingStateLoss instead.
	 */
	public static void addFragment(FragmentManager fragmentManager, Fragment fragment, int containerId) {
        if (null == fragmentManager || null == fragment) {
            return;
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(containerId, fragment);
        transaction.commit();
    }

    public static void replaceFragment(FragmentManager fragmentManager, Fragment fragment, int containerId) {
        if (null == fragmentManager || null == fragment) {
            return;
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(containerId, fragment);
        // Allows the commit even after the host has saved its state, at the cost that the change
        // may be lost when that state is restored.
        transaction.commitAllowingStateLoss();
    }

    /**
     * 绑定服务
     * @return 绑定失败或异常时返回false
     */
    public static boolean bindService(Context context, Intent serviceIntent, ServiceConnection connection) {
        try {
            // Returns bindService's own result, so false covers both a refused binding and a
            // thrown exception; BIND_AUTO_CREATE creates the service if it is not already running.
            return context.bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE);
        } catch (Exception ex) {

        }
        return false;
    }
    
    /**
	 * 启动服务
	 * @return 启动失败或异常时返回false
	 */
	public static boolean startService(Context context, Intent serviceIntent) {
		try {
			if (DebugLog.isDebug()) DebugLog.debug("ActivityUtil", "scan--start--service");
			// Returns true as soon as the start request is handed to the system; the service's own
			// start-up outcome is not checked.
			context.startService(serviceIntent);
			return true;
		} catch (Exception ex) {
			if (DebugLog.isDebug())DebugLog.debug("ActivityUtil", ex.getMessage());
		}
		return false;
	}
}

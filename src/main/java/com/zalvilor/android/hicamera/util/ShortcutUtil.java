/*
 * Records device CPU ABI analytics once and adds a home-screen launcher shortcut to the splash
 * screen. reportCpuAbi does its work only while a preference flag is unset, and it clears that
 * flag before gathering anything, so a later failure is not retried. A separate preference flag,
 * read and written through isShortcutCreated and setShortcutCreated, records whether the shortcut
 * was made. createShortcut does not consult that flag; it asks LauncherShortcuts whether a
 * matching shortcut already exists.
 */
package com.zalvilor.android.hicamera.util;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.zalvilor.android.app.HiApplication;
import com.zalvilor.android.cameralib.analytics.Analytics;
import com.zalvilor.android.cameralib.utils.LauncherShortcuts;
import com.zalvilor.android.hicamera.R;
import com.zalvilor.android.cameralib.utils.PrefsUtils;
import com.zalvilor.android.hicamera.splash.SplashActivity;
import com.ralsadex.framework.log.DebugLog;

import java.util.HashMap;

/**
 * 往桌面添加快捷方式
 */
public class ShortcutUtil {
    private final static String SHORTCUT_FLAG_KEY = "alice_app_short";

    /**
     * 首次获取机器CPU类型
     */
    public static void reportCpuAbi(Context mContext) {
        boolean isFirst = PrefsUtils.getBoolean(mContext, "is_firstget", true);
        if (isFirst) {
            PrefsUtils.putBoolean(mContext, "is_firstget", false);
            try {
                String[] supportedABIs;
                // SUPPORTED_ABIS exists from API 21. Older devices expose only the primary and
                // secondary ABI, and the secondary may be empty.
                if (Build.VERSION.SDK_INT >= 21) {
                    supportedABIs = Build.SUPPORTED_ABIS;
                } else {
                    supportedABIs = new String[]{Build.CPU_ABI, Build.CPU_ABI2};
                }

                if (supportedABIs != null) {
                    StringBuilder strBulider = new StringBuilder();
                    // Every ABI is followed by a comma, so the stored string ends with one, e.g.
                    // arm64-v8a,armeabi-v7a,.
                    for (int i = 0; i < supportedABIs.length; i++) {
                        strBulider.append(supportedABIs[i]);
                        strBulider.append(",");
                    }
                    String cpuAbis = strBulider.toString();

                    PrefsUtils.putString(mContext, "phone_abis", cpuAbis );

                    // Any element adds at least a comma, so the none branch is reached only when
                    // the ABI array is empty.
                    if (!TextUtils.isEmpty(cpuAbis)) {
                        HashMap<String, String> abiMap = new HashMap<>();
                        abiMap.put("cpu_type", cpuAbis);
                        Analytics.getInstance().onEvent(mContext, "cpu", abiMap);
                    } else {
                        HashMap<String, String> abiMap = new HashMap<>();
                        abiMap.put("cpu_type", "none");
                        Analytics.getInstance().onEvent(mContext, "cpu", abiMap);
                    }
                }
            } catch (Exception e) {
                if (DebugLog.isDebug()) DebugLog.logException(e);
            }
        }
    }

    public static boolean isShortcutCreated() {
        return PrefsUtils.getBoolean(HiApplication.getAppContext(), SHORTCUT_FLAG_KEY, false);
    }

    public static void setShortcutCreated(boolean flag) {
        PrefsUtils.putBoolean(HiApplication.getAppContext(), SHORTCUT_FLAG_KEY, flag);
    }

    /**
     * 创建桌面快捷方式，已存在时不再创建
     */
    public static void createShortcut(Context context) {
        try {
            // The shortcut is requested by broadcasting this action to the launcher; the extras
            // added below carry its label, icon and the intent it opens.
            Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");//安装快捷方式的广播
            String title = context.getResources().getString(R.string.app_name);

            Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(HiApplication.getAppContext(), R.drawable.icon_alice);

            // The shortcut opens SplashActivity as a MAIN/LAUNCHER intent, the same form the
            // app-drawer icon uses.
            Intent myIntent = new Intent(context, SplashActivity.class);
            myIntent.setAction(Intent.ACTION_MAIN);
            myIntent.addCategory(Intent.CATEGORY_LAUNCHER);

            // Asks the launcher not to add a second copy; the hasShortcut check below guards the
            // same case on the app side.
            shortcut.putExtra("duplicate", false); //设置保存的快捷方式不能重复
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, title); //设置名字,此为快捷图标的名称
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, myIntent);
            // The broadcast is sent only when hasShortcut reports no shortcut with this title and
            // intent, so calling this repeatedly is harmless when that lookup succeeds.
            boolean isSame = LauncherShortcuts.hasShortcut(context, title, myIntent);
            if (!isSame) {
                context.sendBroadcast(shortcut);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

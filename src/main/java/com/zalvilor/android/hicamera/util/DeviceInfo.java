/*
 * Static helpers that report facts about the device: model checks, identifiers, CPU names parsed
 * from /proc/cpuinfo, storage sizes from StatFs, removable card mount points from the mount
 * command, and the locale and screen width. The class keeps no mutable state. getCpuName builds on
 * readCpuInfo, and isWideScreen builds on getScreenWidthDp. Several methods get the app Context
 * from HiApplication.getAppContext() instead of taking it as a parameter. Many of them catch
 * failures and return a fallback such as "", 0, false or an empty list.
 */
package com.zalvilor.android.hicamera.util;

import android.content.Context;
import android.content.res.Resources;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.zalvilor.android.app.HiApplication;
import com.ralsadex.framework.log.DebugLog;
import com.ralsadex.framework.util.IoUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class DeviceInfo {
    private final static String TAG = "com.zalvilor.android.hicamera.util.i";

    public final static String PREF_NAME      = "phone_util";
    public final static String IMEI_KEY       = "imei";
    public final static String USER_ID_KEY    = "userId";

    public static String   getModel()    { return Build.MODEL;         }
    public static boolean isTclS720T()
    {
        // MODEL_TCL_S720T is declared further down, but it is a compile-time string constant, so
        // it is already set when this runs.
        return MODEL_TCL_S720T.equals(Build.MODEL);
    }

    private final static String MODEL_SM_N9006 = "SM-N9006";

    public static boolean isSamsungN9006() {
        boolean result=false;
        // This is an exact, case-sensitive match against Build.MODEL.
        if(MODEL_SM_N9006.equals(getModel())){
            result=true;
        }
        return result;
    }

    private final static String MODEL_LE_X820 = "Le X820";
    private final static String MODEL_TCL_S720T = "TCL S720T";


    public static String getAndroidId(Context context) {
        String androidId = "";
        try {
            // If the lookup throws, the method returns the empty string set above.
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
        }
        return androidId;
    }


    public static String getMacAddress(){
        //获取wifi服务
        WifiManager wifiManager = null;
        wifiManager = (WifiManager) HiApplication.getAppContext().getSystemService(Context.WIFI_SERVICE);
        //判断wifi是否开启

        WifiInfo wifiInfo =wifiManager==null?null: wifiManager.getConnectionInfo();

        if (wifiManager != null && !wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);

            wifiManager.setWifiEnabled(false);

        }
        // Returns the literal "spacs" when there is no WifiManager, no connection info, or no MAC
        // address.
        return wifiInfo==null?"spacs":wifiInfo.getMacAddress() == null?"spacs":wifiInfo.getMacAddress();
    }

    public static String generateUuid() {
        // Gives the 32 hex characters of a random UUID with its four hyphens removed.
        return UUID.randomUUID().toString().replace("-", "");
    }


    public static String getCpuName() {
        String[] cpu = readCpuInfo();
        String cpuName = null;

        // readCpuInfo never returns null, so this guard always passes. The Processor words win
        // unless they are blank after trimming; in that case the Hardware words are returned, and
        // they may also be "". Either result keeps its trailing space, e.g. "ABC 123 ".
        if (cpu != null) {
            if (!cpu[0].trim().isEmpty())
                cpuName = cpu[0];
            else
                cpuName = cpu[1];
        }

        return cpuName;
    }

    /**
     * Returns information about CPU read from /proc/cpuinfo <br>
     *  - first element (index 0) holds the words of field <Processor>, each followed by a space, or empty string ("") <br>
     *  - second element (index 1) holds the words of field <Hardware>, each followed by a space, or empty string ("") <br>
     *  - if nothing can be read from cpuinfo, an array with 2 empty strings ("") is returned<br>
     */
    public static String[] readCpuInfo () {
        String[] cpuInfo = {"", ""};  //--- may not be null
        String   arg;
        BufferedReader br = null;

        Exception ex = null;

        try {
            br = new BufferedReader(new FileReader("/proc/cpuinfo"), 8192);
            String[] data;

            while ((arg = br.readLine()) != null) {
                // Splitting on runs of whitespace turns "Hardware\t: ABC 123" into ["Hardware",
                // ":", "ABC", "123"]. Index 0 is the key and index 1 is the colon, so the words
                // start at index 2. Each word is appended with a trailing space. If a key appears
                // on more than one line, its words keep being added to the same element.
                data = arg.split("\\s+");
                if ("Processor".equals(data[0])) {
                    for (int i = 2; i < data.length; i++)
                        cpuInfo[0] += data[i] + " ";
                }

                if ("Hardware".equals(data[0])) {
                    for (int i = 2; i < data.length; i++)
                        cpuInfo[1] += data[i] + " ";
                }
            }

        } catch (Exception e) {
            // A read failure keeps whatever was gathered before it, and the failure is only logged
            // in debug builds.
            ex = e;
            if (DebugLog.isDebug()) {
                DebugLog.logException(ex);
            }
        } finally {
            IoUtils.closeQuietly(br);
        }

        return cpuInfo;
    }

    public static String getBrand () {
        return Build.BRAND;
    }

    /**
     * Get current Android System Version Build.VERSION.RELEASE
     *
     * @return current Android System Version
     */
    public static String getReleaseVersion() {
        return Build.VERSION.RELEASE;
    }

    public static boolean isExternalStorageMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    public static long getDataStorageUsed() {
        StatFs sf = new StatFs(Environment.getDataDirectory().getPath());
        // The int results of the StatFs getters are widened to long before multiplying, so large
        // volumes do not overflow. For example, 2,000,000 blocks with 500,000 available at 4096
        // bytes gives 1,500,000 × 4096 = 6,144,000,000 used bytes.
        long blockSize = sf.getBlockSize();
        long blockCount = sf.getBlockCount();
        long availCount = sf.getAvailableBlocks();
        return (blockCount - availCount) * blockSize;
    }

    public static long getDataStorageTotal() {
        StatFs sf = new StatFs(Environment.getDataDirectory().getPath());
        long blockSize = sf.getBlockSize();
        long blockCount = sf.getBlockCount();
        return blockCount * blockSize;
    }

    public static List<String> getExternalSdCardPaths() {
        List<String> paths = new ArrayList<String>();
        Process process = null;
        BufferedReader bufferedReader = null;
        try {
            // Keeps the second space-separated field of each mount line that contains "extSdCard",
            // but only if that field is an existing directory. For example, "dev /mnt/extSdCard
            // vfat rw" gives "/mnt/extSdCard". If anything fails, the method returns whatever
            // paths it collected before that, which may be none.
            process = Runtime.getRuntime().exec("mount");
            InputStream is = process.getInputStream();
            InputStreamReader isr = new InputStreamReader(is);
            bufferedReader = new BufferedReader(isr);
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                if (line.contains("extSdCard")) {
                    String[] array = line.split(" ");
                    String temp = array[1];
                    File file = new File(temp);
                    if (file.isDirectory()) {
                        paths.add(temp);
                    }
                }
            }
            isr.close();
        } catch (Exception e) {
        } finally {
            // The reader is closed and the process destroyed on both the normal and the failure
            // path.
            IoUtils.closeQuietly(bufferedReader);
            if (process != null) {
                process.destroy();
            }
        }

        return paths;
    }


    public static long getPathTotalSize(String pathName) {
        try {
            // A null or empty name gives 0, and so does any StatFs failure such as a missing path.
            if (TextUtils.isEmpty(pathName))
                return 0;
            File pathFile = new File(pathName);
            StatFs sf = new StatFs(pathFile.getPath());
            long blockSize = sf.getBlockSize();
            long blockCount = sf.getBlockCount();
            return blockCount * blockSize;
        } catch (Exception e) {
            return 0;
        }
    }

    public static long getPathUsedSize(String pathName) {
        try {
            if (TextUtils.isEmpty(pathName))
                return 0;
            File pathFile = new File(pathName);
            StatFs sf = new StatFs(pathFile.getPath());
            long blockSize = sf.getBlockSize();
            long blockCount = sf.getBlockCount();
            long availCount = sf.getAvailableBlocks();
            // Used size is total blocks minus available blocks, times the block size, as in
            // getDataStorageUsed but for any path.
            return (blockCount - availCount) * blockSize;
        } catch (Exception e) {
            return 0;
        }
    }

    public static boolean isSimplifiedChineseLocale() {
        try {
            Context context = HiApplication.getAppContext();
            Resources resources = context.getResources();
            Locale locale = resources.getConfiguration().locale;
            // Only the exact zh_CN locale matches; other Chinese locales such as zh_TW or plain zh
            // return false.
            if (Locale.SIMPLIFIED_CHINESE.equals(locale))
                return true;
        } catch (Exception e) {
        }
        return false;
    }

    public static String getLanguage() {
        String language = "";
        try {
            Context context = HiApplication.getAppContext();
            Resources resources = context.getResources();
            Locale locale = resources.getConfiguration().locale;
            // Gives the configured locale's lowercase language code, e.g. "zh" for zh_CN.
            language = locale.getLanguage();
        } catch (Exception e) {
        }
        return language;
    }

    public static float getScreenWidthDp() {
        Context context = HiApplication.getAppContext();
        try {
            final Resources resources = context.getResources();
            final DisplayMetrics metrics = resources.getDisplayMetrics();
            // Width in dp is pixels divided by density; e.g. 1080 px at density 3.0 gives 360 dp.
            return metrics.widthPixels / metrics.density;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static int getScreenWidthPx() {
        Context context = HiApplication.getAppContext();
        try {
            final Resources resources = context.getResources();
            final DisplayMetrics metrics = resources.getDisplayMetrics();
            return metrics.widthPixels;
        } catch (Exception e) {
        }

        return 0;
    }

    public static boolean isWideScreen() {
        //宽屏的标准：宽度不小于360dp
        final int dpFor720P = 360;
        // 720 px at density 2.0 gives exactly 360 dp and counts as wide, while 1080 px at 3.5
        // gives about 308.6 dp and does not. A failed lookup returns 0, so it also counts as not
        // wide.
        return (DeviceInfo.getScreenWidthDp() >= dpFor720P);
    }
}

/*
 * Builds the home content list and stores the version and timestamps that decide when that content
 * is refreshed. loadHomeContents reads saved entries from HomePlayDao and drops any whose file no
 * longer exists, marking it in the database and asking HomeContentManager to retry downloads. It
 * then appends the plays from the response built by emptyResponse and caps the list at 20. The
 * version and times live in preferences, and isContentStale and isDbCheckDue compare the stored
 * times with now against 5-minute and 30-second windows.
 */
package com.zalvilor.android.hicamera.config;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zalvilor.android.app.HiApplication;
import com.zalvilor.android.cameralib.utils.LanguageUtil;
import com.zalvilor.android.hicamera.bean.HomeContent;
import com.zalvilor.android.hicamera.bean.HomeContentData;
import com.zalvilor.android.hicamera.bean.HomeContentResponseBean;
import com.zalvilor.android.hicamera.content.HomeContentManager;
import com.zalvilor.android.hicamera.db.camera.HomePlayDao;
import com.zalvilor.android.cameralib.utils.PrefsUtils;

import java.io.File;
import java.util.Iterator;
import java.util.List;

/**
 * Configuration for home content caching and update intervals.
 */
public class ContentConfig {
    // Cache keys
    public static final String HOME_CACHE_KEY = "home_cache";
    public static final String ZIP_CACHE_KEY = "zip_cache";
    public static final String IMAGE_CACHE_KEY = "image_cache";

    public static final String HOME_SLOT_P001 = "P001";
    public static final String HOME_SLOT_P002 = "P002";
    public static final String HOME_SLOT_P003 = "P003";
    public static final String HOME_SLOT_P004 = "P004";
    public static final String HOME_SLOT_P005 = "P005";

    private static final String LOG_TAG = "=== ContentConfig ===";

    // Cache duration: 5 minutes
    private static final long CACHE_TTL_MS = 5 * 60 * 1000L;
    private static final long ONE_MINUTE_MS = 60 * 1000L;
    private static final long DB_CHECK_INTERVAL_MS = 30 * 1000L;
    private static final long RETRY_INTERVAL_MS = 20 * 1000L;

    /**
     * Created on the first getGson call and reused after that.
     */
    private static Gson gson;

    public static List<HomeContent> loadHomeContents(Context context) {
        // Entries with an empty file path are kept without a file check.
        List<HomeContent> homeContents = HomePlayDao.queryAllExists(context);

        // Removing through the iterator lets entries be dropped inside the loop without a
        // ConcurrentModificationException.
        Iterator<HomeContent> it = homeContents.iterator();
        boolean hasMissing = false;
        while (it.hasNext()) {
            HomeContent item = it.next();
            String filePath = item.getFileNoExtPath();
            if (!TextUtils.isEmpty(filePath)) {
                File file = new File(filePath);
                if (!file.exists()) {
                    // The database record is marked before the entry is removed from the list.
                    HomePlayDao.updateImgNoExist(context, item);
                    it.remove();
                    hasMissing = true;
                }
            }
        }

        // Only one retry is triggered, however many files are missing.
        if (hasMissing) {
            HomeContentManager.retryUnfinishedDownloads();
        }

        HomeContentResponseBean response = emptyResponse();
        homeContents.addAll(response.data.plays);

        // Limit to 20 items
        if (homeContents.size() > 20) {
            // Removes from the end down to index 20 and keeps the first 20 in order; e.g. with 23
            // items, indices 22, 21 and 20 are removed.
            for (int i = homeContents.size() - 1; i >= 20; --i) {
                homeContents.remove(i);
            }
        }
        return homeContents;
    }

    public static long getUpdateTime() {
        // Reads a static field on HomePlayDao, unlike the preference-backed times below.
        return HomePlayDao.updateTime;
    }

    public static void saveHomeVersion(String version) {
        // The key is prefixed with the current language, so each language keeps its own version.
        String key = LanguageUtil.getLanguage() + "homecontent_version";
        PrefsUtils.putString(HiApplication.getAppContext(), key, version);
    }

    public static String getHomeVersion() {
        String key = LanguageUtil.getLanguage() + "homecontent_version";
        return PrefsUtils.getString(HiApplication.getAppContext(), key, "");
    }

    public static long getLastUpdateTime() {
        // Returns 0 until a time is saved, so isContentStale is true on first use.
        return PrefsUtils.getLong(HiApplication.getAppContext(), "camera_homecontent_update", 0L);
    }

    public static void saveLastUpdateTime(long timestamp) {
        PrefsUtils.putLong(HiApplication.getAppContext(), "camera_homecontent_update", timestamp);
    }

    public static long getLastDbCheckTime() {
        // Returns 0 until a time is saved, so isDbCheckDue is true until the first check is
        // recorded.
        return PrefsUtils.getLong(HiApplication.getAppContext(), "camera_homecontent_checkdb", 0L);
    }

    public static void saveLastDbCheckTime(long timestamp) {
        PrefsUtils.putLong(HiApplication.getAppContext(), "camera_homecontent_checkdb", timestamp);
    }

    private static HomeContentResponseBean emptyResponse() {
        HomeContentResponseBean response = new HomeContentResponseBean();
        response.data = new HomeContentData();
        return response;
    }

    public static boolean isContentStale() {
        long now = System.currentTimeMillis();
        long lastUpdate = getLastUpdateTime();
        // Example: an update 4 minutes ago gives 240000 ms, which is not above 300000, so the
        // content is fresh; at 6 minutes it is stale. A stored time in the future gives a negative
        // gap and reads as fresh.
        return now - lastUpdate > CACHE_TTL_MS;
    }

    public static boolean isDbCheckDue() {
        long now = System.currentTimeMillis();
        long lastCheck = getLastDbCheckTime();
        // Same test with a 30000 ms window, so a check is due once more than 30 seconds have
        // passed.
        return now - lastCheck > DB_CHECK_INTERVAL_MS;
    }

    private static Gson getGson() {
        // Checks once without the lock and again inside it, so only callers that arrive while gson
        // is still null synchronize.
        if (gson == null) {
            synchronized (ContentConfig.class) {
                if (gson == null) {
                    gson = new GsonBuilder().create();
                }
            }
        }
        return gson;
    }
}

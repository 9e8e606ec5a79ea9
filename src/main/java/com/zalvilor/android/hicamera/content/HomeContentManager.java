/*
 * Mirrors the portal's home "recommend play" list into HomePlayDao, then downloads each item's
 * image and material zip and marks each part present once its download succeeds. Both public entry
 * points are throttled by times stored in ContentConfig and do their work on a background thread.
 * The full list is fetched only when the server's version differs from the stored one, and that
 * version is stored only after every item has been processed.
 */
package com.zalvilor.android.hicamera.content;

import android.content.Context;
import android.text.TextUtils;

import com.zalvilor.android.app.HiApplication;
import com.zalvilor.android.base.ApiConfig;
import com.zalvilor.android.cameralib.net.ApiClient;
import com.zalvilor.android.cameralib.utils.LanguageUtil;
import com.zalvilor.android.cameralib.utils.ThreadUtil;
import com.zalvilor.android.hicamera.bean.HomeContent;
import com.zalvilor.android.hicamera.bean.HomeContentData;
import com.zalvilor.android.hicamera.bean.HomeContentVersion;
import com.zalvilor.android.hicamera.config.ContentConfig;
import com.zalvilor.android.hicamera.db.camera.HomePlayDao;
import com.zalvilor.android.hicamera.util.FileUtils;

import java.io.File;

/**
 * Keeps the home "recommend play" items in the database, with their images and material packages
 * in the cache. The content is fetched again only when the server's version changes.
 */
public class HomeContentManager {

    /**
     * At most once per ContentConfig's cache time, in the background.
     */
    public static void syncHomeContent() {
        if (!ContentConfig.isContentStale()) {
            return;
        }
        // Saved first, so a second call while this one runs does not store the items twice.
        ContentConfig.saveLastUpdateTime(System.currentTimeMillis());
        ThreadUtil.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    // Any failure leaves the stored home version unchanged, so the next allowed
                    // sync fetches and processes the whole list again.
                    sync();
                } catch (Exception e) {
                    // Tried again at the next sync.
                }
            }
        });
    }

    /**
     * Downloads again what a stored item lacks, at most once per ContentConfig's check interval.
     */
    public static void retryUnfinishedDownloads() {
        if (!ContentConfig.isDbCheckDue()) {
            return;
        }
        ContentConfig.saveLastDbCheckTime(System.currentTimeMillis());
        ThreadUtil.runInBackground(new Runnable() {
            @Override
            public void run() {
                Context context = HiApplication.getAppContext();
                // Both downloads are started again for each item returned, so an item that lacks
                // only its zip also downloads its image again.
                for (HomeContent content : HomePlayDao.queryNoExists(context)) {
                    download(context, content);
                }
            }
        });
    }

    private static void sync() throws Exception {
        Context context = HiApplication.getAppContext();
        HomeContentApi api = ApiClient.getInstance(context, ApiConfig.getPortalUrl())
                .getRetrofit().create(HomeContentApi.class);
        HomeContentVersion version = ApiConfig.checkResponse(api.fetchRecommendVersion().execute().body());
        // A null version, or one equal to the stored version, ends the sync without touching the
        // database; TextUtils.equals also counts two nulls as equal.
        if (version == null || TextUtils.equals(version.version, ContentConfig.getHomeVersion())) {
            return;
        }
        // If checkResponse returns null, reading data throws; the background task catches it and
        // the version stays unsaved.
        HomeContentData data = ApiConfig.checkResponse(api.fetchRecommendPlay().execute().body()).data;
        for (HomeContent content : data.plays) {
            content.setImgUrl(data.preUrl);
            content.setMaterialUrl(data.preUrl);
            content.setMaterialIconUrl(data.preUrl);
            // The content and its version are those of the current language.
            content.language = LanguageUtil.getLanguage();
            // This is the same path the image is downloaded to in download.
            content.filePath = content.getFileNoExtPath();
            // There are three cases: an unknown item is inserted; a stored item whose image is not
            // marked present gets its sort and image updated; any other stored item gets only its
            // sort updated.
            if (!HomePlayDao.isExist(context, content)) {
                HomePlayDao.insert(context, content);
            } else if (!HomePlayDao.isImgExist(context, content)) {
                HomePlayDao.updateSortAndImg(context, content);
            } else {
                HomePlayDao.updateSort(context, content);
            }
            download(context, content);
        }
        // The version is stored only once the loop finishes, so an exception partway through makes
        // the next sync redo every item.
        ContentConfig.saveHomeVersion(version.version);
    }

    private static void download(final Context context, final HomeContent content) {
        // A failed image download leaves the image unmarked, so retryUnfinishedDownloads picks the
        // item up later.
        FileDownloader.downloadAsync(content.img, new File(content.getFileNoExtPath()), new DownloadCallback<File>() {
            @Override
            public void onSuccess(File file) {
                HomePlayDao.updateImgExist(context, content);
            }

            @Override
            public void onComplete() {
            }
        });
        // Without a material URL there is nothing to fetch, so the zip is marked present at once.
        if (content.material == null || TextUtils.isEmpty(content.material.url)) {
            HomePlayDao.updateZipExist(context, content);
            return;
        }
        // The zip's cache file is derived from its URL, inside the ContentConfig.ZIP_CACHE_KEY
        // subfolder.
        File zip = FileUtils.getFileInSubDir(content.material.url, ContentConfig.ZIP_CACHE_KEY);
        FileDownloader.downloadAsync(content.material.url, zip, new DownloadCallback<File>() {
            @Override
            public void onSuccess(File file) {
                HomePlayDao.updateZipExist(context, content);
            }

            @Override
            public void onComplete() {
            }
        });
    }
}

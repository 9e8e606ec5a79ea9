/*
 * Fetches and installs app updates: downloadAPK names the APK after the app and version, reuses a
 * matching file already in external storage, or enqueues it with the system DownloadManager and
 * registers a DownloadChangeObserver on the downloads provider. Each provider change makes the
 * observer query its one download id and map the status to a DownloadCallback method. On success
 * the anonymous callback checks the file's signing certificates against the running app before
 * launching the package installer. sysInstall(Context, String) adds a silent pm install path for
 * system apps holding INSTALL_PACKAGES, falling back to the installer screen, and the Play Store
 * helpers open the store listing or test whether a URL points at it.
 */
package com.zalvilor.android.hicamera.setting.update;

import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.zalvilor.android.app.HiApplication;
import com.zalvilor.android.hicamera.R;
import com.zalvilor.android.hicamera.util.ResourceUtil;
import com.ralsadex.framework.log.DebugLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class DownloadUtil {
    public static final String TAG = DownloadUtil.class.getSimpleName();

    /**
     * Shared by every method here and by the success callback; created once when the class loads,
     * from the application context.
     */
    public static DownloadManager mDownloadManager;

    static {
        mDownloadManager = (DownloadManager) HiApplication.getAppContext().getSystemService(Context.DOWNLOAD_SERVICE);
    }

    /**
     * Enqueues url to be saved as dir/fileName and returns the DownloadManager id, or -1 when the
     * request cannot be built or dir cannot be created; nothing is enqueued until dir exists.
     */
    public static long download(String url, File dir, String fileName) {
        Uri uri = Uri.parse(url);
        DownloadManager.Request request = null;
        try {
            // DownloadManager.Request throws for URIs that are not http or https, and that
            // exception becomes the -1 result.
            request = new DownloadManager.Request(uri);
        } catch (Exception e) {
            if (DebugLog.isDebug()) {
                DebugLog.logException(e);
            }
            return -1;
        }
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                return -1;
            }
        }

        request.setDestinationUri(Uri.withAppendedPath(Uri.fromFile(dir), fileName));

        long id = mDownloadManager.enqueue(request);

        return id;
    }


    /**
     * Same as the three-argument form but leaves the destination to DownloadManager's default;
     * returns -1 only when the request cannot be built.
     */
    public static long download(String url) {
        Uri uri = Uri.parse(url);
        DownloadManager.Request request = null;
        try {
            request = new DownloadManager.Request(uri);
        } catch (Exception e) {
            if (DebugLog.isDebug()) {
                DebugLog.logException(e);
            }
            return -1;
        }

        long id = mDownloadManager.enqueue(request);

        return id;
    }

    /**
     * Watches the downloads provider for one download id and forwards each status it reads to the
     * callback; setCallback must be called before registering, since onChange uses callback
     * without a null check.
     */
    public static class DownloadChangeObserver extends ContentObserver {

        private DownloadCallback callback;
        private long id;

        public DownloadChangeObserver(long id) {
            // With a null Handler, onChange runs on whichever thread delivers the notification
            // instead of being posted to a Looper.
            super(null);
            this.id = id;
        }

        public void setCallback(DownloadCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);

            int[] bytesAndStatus = getBytesAndStatus(id);
            switch (bytesAndStatus[2]) {
                case DownloadManager.STATUS_PAUSED:
                    if (DebugLog.isDebug()) {
                        DebugLog.i(TAG, " DownloadManager.STATUS_PAUSED ");
                    }
                    callback.paused(id);
                    break;
                case DownloadManager.STATUS_PENDING:
                    if (DebugLog.isDebug()) {
                        DebugLog.i(TAG, " DownloadManager.STATUS_PENDING ");
                    }
                    callback.pending(id);
                    break;
                case DownloadManager.STATUS_RUNNING:
                    if (DebugLog.isDebug()) {
                        DebugLog.i(TAG, " DownloadManager.STATUS_RUNNING ");
                    }
                    callback.running(id);
                    break;
                case DownloadManager.STATUS_SUCCESSFUL:
                    if (DebugLog.isDebug()) {
                        DebugLog.i(TAG, " DownloadManager.STATUS_SUCCESSFUL ");
                    }
                    callback.Success(id);
                    break;
                case DownloadManager.STATUS_FAILED:
                    if (DebugLog.isDebug()) {
                        DebugLog.i(TAG, " DownloadManager.STATUS_FAILED ");
                    }
                    callback.fail(id);
                    break;
                // 0 is the default getBytesAndStatus leaves when no row matches the id, as after
                // the download entry is removed, so it is treated as cancellation.
                case 0:
                    callback.cancel(id);
                    if (DebugLog.isDebug()) {
                        DebugLog.i(TAG, " COLUMN_BYTES_DOWNLOADED_SO_FAR ");
                    }
                    break;
            }
        }
    }

    /**
     * Returns {bytes downloaded so far, total bytes, status} for one download; with no matching
     * row it stays {-1, -1, 0}, which onChange reads as cancelled.
     */
    private static int[] getBytesAndStatus(long downloadId) {
        int[] bytesAndStatus = new int[]{-1, -1, 0};
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
        if (query == null) {
            if (DebugLog.isDebug()) {
                DebugLog.debug(TAG, "query is null", new Object[0]);
            }
        }
        Cursor c = null;
        try {
            c = mDownloadManager.query(query);
            if (c != null && c.moveToFirst()) {
                bytesAndStatus[0] = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                bytesAndStatus[1] = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                bytesAndStatus[2] = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
            }
        } finally {
            if (c != null) {
                c.close();
            }

        }
        return bytesAndStatus;
    }

    /**
     * Launches the system installer for an APK URI; returns false only for a null uri, and any
     * exception from startActivity reaches the caller.
     */
    public static boolean install(Context context, Uri uri) {

        if (uri == null) {
            if (DebugLog.isDebug()) {
                DebugLog.e("ContextUtils", "download complete intent has no path param");
            }
            return false;
        }

        Intent installIntent = new Intent(Intent.ACTION_VIEW);
        installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK lets this start from a non-activity context such as the application context.
        installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(installIntent);
        return true;
    }

    /**
     * Installs the APK at path only when it exists and carries the same certificates as this app;
     * silent pm install is tried first when allowed, and the installer screen opens when it is not
     * allowed or pm does not report success. Empty path, missing file or mismatch return quietly.
     */
    public static void sysInstall(Context context, String path) {

        if (TextUtils.isEmpty(path)) {
            if (DebugLog.isDebug()) {
                DebugLog.e("ContextUtils", "download complete intent has no path param");
            }
            return;
        }

        File file = new File(path);
        if (!file.exists()) {
            if (DebugLog.isDebug()) {
                DebugLog.e("ContextUtils", "file %s not exists", path);
            }
            return;
        }

        if (!hasSameSignature(context, file)) {
            if (DebugLog.isDebug()) {
                DebugLog.e("ContextUtils", "file %s signature mismatch", path);
            }
            return;
        }

        boolean bSuc = false;
        if (allowSilentInstall(context)) {
            bSuc = systemInstall(path);
        }
        if (!bSuc) {
            Intent installIntent = new Intent(Intent.ACTION_VIEW);
            installIntent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(installIntent);
        }
    }

    /**
     * Compares certificates as sets, so order is ignored: archive {A, B} and installed {B, A}
     * match, while {A} against {A, B} does not. A lookup failure, an unreadable archive or an
     * archive with no signatures gives false.
     */
    private static boolean hasSameSignature(Context context, File apk) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || installed == null || installed.signatures == null) {
                return false;
            }
            Set<Signature> archiveSigs = new HashSet<Signature>(Arrays.asList(archive.signatures));
            Set<Signature> installedSigs = new HashSet<Signature>(Arrays.asList(installed.signatures));
            return archiveSigs.equals(installedSigs);
        } catch (Exception e) {
            if (DebugLog.isDebug()) {
                DebugLog.logException(e);
            }
            return false;
        }
    }

    public static boolean allowSilentInstall(Context context) {
        // Silent install needs both conditions: the app is flagged as a system app and holds
        // INSTALL_PACKAGES; either alone returns false.
        final boolean isSystemApp = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_SYSTEM) > 0;
        final int permission_result = context.checkPermission("android.permission.INSTALL_PACKAGES",
                android.os.Process.myPid(), android.os.Process.myUid());
        final boolean isGranted = (permission_result == PackageManager.PERMISSION_GRANTED);
        return isSystemApp && isGranted;
    }

    public static boolean systemInstall(String installApk) {
        String pmResp = sysInstall(installApk);
        // Only pm output ending in "Success" counts as success; any other result, including a
        // failure message or the "" returned after an exception, makes the caller fall back to
        // the installer screen.
        return pmResp.trim().endsWith("Success");
    }

    /**
     * Runs pm install -r on the given path, where -r replaces the installed package, and returns
     * all the command wrote to standard output, or "" if starting or reading fails.
     */
    public static String sysInstall(String pkgFullName) {
        String[] args = new String[]{"pm", "install", "-r", pkgFullName};
        String result = "";
        ProcessBuilder processBuilder = new ProcessBuilder(args);
        Process process = null;
        InputStream outputIs = null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            process = processBuilder.start();
            outputIs = process.getInputStream();
            int read = 0;
            // Reading to end of stream blocks until pm closes its output, so the method returns
            // only after pm has finished writing.
            while ((read = outputIs.read()) != -1) {
                baos.write(read);
            }
            byte[] data = baos.toByteArray();
            // Bytes are decoded with the platform default charset.
            result = new String(data);
        } catch (Exception e) {
            if (DebugLog.isDebug()) {
                DebugLog.logException(e);
            }
        } finally {
            try {
                if (outputIs != null) {
                    outputIs.close();
                }
            } catch (Exception e) {
            }
            if (process != null) {
                // The process is destroyed after its output has been read or reading failed.
                process.destroy();
            }
        }
        return result;
    }

    /**
     * Builds a ComponentName from the application context and its class, and returns that
     * context's package name.
     */
    public static String getPkgName() {
        Context ctx = HiApplication.getAppContext();
        ComponentName comp = new ComponentName(ctx, ctx.getClass());
        return comp.getPackageName();
    }

    /**
     * Returns false instead of throwing when no activity can handle the intent or starting fails
     * for any other reason.
     */
    public static boolean startActivity(Context context, Intent intent) {
        boolean startResult = true;
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            startResult = false;
        }
        return startResult;
    }


    /**
     * The file name is the app name, an underscore, versionName and ".apk", e.g. version "2.1"
     * gives <app name>_2.1.apk in the external "update" files directory.
     */
    public static void downloadAPK(final Context context, String downUrl, String versionName) {

        File rootDir = null;
        // External app storage is used only when mounted; DownloadManager cannot write to the
        // app's internal files directory, so there is no download otherwise.
        String status = Environment.getExternalStorageState();
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            rootDir = HiApplication.getAppContext().getExternalFilesDir("update");
        } else {
            return;
        }

        StringBuilder sb = new StringBuilder();
        sb.append(ResourceUtil.getString(R.string.app_name));
        sb.append("_");
        sb.append(versionName);
        sb.append(".apk");
        if (DebugLog.isDebug()) {
            DebugLog.debug(TAG, sb.toString(), new Object[0]);
        }

        String path = rootDir.getPath() + "/" + sb;
        final File apkFile = new File(path);
        if (DebugLog.isDebug()) {
            DebugLog.debug(TAG, path.toString(), new Object[0]);
        }
        // A file left from an earlier download is installed directly only if its certificates
        // match; otherwise it is deleted so the new download does not collide with it.
        if (apkFile.exists() && hasSameSignature(context, apkFile)) {
            if (DebugLog.isDebug()) {
                DebugLog.debug(TAG, "file exists", new Object[0]);
            }
            Uri fileUri = Uri.fromFile(apkFile);
            install(context, fileUri);
        } else {
            if (apkFile.exists()) {
                apkFile.delete();
            }
            long id = DownloadUtil.download(downUrl, rootDir, sb.toString());
            // -1 means nothing was enqueued, so no observer is registered.
            if (id == -1) {
                return;
            }
            final DownloadChangeObserver observer = new DownloadChangeObserver(id);
            observer.setCallback(new DownloadCallback() {
                @Override
                public void Success(long id) {


                    // The finished file is checked again before installing; on mismatch, remove
                    // drops the download entry, and DownloadManager deletes the downloaded file
                    // with it.
                    if (hasSameSignature(context, apkFile)) {
                        Uri fileUri = mDownloadManager.getUriForDownloadedFile(id);

                        install(context, fileUri);
                    } else {
                        mDownloadManager.remove(id);
                    }

                    ContentResolver resolver = context.getContentResolver();
                    // Unregistering on success, failure and cancel stops further callbacks;
                    // running, paused and pending keep the observer registered.
                    resolver.unregisterContentObserver(observer);
                }

                @Override
                public void fail(long id) {

                    ContentResolver resolver = context.getContentResolver();
                    resolver.unregisterContentObserver(observer);
                }

                @Override
                public void cancel(long id) {

                    ContentResolver resolver = context.getContentResolver();
                    resolver.unregisterContentObserver(observer);
                }

                @Override
                public void running(long id) {
                }

                @Override
                public void paused(long id) {
                }

                @Override
                public void pending(long id) {
                }
            });

            final Uri CONTENT_URI = Uri.parse("content://downloads/");
            // register download observer
            ContentResolver contentResolver = context.getContentResolver();
            // Registered only after the callback is set, because onChange calls it
            // unconditionally; true also delivers changes to the child URIs of individual
            // downloads.
            contentResolver.registerContentObserver(CONTENT_URI, true, observer);
        }
    }

    /**
     * Opens this app's listing through the Play Store app's explicit main activity with a market:
     * URI, and falls back to the web listing when that activity cannot be started.
     */
    public static void showAppInPlayStore(Context context) {
        String appPkgName = getPkgName();
        Intent triedIntent = new Intent(Intent.ACTION_VIEW);
        triedIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        triedIntent.setClassName("com.android.vending", "com.google.android.finsky.activities.MainActivity");
        triedIntent.setData(Uri.parse("market://details?id=" + appPkgName));

        boolean opened = startActivity(context, triedIntent);

        if (opened) {
            return;
        }

        Uri uri2 = Uri.parse("https://play.google.com/store/apps/details?id=" + appPkgName);
        Intent uri_navHomeIntent = new Intent(Intent.ACTION_VIEW, uri2);
        uri_navHomeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        startActivity(context, uri_navHomeIntent);
    }

    public static boolean isGooglePlayUrl(String google_url) {
        if (TextUtils.isEmpty(google_url)) {
            return false;
        }
        return google_url.startsWith("https://play.google.com") || google_url.startsWith("http://play.google.com") || google_url.startsWith("market:");

    }

}

/*
 * Static helpers for files and images: copying files and streams, building paths under the cache
 * root named by HiApplication.cacheDirPath, taking a URL's last segment as a file name,
 * downloading a URL body into memory, and saving or loading a Bitmap as PNG in the app's private
 * files. The path helpers chain together. getFileInSubDir and getFilePath call getAppDir, which
 * creates the root and the sub-directory when missing, then append getFileName of the name.
 * getRawFilePath appends the name unchanged. Nothing is held between calls.
 */
package com.zalvilor.android.hicamera.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.zalvilor.android.app.HiApplication;
import com.ralsadex.framework.log.DebugLog;
import com.ralsadex.framework.util.IoUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileUtils {

    /**
     * 拷贝文件
     */
    public static boolean copyFile(File srcFile, File destFile) {
        InputStream is = null;
        OutputStream os = null;
        try {
            // A null or missing srcFile returns false without touching destFile. Any exception
            // while opening, copying or flushing also returns false, and the finally block closes
            // whichever streams were opened.
            if (srcFile != null && srcFile.exists()) {
                is = new FileInputStream(srcFile);
                // Opening the FileOutputStream creates or truncates destFile, so the exists check
                // below finds the file already present once the open succeeds.
                os = new FileOutputStream(destFile);
                if (!destFile.exists()) {
                    destFile.createNewFile();
                }
                // Each pass writes only the bytes read. For example, a 5000-byte file is copied as
                // 2048, 2048 and 904 bytes, and then read returns -1.
                byte[] buffer = new byte[2048];
                int size;
                while ((size = is.read(buffer)) != -1) {
                    os.write(buffer, 0, size);
                }
                os.flush();
                return true;
            }
        } catch (Exception ex) {
            return false;
        } finally {
            IoUtils.closeQuietly(is);
            IoUtils.closeQuietly(os);
        }
        return false;
    }

    /**
     * Copies in 1 KB chunks until end of stream. Neither stream is flushed or closed here, so the
     * caller owns both.
     */
    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    public static File getFileInSubDir(String filename, String subDir) {
        File appDir = getAppDir(subDir);
        String filePath = appDir.getPath() + "/" + getFileName(filename);
        return new File(filePath);
    }

    public static String getFilePath(String filename, String subDir) {
        return getAppDir(subDir).getPath() + "/" + getFileName(filename);
    }

    public static String getRawFilePath(String filename, String subDir) {
        return getAppDir(subDir).getPath() + "/" + filename;
    }

    /**
     * mkdir creates one level only, so the root's parent must already exist and subDir should name
     * a single level. Its result is ignored, so the returned File can name a directory that is
     * absent. A null or empty subDir returns the root itself.
     */
    public static File getAppDir(String subDir) {

        File rootDir = new File(HiApplication.cacheDirPath);
        if (!rootDir.exists()) {
            rootDir.mkdir();
        }

        if (!TextUtils.isEmpty(subDir)) {
            File dir = new File(rootDir, subDir);
            if (!dir.exists()) {
                dir.mkdir();
            }
            return dir;
        } else {
            return rootDir;
        }

    }

    /**
     * Returns the text after the last slash, so "a/b.png" gives "b.png". The result is "" for null
     * or empty input, for input with no slash, for input whose only slash is at index 0 (the test
     * is > 0), and for input ending in a slash, where startIndex equals the length.
     */
    public static String getFileName(String url) {
        String fileName = "";
        if (!TextUtils.isEmpty(url) && url.lastIndexOf("/") > 0) {

            int startIndex = url.lastIndexOf("/") + 1;
            if (url.length() > startIndex) {
                fileName = url.substring(url.lastIndexOf("/") + 1);
            }
        }

        return fileName;
    }

    /**
     * Parses the text before the first '.', so "12.5" gives 12. The result is 0 for null or empty
     * input, for input with no '.' (indexOf gives -1 and substring throws), for ".5" (an empty
     * prefix), and for a non-numeric prefix, because every exception is swallowed.
     */
    public static int parseLeadingInt(String smallSizeStr) {
        int result = 0;
        try {
            if (!TextUtils.isEmpty(smallSizeStr)) {
                int endIndex = smallSizeStr.indexOf(".");
                result = Integer.valueOf(smallSizeStr.substring(0, endIndex));
            }
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * Sends a GET with a 5-second connect timeout and no read timeout set here. The whole body is
     * buffered in memory and returned only for status 200. A malformed URL or a connection failure
     * propagates to the caller.
     */
    public static byte[] downloadBytes(String urlStr) throws Exception {

        URL url = new URL(urlStr);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setConnectTimeout(5 * 1000);
        conn.setRequestMethod("GET");

        InputStream inputStream = null;
        try {
            // getInputStream runs before the status check. For error statuses, HttpURLConnection
            // throws from this call, so the caller gets an exception rather than null. null comes
            // back only for non-200 statuses that open a stream.
            inputStream = conn.getInputStream();

            if (conn.getResponseCode() == 200) {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int len = 0;
                while ((len = inputStream.read(buffer)) != -1) {
                    bos.write(buffer, 0, len);
                }
                bos.close();
                inputStream.close();

                return bos.toByteArray();
            }

            return null;
        } finally {
            // On success the stream was already closed above. Closing again here and disconnecting
            // covers the exception path.
            IoUtils.closeQuietly(inputStream);
            conn.disconnect();
        }
    }

    /**
     * 将Bitmap保存到本地
     */
    public static void saveBitmap(Context context, String fileName, Bitmap bitmap) {
        // Writes a PNG, for which the quality value 100 has no effect, into the app's private
        // files under fileName, replacing any file with that name. Failures are only logged in
        // debug builds, so the caller cannot tell that the save failed.
        try {
            FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
        } catch (Exception ex) {
            if (DebugLog.isDebug())
                DebugLog.logException(ex);
        }
    }

    /**
     * 从本地读取Bitmap
     */
    public static Bitmap loadBitmap(Context context, String fileName) {
        // Reads the same private file name that saveBitmap writes. It returns null when the file
        // is missing, and decodeStream itself returns null for data it cannot decode.
        FileInputStream fis = null;
        try {
            fis = context.openFileInput(fileName);
            return BitmapFactory.decodeStream(fis);
        } catch (Exception ex) {
            if (DebugLog.isDebug())
                DebugLog.logException(ex);
            return null;
        } finally {
            IoUtils.closeQuietly(fis);
        }
    }

}

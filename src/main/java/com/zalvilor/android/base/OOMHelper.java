package com.zalvilor.android.base;

import android.content.Context;
import android.view.InflateException;

import com.ralsadex.framework.util.FileUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Utils for detecting OutOfMemory exceptions.
 */
public class OOMHelper {

  private static final String TAG = "OOMHelper";
  private static final String DIR_NAME = "oom";
  private static final String HPROF_SUFFIX = ".hprof";

  private OOMHelper() {
    // Don't allow instantiation
  }

  /**
   * Searches for OutOfMemory exceptions in the exception chain. The chain depth is limited to 5.
   *
   * @param e Chunk of exception chain starting with e, among which we're searching for OOM.
   * @return Boolean true if 'e' is an OutOfMemoryError, or such an exception embedded in 'e'.
   */
  public static boolean isOutOfMemory(Throwable e) {
    int maxDepth = 5;
    // Checks e and at most four of its causes: five throwables in all.
    for (; e != null && maxDepth-- > 0; e = e.getCause()) {
      if (isOomThrowable(e)) {
        return true;
      }
    }
    return false;
  }

  private static boolean isOomThrowable(Throwable throwable) {
    if (throwable == null) {
      return false;
    }

    if (throwable instanceof OutOfMemoryError) {
      return true;
    } else if (throwable instanceof InflateException) {
      return true;
    } else {
      return false;
    }
  }

  private static String createTimestamp() {
    // Uses underscores and dashes instead of spaces and colons so the result works as a file name.
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
    return sdf.format(new Date(System.currentTimeMillis()));
  }

  private static boolean isExistingDirectory(File file) {
    return file != null && file.isDirectory() && file.exists();
  }

  private static boolean ensureDirectory(File directory) {
    if (directory == null) {
      return false;
    }
    if (!isExistingDirectory(directory)) {
      // A plain file at the target path is deleted so mkdirs can create the directory there. The
      // result is whatever mkdirs returns.
      FileUtils.delete(directory.getAbsolutePath());
      return directory.mkdirs();
    }

    return true;
  }

  public static boolean dumpHprof(Context context, Throwable exception, String dirPath) {
    return false;
  }
}

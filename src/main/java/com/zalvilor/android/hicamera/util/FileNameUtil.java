/*
 * Reduces a path or URL string to its last segment, then returns that segment, its extension, or
 * its name before the last dot. All three methods follow the same steps: cut at the last '#' and
 * then at the last '?', keep what follows the last '/', and accept the result only if it holds
 * nothing but letters, digits, '_', '.', '-', '(', ')' and '%'. Input that fails any step gives
 * the empty string, never null.
 */
package com.zalvilor.android.hicamera.util;

import android.text.TextUtils;

import java.util.regex.Pattern;

public class FileNameUtil {

    public static String getFileExtension(String name) {
        if (!TextUtils.isEmpty(name)) {
            // A '#' or '?' at index 0 is not cut, because the check needs a positive index. For
            // example, "#a.jpg" stays whole and then fails the character check.
            int hash = name.lastIndexOf('#');
            // Remove Hashtag
            if (hash > 0) {
                name = name.substring(0, hash);
            }
            int quest = name.lastIndexOf('?');
            // Remove Question Mark
            if (quest > 0) {
                name = name.substring(0, quest);
            }
            int slash = name.lastIndexOf('/');
            // Remove path
            if (slash >= 0) {
                name = name.substring(slash + 1);
            }
            if (!name.isEmpty()) {
                String pattern = "[a-zA-Z_0-9\\.\\-\\(\\)\\%]+";
                if (Pattern.matches(pattern, name)) {
                    int dot = name.lastIndexOf('.');
                    // A trailing dot gives "", and a leading dot as in ".nomedia" gives "nomedia".
                    if (dot >= 0) {
                        return name.substring(dot + 1);
                    }
                }
            }
        }
        return "";
    }

    public static String getFileNameWithoutExtension(String name) {
        if (!TextUtils.isEmpty(name)) {
            int hash = name.lastIndexOf('#');
            // Remove Hashtag
            if (hash > 0) {
                name = name.substring(0, hash);
            }
            int quest = name.lastIndexOf('?');
            // Remove Question Mark
            if (quest > 0) {
                name = name.substring(0, quest);
            }
            int slash = name.lastIndexOf('/');
            // Remove path
            if (slash >= 0) {
                name = name.substring(slash + 1);
            }
            if (!name.isEmpty()) {
                String pattern = "[a-zA-Z_0-9\\.\\-\\(\\)\\%]+";
                if (Pattern.matches(pattern, name)) {
                    int dot = name.lastIndexOf('.');
                    // The split is at the last dot, so "a.b.png" gives "a.b". A name without a dot
                    // gives "", not the name itself.
                    if (dot >= 0) {
                        return name.substring(0, dot);
                    }
                }
            }
        }
        return "";
    }

    public static String getFileName(String name) {
        if (!TextUtils.isEmpty(name)) {
            int hash = name.lastIndexOf('#');
            // Remove Hashtag
            if (hash > 0) {
                name = name.substring(0, hash);
            }
            int quest = name.lastIndexOf('?');
            // Remove Question Mark
            if (quest > 0) {
                name = name.substring(0, quest);
            }
            int slash = name.lastIndexOf('/');
            // Remove path
            if (slash >= 0) {
                name = name.substring(slash + 1);
            }
            if (!name.isEmpty()) {
                String pattern = "[a-zA-Z_0-9\\.\\-\\(\\)\\%]+";
                // Unlike the other two methods, this one needs no dot, so "README" is returned
                // whole.
                if (Pattern.matches(pattern, name)) {
                    return name;
                }
            }
        }
        return "";
    }
}

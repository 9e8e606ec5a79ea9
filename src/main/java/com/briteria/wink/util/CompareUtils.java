/*
 * Returns -1, 0 or 1 instead of a difference, e.g. compareInts(3, 7) gives -1.
 */
package com.briteria.wink.util;

/**
 * Comparisons for sorting downloads.
 */
public class CompareUtils {

    public static int compareInts(int a, int b) {
        return a < b ? -1 : (a == b ? 0 : 1);
    }

    public static int compareLongs(long a, long b) {
        return a < b ? -1 : (a == b ? 0 : 1);
    }
}

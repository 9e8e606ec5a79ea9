/*
 * Joins three ints into one pipe-separated string and splits such a string back into three parts.
 */
package com.zalvilor.android.hicamera.camera;

public class TripleStringUtils {

    public static String formatTriple(int a, int b, int c){
        return a + "|" + b + "|" + c;
    }

    public static String[] parseTriple(String tripleStr){
        if(tripleStr == null){
            return null;
        }
        // The pipe is escaped because split takes a regex; trailing empty parts are dropped, so
        // "1|2|" gives two parts and null.
        String[] strings = tripleStr.split("\\|");
        if(strings.length != 3){
            return null;
        }
        return strings;
    }
}

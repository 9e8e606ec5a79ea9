/*
 * Keeps one private SharedPreferences file behind static get and put helpers for strings, ints,
 * longs, floats and booleans. The file is looked up on first use and cached in a static field.
 * Writers call apply(), so a change is visible to readers at once and reaches disk asynchronously.
 * String lists are stored as one JSON array string. Filter lists go through that form by mapping
 * each FilterType to its enum name and back.
 */
package com.zalvilor.android.cameralib.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalvilor.android.cameralib.FilterType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class PrefsUtils {
    private static String PREFS_NAME = "share_data";
    /**
     * Cached from the application context, so the static field does not hold on to an Activity;
     * the lazy set-up is not synchronized.
     */
    private static SharedPreferences prefs;

    private static SharedPreferences getPrefs(Context context) {
        // Only the first call's context is used to open the file; later calls reuse the cached
        // instance.
        if(prefs == null) {
            prefs = context.getApplicationContext().getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE);
        }
        return prefs;
    }

    /**
     * get the String according to KEY
     */
    public static String getString(Context context, String key, String defaultValue) {
        return getPrefs(context).getString(key, defaultValue);
    }

    /**
     * set the String according to KEY
     */
    public static void putString(Context context, String key, String value) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static int getInt(Context context, String key, int defaultValue) {
        return getPrefs(context).getInt(key, defaultValue);
    }

    public static long getLong(Context context, String key, long defaultValue) {
        return getPrefs(context).getLong(key, defaultValue);
    }

    public static void putInt(Context context, String key, int value) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putInt(key, value);
        editor.apply();
    }

    /**
     * get the boolean according to KEY
     */
    public static Boolean getBoolean(Context context, String key,
                                      Boolean defaultValue) {
        // The Boolean default is unboxed for SharedPreferences, so a null defaultValue throws
        // NullPointerException.
        return getPrefs(context).getBoolean(key, defaultValue);
    }

    /**
     * set the boolean according to KEY
     */
    public static void putBoolean(Context context, String key,
                                  Boolean value) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        // A null value throws NullPointerException here on unboxing.
        editor.putBoolean(key, value);
        editor.apply();
    }

    public static float getFloat(Context context, String key,
                                  float defaultValue) {
        return getPrefs(context).getFloat(key, defaultValue);
    }

    public static void putFloat(Context context, String key, float value) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putFloat(key, value);
        editor.apply();
    }

    public static void putLong(Context context, String key, long value) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putLong(key, value);
        editor.apply();
    }
    public static void putList(Context context, String key, List<String> sList){

        // Stored as a JSON array of strings, the form getList reads back. A null
        // list throws.
        getPrefs(context).edit().putString(key, new JSONArray(sList).toString()).apply();
    }
    public static ArrayList<String> getList(Context context, String key){
        // An absent key reads as null and skips parsing, so the result is an empty list.
        String tmp = getPrefs(context).getString(key,null);
        ArrayList<String> sList = new ArrayList<>();

        if (tmp != null) {
            try {
                JSONArray array = new JSONArray(tmp);
                for (int i = 0;i<array.length();i++) {
                    // The cast throws ClassCastException, which is not caught, if an element is
                    // not a string, for example a number stored under the same key.
                    sList.add((String)array.get(i));
                }
            } catch (JSONException e) {
                // Malformed text fails in the JSONArray constructor before anything is added, so
                // the caller still gets an empty list.
                e.printStackTrace();
            }
        }
        return sList;
    }

    /**
     * Filters are stored by name in the form putList writes; an absent key gives an empty list.
     */
    public static List<FilterType> readList(Context context, String key) {
        List<FilterType> list = new ArrayList<>();
        for (String name : getList(context, key)) {
            // valueOf throws IllegalArgumentException for a stored name that no FilterType
            // constant has.
            list.add(FilterType.valueOf(name));
        }
        return list;
    }

    public static void saveList(Context context, String key, List<FilterType> list) {
        List<String> names = new ArrayList<>();
        for (FilterType type : list) {
            // name() rather than toString(), because readList turns each entry back with valueOf.
            names.add(type.name());
        }
        putList(context, key, names);
    }
}

package com.baron.MPSharedPreferences;

import android.content.Context;

/** Stand-in for the multi-process SharedPreferences library: initialize records the provider authority it is given. */
public class SharedPreferencesInitializer {

    private static String authority;

    public static void initialize(Context context, String authority) {
        SharedPreferencesInitializer.authority = authority;
    }
}

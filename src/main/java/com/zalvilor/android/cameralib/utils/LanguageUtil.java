package com.zalvilor.android.cameralib.utils;

import java.util.Locale;

public class LanguageUtil {

    /**
     * The device's current language code, e.g. "en".
     */
    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }
}

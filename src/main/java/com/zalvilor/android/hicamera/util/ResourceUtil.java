/*
 * Looks up app resources through the application Context from HiApplication.getAppContext(), so
 * callers need no Context of their own. Each getter catches exceptions and returns a neutral
 * value: "" for strings, 0 for colours and sizes, null for colour lists and drawables. The string
 * getters also return "" early when the context or its Resources is null. The other getters call
 * through a null context inside the try, where the resulting NullPointerException is caught.
 */
package com.zalvilor.android.hicamera.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

import com.zalvilor.android.app.HiApplication;
import com.ralsadex.framework.log.DebugLog;

public class ResourceUtil {

    public final static String getString(int resId) {
        String result = "";
        Context c = HiApplication.getAppContext();
        if (c == null || c.getResources() == null) return result;
        try {
            result = c.getResources().getString(resId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static final String getStringByName(String name) {
        String result = "";
        Context c = HiApplication.getAppContext();
        if (c == null || c.getResources() == null) return result;
        try {
            // getIdentifier returns 0 for an unknown name. getString(0) then fails inside its own
            // catch, so the result is "".
            int id = c.getResources().getIdentifier(name, "string", c.getPackageName());
            result = getString(id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    public final static String getFormattedString(int resId, Object... formatArgs) {
        String result = "";
        Context c = HiApplication.getAppContext();
        if (c == null || c.getResources() == null) return result;
        try {
            // The arguments are applied with String.format rules. A bad pattern or argument
            // throws, which quietly gives "" and is logged only in debug builds.
            result = c.getResources().getString(resId, formatArgs);
        } catch (Exception e) {
            if (DebugLog.isDebug()) {
                DebugLog.logException(e);
            }
        }
        return result;
    }


    public final static int getColor(int resId) {
        int result = 0;
        Context c = HiApplication.getAppContext();
        try {
            //noinspection deprecation
            result = c.getResources().getColor(resId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public final static ColorStateList getColorStateList(int resId) {
        ColorStateList result = null;
        Context c = HiApplication.getAppContext();
        try {
            result = c.getResources().getColorStateList(resId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static final Drawable getDrawable(int resId) {
        Drawable result = null;
        Context c = HiApplication.getAppContext();
        try {
            result = c.getResources().getDrawable(resId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static int getDimensionPixelOffset(int resId) {
        int result = 0;
        Context c = HiApplication.getAppContext();
        try {
            // The pixel offset truncates the converted dimension toward zero.
            result = c.getResources().getDimensionPixelOffset(resId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static int dpToPx(float dp) {
        Context c = HiApplication.getAppContext();
        // If the display metrics cannot be read, density 1.0 is assumed, so 10.4 dp gives 10.
        int px = (int) (dp + 0.5f);
        try {
            final float scale = c.getResources().getDisplayMetrics().density;
            // Adding 0.5 before the int cast rounds positive values to the nearest pixel; e.g. 10
            // dp at density 2.75 is 27.5 + 0.5 = 28. For negative input the cast truncates toward
            // zero, so -10 dp gives -27.
            px = (int) (dp * scale + 0.5f);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return px;
    }

    public static int spToPx(int sp) {
        Context c = HiApplication.getAppContext();
        int px = (int) (sp + 0.5f);
        try {
            // scaledDensity includes the user's font-size setting, so the same sp can map to
            // different pixel counts on one device. For example, 14 sp at 3.3 is 46.2 + 0.5 =
            // 46.7, which gives 46.
            final float scale = c.getResources().getDisplayMetrics().scaledDensity;
            px = (int) (scale * sp + 0.5f);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return px;
    }
}

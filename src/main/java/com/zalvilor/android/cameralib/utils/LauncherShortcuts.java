package com.zalvilor.android.cameralib.utils;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

/**
 * Looks up home-screen shortcuts in the launcher's favorites table.
 */
public class LauncherShortcuts {
    private static final String[] LAUNCHER_AUTHORITIES = {
            "com.android.launcher3.settings", "com.android.launcher2.settings", "com.android.launcher.settings"};

    /**
     * True when a launcher lists a shortcut with this title and intent. A launcher that does not
     * answer counts as having none.
     */
    public static boolean hasShortcut(Context context, String title, Intent intent) {
        String uri = intent.toUri(0);
        for (String authority : LAUNCHER_AUTHORITIES) {
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(
                        Uri.parse("content://" + authority + "/favorites?notify=true"),
                        new String[]{"title", "intent"}, "title=?", new String[]{title}, null);
                while (cursor != null && cursor.moveToNext()) {
                    String stored = cursor.getString(1);
                    if (stored == null || stored.equals(uri)) {
                        return true;
                    }
                }
            } catch (Exception ignored) {
                // no such launcher, or no permission to read it
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return false;
    }
}

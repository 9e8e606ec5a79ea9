package com.ralsadex.mibc.library.util;

import android.content.Context;

import com.ralsadex.mibc.library.push.SyncFirebaseOptions;

public class RefreshUtils {

    /**
     * Re-checks the Firebase options with the push server (at most daily) when syncOptions is set;
     * in the quiet hours the check waits for a later refresh.
     */
    public static void refresh(Context context, boolean syncOptions, boolean quietHours) {
        if (syncOptions && !quietHours) {
            SyncFirebaseOptions.getInstance().start(context);
        }
    }
}

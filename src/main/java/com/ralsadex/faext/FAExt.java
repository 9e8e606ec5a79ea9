package com.ralsadex.faext;

import android.content.Context;
import android.content.Intent;

/**
 * Keeps analytics collection in step with the user's consent.
 */
public class FAExt {

    /**
     * Collection is on only with consent; without it the consent dialog is shown (again).
     */
    public static void checkCollectOn(Context context) {
        boolean accepted = ConsentUtils.isConsentAccepted(context);
        FAStats.setAnalyticsCollectionEnabled(accepted);
        if (!accepted) {
            context.startActivity(new Intent(context, TransprentDialogActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}

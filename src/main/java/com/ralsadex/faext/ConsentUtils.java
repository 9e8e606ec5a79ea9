package com.ralsadex.faext;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.text.SpannableStringBuilder;

import com.ralsadex.mibc.library.R;

/**
 * The user's consent to analytics: kept in the default preferences, applied to FAStats' collection
 * switch, and logged as events.
 */
public class ConsentUtils {

    private static final String KEY_CONSENT_ACCEPTED = "KEY_CONSENT_ACCEPTED";

    public static SpannableStringBuilder getConsentMessage(Context context) {
        return new SpannableStringBuilder(context.getString(R.string.informed_content));
    }

    public static boolean isConsentAccepted(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_CONSENT_ACCEPTED, false);
    }

    public static void setConsentAccepted(Context context, boolean accepted) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(KEY_CONSENT_ACCEPTED, accepted).apply();
        FAStats.setAnalyticsCollectionEnabled(accepted);
    }

    public static void logConsentEvent(Context context, String event) {
        FAStats.logEvent(event, null);
    }

    /** Opens the full consent screen, with the terms and the privacy policy. */
    public static void openLearnMore(Context context) {
        context.startActivity(new Intent(context, ConsentActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}

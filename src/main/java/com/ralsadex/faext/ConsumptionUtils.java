package com.ralsadex.faext;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.TrafficStats;
import android.os.Bundle;
import android.os.Process;

/**
 * Counts the app's network data per day: each minute adds what the app moved since the last
 * minute, and a date change logs the day's total as an analytics event and starts a new day.
 */
public class ConsumptionUtils {

    private static final String PREFS = "faext_consumption";

    public static synchronized void onTimeTick(Context context) {
        long total = TrafficStats.getUidRxBytes(Process.myUid()) + TrafficStats.getUidTxBytes(Process.myUid());
        if (total < 0) {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        long last = sp.getLong("last", -1);
        // The system's counters restart with the device, so a smaller total counts from zero.
        long delta = last < 0 ? 0 : total >= last ? total - last : total;
        sp.edit().putLong("last", total).putLong("today", sp.getLong("today", 0) + delta).apply();
    }

    public static synchronized void onDateChanged(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        Bundle params = new Bundle();
        params.putLong("bytes", sp.getLong("today", 0));
        FAStats.logEvent("daily_data_consumption", params);
        sp.edit().putLong("today", 0).apply();
    }
}

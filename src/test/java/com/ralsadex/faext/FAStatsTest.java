/*
 * Sets up InitProvider, turns analytics collection on and logs one event through FAStats. The
 * first line logged under the FirebaseAnalytics tag must hold the event name with an empty bundle
 * and end with the session values the test expects.
 */
package com.ralsadex.faext;

import static org.junit.Assert.assertTrue;

import com.ralsadex.mibc.library.internal.InitProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FAStatsTest {

    @Test
    public void eventsGoToAnalyticsWithTheSessionDefaults() {
        Robolectric.setupContentProvider(InitProvider.class, "com.zalvilor.android.hicamera.mibcinitprovider");
        FAStats.setAnalyticsCollectionEnabled(true);
        FAStats.logEvent("photo_saved", null);
        String line = ShadowLog.getLogsForTag("FirebaseAnalytics").get(0).msg;
        assertTrue(line, line.startsWith("photo_saved Bundle[{}]"));
        assertTrue(line, line.endsWith("session=30000/300000"));
    }
}

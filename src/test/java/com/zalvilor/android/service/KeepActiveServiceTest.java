/*
 * Checks that ensureStarted starts KeepActiveService unless the activity manager already lists it.
 * It also checks that the created service sends the action_keep_app_active broadcast once per
 * sixty time-tick broadcasts, counted from the shadow application's record of sent intents.
 */
package com.zalvilor.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.zalvilor.android.hicamera.R;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


@RunWith(RobolectricTestRunner.class)
public class KeepActiveServiceTest {

    @Test
    public void sendsTheKeepAliveBroadcastEverySixtyTimeTicks() {
        Application app = RuntimeEnvironment.getApplication();
        KeepActiveService.ensureStarted(app);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(KeepActiveService.class.getName(), started.getComponent().getClassName());

        // Runs only onCreate, on the intent that was started.
        Robolectric.buildService(KeepActiveService.class, started).create();
        String action = app.getString(R.string.action_keep_app_active);
        for (int tick = 1; tick <= 120; tick++) {
            app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
            // Delivers the tick to registered receivers before counting.
            shadowOf(Looper.getMainLooper()).idle();
            // Integer division: 0 after ticks 1..59, 1 after 60..119, 2 after 120.
            assertEquals("after " + tick + " ticks", tick / 60, count(app, action));
        }
    }

    @Test
    public void ensureStartedLeavesARunningServiceAlone() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, KeepActiveService.class);
        ActivityManager manager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // The shadow activity manager now lists the service as running.
        shadowOf(manager).setServices(Collections.singletonList(running));

        KeepActiveService.ensureStarted(app);
        assertNull(shadowOf(app).getNextStartedService());
    }

    /**
     * Counts sent broadcasts with the given action; the time ticks the test sends sit in the same
     * record but do not match.
     */
    private static int count(Application app, String action) {
        int n = 0;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                n++;
            }
        }
        return n;
    }
}

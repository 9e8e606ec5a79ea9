/*
 * Checks that DailyResetChecker.isFirstRunToday answers true once per day and false on the next
 * call. It compares today with the day of month and the month count stored under "controlData" and
 * "controlMonth".
 */
package com.zalvilor.android.device;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.format.Time;

import com.zalvilor.android.cameralib.utils.PrefsUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DailyResetCheckerTest {

    @Test
    public void onlyTheFirstRunOfADayCounts() {
        // the clock the checker reads
        Time now = new Time();
        now.setToNow();
        // monthDay % 28 + 1 is a valid day that differs from today: day 28 gives 1, and day 5
        // gives 6.
        PrefsUtils.putInt(RuntimeEnvironment.getApplication(), "controlData", now.monthDay % 28 + 1);
        assertTrue("a stored other day", DailyResetChecker.isFirstRunToday());
        assertFalse(DailyResetChecker.isFirstRunToday());

        PrefsUtils.putInt(RuntimeEnvironment.getApplication(), "controlData", now.monthDay);
        // year * 12 + month - 1 is last month in the stored encoding, so the same day of month
        // still counts as a new day.
        PrefsUtils.putInt(RuntimeEnvironment.getApplication(), "controlMonth", now.year * 12 + now.month - 1);
        assertTrue("the same day of last month", DailyResetChecker.isFirstRunToday());
    }
}

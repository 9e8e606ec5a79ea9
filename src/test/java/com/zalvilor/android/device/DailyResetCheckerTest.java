package com.zalvilor.android.device;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalvilor.android.cameralib.utils.PrefsUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class DailyResetCheckerTest {

    @Test
    public void onlyTheFirstRunOfADayCounts() {
        int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        PrefsUtils.putInt(RuntimeEnvironment.getApplication(), "controlData", today % 28 + 1);
        assertTrue("a stored other day", DailyResetChecker.isFirstRunToday());
        assertFalse(DailyResetChecker.isFirstRunToday());
    }
}

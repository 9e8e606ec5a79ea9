package com.zalvilor.android.device;

import android.text.format.Time;

import com.zalvilor.android.app.HiApplication;
import com.zalvilor.android.cameralib.utils.PrefsUtils;

/**
 * checker used for daily reset
 */

public class DailyResetChecker {
    /**
     * is this the first run after 0:00
     *
     * @return first run today
     */
    public static boolean isFirstRunToday() {

        // The default 0 never matches a monthDay (1 to 31), so the first call ever returns true.
        int ControlData = PrefsUtils.getInt(HiApplication.getAppContext(), "controlData", 0);
        Time time = new Time();
        time.setToNow();
        int Day = time.monthDay;
        int Month = time.year * 12 + time.month;
        int ControlMonth = PrefsUtils.getInt(HiApplication.getAppContext(), "controlMonth", 0);
        // The day of the month is stored together with the year and month. A run on 5 March
        // followed by the next run on 5 April returns true.
        if (Day == ControlData && Month == ControlMonth) {
            return false;
        }
        PrefsUtils.putInt(HiApplication.getAppContext(), "controlData", Day);
        PrefsUtils.putInt(HiApplication.getAppContext(), "controlMonth", Month);
        return true;

    }
}

/*
 * Checks ExifHelper's conversion of rational GPS strings to signed decimal degrees: S and W turn
 * negative, and null gives 0.
 */
package com.zalvilor.android.cameralib;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ExifHelperTest {

    @Test
    public void gpsRationalsBecomeSignedDegrees() {
        // 3000/100 is 30 seconds, so 37 + 46/60 + 30/3600 = 37.775.
        assertEquals(37.775f, ExifHelper.convertGpsToDegrees("37/1,46/1,3000/100", "N"), 1e-4f);
        assertEquals(-122.5f, ExifHelper.convertGpsToDegrees("122/1,30/1,0/1", "W"), 1e-4f);
        assertEquals(-10.25f, ExifHelper.convertGpsToDegrees("10/1,15/1,0/1", "S"), 1e-4f);
        assertEquals(0f, ExifHelper.convertGpsToDegrees(null, "N"), 0f);
    }
}

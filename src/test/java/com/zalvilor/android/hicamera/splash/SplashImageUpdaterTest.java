/*
 * Checks that a splash-image refresh, run while LocalServerRule is active, ends with a non-empty
 * splash_img file in the app's files directory.
 */
package com.zalvilor.android.hicamera.splash;

import android.content.Context;

import com.zalvilor.android.cameralib.utils.PrefsUtils;
import com.zalvilor.android.hicamera.content.LocalServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static com.zalvilor.android.hicamera.content.LocalServerRule.await;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SplashImageUpdaterTest {

    @Rule
    public LocalServerRule local = new LocalServerRule();

    @Test
    public void theNewSplashImageIsSavedForTheNextLaunch() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        SplashImageUpdater.refreshSplashImage();
        // Polls until the "updata_time" preference reads "2"; the default "0" keeps the condition
        // false while nothing is stored yet.
        await(() -> "2".equals(PrefsUtils.getString(context, "updata_time", "0")));
        // A missing file also has length 0, so this fails unless bytes were written.
        assertTrue(new File(context.getFilesDir(), "splash_img").length() > 0);
    }
}

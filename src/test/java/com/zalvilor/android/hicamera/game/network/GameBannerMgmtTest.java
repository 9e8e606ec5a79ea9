/*
 * Checks GameBannerMgmt.getGameBanners against a local test server. The stock response yields
 * banners, and a response whose "0" is edited to "1" yields null. With the server stopped, the
 * call throws a TaskException coded "resultIllegal".
 */
package com.zalvilor.android.hicamera.game.network;

import com.zalvilor.android.hicamera.content.LocalServerRule;
import com.zalvilor.android.hicamera.setting.feedback.exception.TaskException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class GameBannerMgmtTest {

    @Rule
    public LocalServerRule local = new LocalServerRule();

    @Test
    public void bannersComeOnlyWithCodeZeroAndAFailedRequestThrows() throws Exception {
        assertNotNull(GameBannerMgmt.getGameBanners());

        local.edit("api/v1/gameBanner/index.json", "\"0\"", "\"1\"");
        assertNull(GameBannerMgmt.getGameBanners());

        local.server.stop();
        try {
            GameBannerMgmt.getGameBanners();
            fail();
        } catch (TaskException e) {
            assertEquals("resultIllegal", e.code);
        }
    }
}

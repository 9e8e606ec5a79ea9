/*
 * Tests the home content sync and FileDownloader against the local server. syncHomeContent works
 * in the background, and ContentConfig keeps the stored contents and home version, so checks poll
 * with await or sleep for a fixed time. The first test covers the first sync, downloading again an
 * image that has gone missing, a content change ignored while the version is unchanged, and two
 * overlapping syncs after a version change. The second test covers an error status in both the
 * async and the sync download.
 */
package com.zalvilor.android.hicamera.content;

import android.content.Context;

import com.zalvilor.android.hicamera.bean.HomeContent;
import com.zalvilor.android.hicamera.config.ContentConfig;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static com.zalvilor.android.hicamera.content.LocalServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HomeContentManagerTest {

    @Rule
    public LocalServerRule local = new LocalServerRule();

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void contentIsStoredAndFetchedAgainOnlyWhenItsVersionChanges() throws Exception {
        // The served data yields two contents, the first with playId "P001", and version "1".
        HomeContentManager.syncHomeContent();
        await(() -> ContentConfig.loadHomeContents(context).size() == 2);
        List<HomeContent> contents = ContentConfig.loadHomeContents(context);
        assertEquals("P001", contents.get(0).playId);
        assertTrue(new File(contents.get(0).getFileNoExtPath()).isFile());
        assertEquals("1", ContentConfig.getHomeVersion());

        // An image that went missing leaves the list and is downloaded again.
        new File(contents.get(0).getFileNoExtPath()).delete();
        // loadHomeContents drops an entry whose file is missing, so the count falls from 2 to 1 at
        // once.
        assertEquals(1, ContentConfig.loadHomeContents(context).size());
        // The image comes back without another syncHomeContent call from the test.
        await(() -> ContentConfig.loadHomeContents(context).size() == 2);

        // The same version fetches no content, changed as it is.
        local.edit("api/v1/recommendPlay/index.json", "\"id\": 2,", "\"id\": 3,");
        // Zeroes the saved last-update time before each later sync.
        ContentConfig.saveLastUpdateTime(0L);
        HomeContentManager.syncHomeContent();
        // A fixed sleep, because the expected outcome is that nothing changes and there is no
        // event to wait for.
        Thread.sleep(500);
        assertEquals(2, ContentConfig.loadHomeContents(context).size());

        local.edit("api/v1/recommendPlay/version/index.json", "\"1\"", "\"2\"");
        ContentConfig.saveLastUpdateTime(0L);
        // A second call while the first runs stores nothing twice.
        HomeContentManager.syncHomeContent();
        HomeContentManager.syncHomeContent();
        await(() -> "2".equals(ContentConfig.getHomeVersion()));
        // After the version changes to "2", the count goes from 2 to 3.
        await(() -> ContentConfig.loadHomeContents(context).size() == 3);
        // Waits a little longer and counts again, so that a late second store by the overlapping
        // call would show up as more than 3.
        Thread.sleep(300);
        assertEquals(3, ContentConfig.loadHomeContents(context).size());
    }

    @Test
    public void anErrorStatusSavesNoFile() throws Exception {
        // The server has no home/img/missing.png, so the request gets an error status.
        File file = new File(local.data, "missing.png");
        final boolean[] succeeded = {false};
        // Either callback counts the latch down, so the wait ends whether or not the download
        // succeeds.
        final CountDownLatch done = new CountDownLatch(1);
        FileDownloader.downloadAsync(local.server.url() + "/home/img/missing.png", file, new DownloadCallback<File>() {
            @Override
            public void onSuccess(File result) {
                succeeded[0] = true;
                done.countDown();
            }

            @Override
            public void onComplete() {
                done.countDown();
            }
        });
        // Gives up after 10 seconds; the test fails if no callback arrived by then.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertFalse(succeeded[0]);
        assertFalse(file.exists());

        // The blocking download reports the same failure.
        final boolean[] failed = {false};
        FileDownloader.downloadSync(local.server.url() + "/home/img/missing.png", file, new DownloadCallback<File>() {
            @Override
            public void onSuccess(File result) {
            }

            @Override
            public void onComplete() {
                failed[0] = true;
            }
        }, false);
        // The sync download has already called onComplete by the time it returns, so the flag can
        // be read at once.
        assertTrue(failed[0]);
        assertFalse(file.exists());
    }
}

/*
 * Checks the update flow against the LocalServerRule's server. UpdateMgmt reads
 * api/v1/update/index.json and offers an update only when the served data allows it, and the
 * update dialog hands the APK URL to the DownloadManager. local.edit changes the served index.json
 * between checks. isNewer is also tested directly on version strings, and DownloadUtil is shown to
 * enqueue nothing without mounted storage.
 */
package com.zalvilor.android.hicamera.setting.update;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.os.Environment;

import com.zalvilor.android.hicamera.R;
import com.zalvilor.android.hicamera.content.LocalServerRule;
import com.zalvilor.android.hicamera.dialog.UpdateDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;

import static com.zalvilor.android.hicamera.content.LocalServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdateMgmtTest {

    @Rule
    public LocalServerRule local = new LocalServerRule();

    @Test
    public void updateNowEnqueuesTheNewerApk() throws Exception {
        // With index.json as served, an update to 3.4.0 is returned; its description, URL and
        // version fill the dialog.
        UpdateResponseBean update = UpdateMgmt.getUpdateContents();
        // Storage is mounted here because the last test shows nothing is enqueued when it is
        // removed.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UpdateDialog dialog = new UpdateDialog(activity, update.data.description, update.data.downloadUrl, update.data.version);
        dialog.show();
        dialog.findViewById(R.id.update_now).performClick();
        // The click only dismisses the dialog at once; the enqueue may come later, hence the await
        // on the request count.
        assertFalse(dialog.isShowing());

        final ShadowDownloadManager downloads = shadowOf((DownloadManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE));
        await(() -> downloads.getRequestCount() == 1);
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(0));
        assertEquals(local.server.url() + "/update/HiCamera_3.4.0.apk", request.getUri().toString());
        assertTrue(request.getDestination().getPath().endsWith("/update/HiCamera_3.4.0.apk"));
    }

    @Test
    public void noUpdateIsOfferedUnlessTheServersVersionIsNewer() throws Exception {
        // With the served version changed to 3.3.6, the same version the feedback body reports,
        // nothing is offered.
        local.edit("api/v1/update/index.json", "3.4.0", "3.3.6");
        assertNull(UpdateMgmt.getUpdateContents());
        // Changes a quoted "0" to "1" and restores 3.4.0; the null result shows that this field
        // alone also stops the offer.
        local.edit("api/v1/update/index.json", "\"0\"", "\"1\"");
        local.edit("api/v1/update/index.json", "3.3.6", "3.4.0");
        assertNull(UpdateMgmt.getUpdateContents());

        // Parts compare as numbers: 3.10 beats 3.9.1 although 10 sorts before 9 as text; equal
        // versions are not newer, and 3.3 is older than 3.3.6.
        assertTrue(UpdateMgmt.isNewer("3.10", "3.9.1"));
        assertFalse(UpdateMgmt.isNewer("3.3.6", "3.3.6"));
        assertFalse(UpdateMgmt.isNewer("3.3", "3.3.6"));
    }

    @Test
    public void withoutExternalStorageNothingIsDownloaded() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        // mDownloadManager is the manager held by the utility; its shadow shows that no request
        // was made.
        DownloadUtil.downloadAPK(RuntimeEnvironment.getApplication(), local.server.url() + "/update/a.apk", "3.4.0");
        assertEquals(0, shadowOf(DownloadUtil.mDownloadManager).getRequestCount());
    }
}

/*
 * Drives the photo preview against a temporary DCIM/Camera folder that holds an empty shot.jpg,
 * with a 48x64 cached bitmap. setUp sets the preferences, storage path and bitmap before the
 * activity is built. Tests press buttons through click, which drains the main looper after each
 * press. save must run before collect, share or delete have a copy to act on, and next reads the
 * intents the activity started.
 */
package com.zalvilor.android.hicamera.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;

import com.zalvilor.android.cameralib.utils.CameraUtils;
import com.zalvilor.android.cameralib.utils.PrefsUtils;
import com.zalvilor.android.hicamera.R;
import com.zalvilor.android.hicamera.edit.EditImageActivity;
import com.zalvilor.android.hicamera.share.ShareActivity;

import org.junit.Before;
import org.robolectric.util.ReflectionHelpers;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

/** The photo preview the camera opens after a shot, with the saved shot's name. */
@RunWith(RobolectricTestRunner.class)
public class PreviewActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    private File storage;
    private File shot;
    private ActivityController<PreviewActivity> controller;
    private PreviewActivity activity;

    @Before
    public void setUp() throws Exception {
        // PrefsUtils keeps the first test's preferences in a static field: start from this test's.
        ReflectionHelpers.setStaticField(PrefsUtils.class, "prefs", null);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        storage = folder.newFolder("DCIM", "Camera");
        shot = new File(storage, "shot.jpg");
        assertTrue(shot.createNewFile());
        // The path is stored with a trailing slash, and the static storagePath is nulled so a
        // value left by another test is not reused.
        PrefsUtils.putString(app, CameraUtils.KEY_STORAGE_PATH, storage.getPath() + "/");
        CameraUtils.storagePath = null;
        // This is the bitmap the preview shows; the delete test checks it is nulled once the
        // activity finishes.
        CameraUtils.cachedBitmap = Bitmap.createBitmap(48, 64, Bitmap.Config.ARGB_8888);
        // orginFileName names the shot inside the storage folder; setup() takes the activity
        // through create, start and resume.
        controller = Robolectric.buildActivity(PreviewActivity.class,
                new Intent(app, PreviewActivity.class).putExtra("orginFileName", "shot.jpg")).setup();
        activity = controller.get();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // Idling runs whatever the click posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Saves and waits until the save button has turned into delete; returns the new file. */
    private File save() throws Exception {
        click(R.id.iv_save);
        // Polls at most 200 times at 10 ms each, about two seconds; if delete never shows, the
        // asserts below fail.
        for (int i = 0; i < 200 && activity.findViewById(R.id.iv_delete).getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.GONE, activity.findViewById(R.id.iv_save).getVisibility());
        // Two files are expected, shot.jpg and the saved copy; the copy is whichever name is not
        // shot.jpg.
        String[] names = storage.list();
        assertEquals(2, names.length);
        return new File(storage, "shot.jpg".equals(names[0]) ? names[1] : names[0]);
    }

    private Intent next() {
        // Removes and returns an intent the activity started, or null when none is left.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void savesOnceThenCollectsEditsAndShares() throws Exception {
        // Collecting before any save only shows the save_first toast.
        click(R.id.iv_collect);
        assertEquals(activity.getString(R.string.save_first), ShadowToast.getTextOfLatestToast());

        File copy = save();
        assertTrue(copy.length() > 0);
        click(R.id.iv_collect);
        // After the save, collect records the copy's path, not the original shot's.
        assertEquals(Arrays.asList(copy.getPath()), PrefsUtils.getList(app, "collected_pics"));

        click(R.id.iv_edit);
        Intent edit = next();
        assertEquals(EditImageActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("camera", edit.getStringExtra("source"));
        // The pause and resume mimic coming back from the editor before the next button is
        // pressed.
        controller.pause().resume();

        click(R.id.iv_share);
        Intent share = next();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(copy.getPath(), share.getStringExtra("photoPath"));
        // Sharing after a save writes no further file: the folder still holds the shot and one
        // copy.
        assertEquals(2, storage.list().length);

        click(R.id.iv_collect);
        // A second collect of the same photo removes it again, leaving the list empty.
        assertTrue(PrefsUtils.getList(app, "collected_pics").isEmpty());
    }

    @Test
    public void theSeventhEditAsksForARatingInsteadOnce() {
        // clickEdit is stored as 6, so this press is the seventh; it shows a dialog and starts no
        // activity.
        PrefsUtils.putFloat(app, "clickEdit", 6);
        click(R.id.iv_edit);
        assertNull(next());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        // Once the dialog is dismissed, the next press starts the editor as usual.
        click(R.id.iv_edit);
        assertEquals(EditImageActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void deleteRemovesTheShotAndItsCopyAndReturnsThePath() throws Exception {
        File copy = save();
        click(R.id.iv_collect);
        click(R.id.iv_delete);
        // Nothing is deleted until the dialog's positive button is pressed.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_positive).performClick();

        assertFalse(shot.exists());
        assertFalse(copy.exists());
        assertTrue(PrefsUtils.getList(app, "collected_pics").isEmpty());
        // The caller gets RESULT_OK with the copy's path under photoPath, and the cached bitmap is
        // cleared.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(copy.getPath(), shadowOf(activity).getResultIntent().getStringExtra("photoPath"));
        assertTrue(activity.isFinishing());
        assertNull(CameraUtils.cachedBitmap);
    }
}

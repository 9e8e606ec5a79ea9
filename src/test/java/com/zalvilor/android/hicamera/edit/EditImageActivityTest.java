/*
 * Drives EditImageActivity under Robolectric through the ways callers open it: a file path, a
 * "uri" source with a uri string, or the "camera" source backed by CameraUtils.cachedBitmap. The
 * tests check mode switching, saving and sharing, and the back-key flow. Helpers build the
 * activity with setup() and then idle the main looper, so fragment transactions posted during
 * start have landed before any lookup. editCameraPicture points the storage preference at a
 * temporary folder and clears the cached path so that preference is read. It then makes one rotate
 * edit, so the editor holds an unsaved change. Tests that use the camera source assign
 * cachedBitmap before opening the editor, because that static outlives a single test.
 */
package com.zalvilor.android.hicamera.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.zalvilor.android.cameralib.utils.CameraUtils;
import com.zalvilor.android.cameralib.utils.PrefsUtils;
import com.zalvilor.android.hicamera.R;
import com.zalvilor.android.hicamera.edit.mode.CropEditFragment;
import com.zalvilor.android.hicamera.edit.mode.RotateEditFragment;
import com.zalvilor.android.hicamera.share.ShareActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** The editor opened as its callers open it, its modes switched, the edit saved and shared, leaving asks first. */
@RunWith(RobolectricTestRunner.class)
public class EditImageActivityTest {

    /**
     * A fresh folder for each test, used for the JPEG inputs and as the save target; JUnit deletes
     * it afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void grant() {
        Application app = RuntimeEnvironment.getApplication();
        // Every test here starts with external-storage write permission already granted, unlike
        // SquareActivityTest, which walks through the request dialog.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Holds the controller of the most recently opened activity, so a test can drive pause and
     * resume on it; each call to open replaces it.
     */
    private ActivityController<EditImageActivity> controller;

    private EditImageActivity open(Intent intent) {
        // setup() runs create, start, post-create, resume and visible in that order, and the idle
        // that follows runs whatever the activity posted while starting.
        controller = Robolectric.buildActivity(EditImageActivity.class, intent).setup();
        ShadowLooper.idleMainLooper();
        return controller.get();
    }

    /** Opens the camera's 100x80 picture, saving into storagePath, and turns it a quarter. */
    private EditImageActivity editCameraPicture(String storagePath) {
        Application app = RuntimeEnvironment.getApplication();
        // With the trailing slash, a file saved here has storagePath itself as its parent folder,
        // which the save test asserts through getParentFile.
        PrefsUtils.putString(app, CameraUtils.KEY_STORAGE_PATH, storagePath + "/");
        // Cleared so CameraUtils reads the preference just written instead of a path cached by an
        // earlier test.
        CameraUtils.storagePath = null;
        // A blank 100x80 shot: after the quarter turn the edit is 80 wide and 100 high, and both
        // numbers are checked after saving.
        CameraUtils.cachedBitmap = Bitmap.createBitmap(100, 80, Bitmap.Config.ARGB_8888);
        EditImageActivity activity = open(new Intent(app, EditImageActivity.class).putExtra("source", "camera"));
        rotateQuarter(activity);
        return activity;
    }

    private static Fragment top(EditImageActivity activity, Class<?> mode) {
        // Returns null when no fragment carries that class's name as its tag; the tests use that
        // null to mean the mode is not open.
        return activity.getSupportFragmentManager().findFragmentByTag(mode.getName());
    }

    @Test
    public void opensAPhotoByPathOrUriAndSwitchesModes() throws Exception {
        File photo = folder.newFile("p.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A real 120x90 JPEG on disk, so both the path and the uri route decode an actual
            // file; width 120 and height 90 confirm each decode.
            Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Application app = RuntimeEnvironment.getApplication();
        EditImageActivity byPath = open(new Intent(app, EditImageActivity.class).putExtra("photoPath", photo.getPath()));
        Bitmap bitmap = byPath.getBitmap();
        assertNotNull(bitmap);
        assertEquals(120, bitmap.getWidth());
        // The preview must show the very Bitmap object the activity holds, not another one with
        // the same pixels.
        assertSame(bitmap, ((BitmapDrawable) ((ImageView) byPath.findViewById(R.id.iv_preview)).getDrawable()).getBitmap());

        byPath.findViewById(R.id.iv_crop).performClick();
        ShadowLooper.idleMainLooper();
        assertNotNull(top(byPath, CropEditFragment.class));
        // Opening a mode hides the editor's main fragment beneath it.
        assertTrue(byPath.getFragment().isHidden());
        byPath.findViewById(R.id.iv_rotate).performClick();
        // The main toolbar is tapped while crop covers it, and the test expects no rotate mode to
        // appear.
        assertNull(top(byPath, RotateEditFragment.class));

        // The mode's own back button removes it and shows the main fragment again, after which
        // rotate opens normally.
        top(byPath, CropEditFragment.class).getView().findViewById(R.id.iv_back).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(byPath.getFragment().isHidden());
        assertNull(top(byPath, CropEditFragment.class));
        byPath.findViewById(R.id.iv_rotate).performClick();
        ShadowLooper.idleMainLooper();
        assertNotNull(top(byPath, RotateEditFragment.class));

        EditImageActivity byUri = open(new Intent(app, EditImageActivity.class)
                .putExtra("source", "uri").putExtra("uri", Uri.fromFile(photo).toString()));
        assertEquals(90, byUri.getBitmap().getHeight());
    }

    /** Turns the picture a quarter in the rotate mode and confirms, as a user's first edit. */
    private static void rotateQuarter(EditImageActivity activity) {
        // Waits for the transaction so the rotate fragment and its view exist before the lookup on
        // the next line.
        activity.findViewById(R.id.iv_rotate).performClick();
        ShadowLooper.idleMainLooper();
        View mode = top(activity, RotateEditFragment.class).getView();
        mode.findViewById(R.id.tv_rotate_90).performClick();
        // iv_right1 is the mode's confirm button, which hands the turned picture back to the
        // editor.
        mode.findViewById(R.id.iv_right1).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** A key pressed and released, as the window delivers it. */
    private static void press(EditImageActivity activity, int key) {
        // Down and then up are both sent, so a handler watching either action sees the key; the
        // idle runs any dialog or transaction it posts.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void savesTheEditAndSharesItAndLeavingUnsavedAsksFirst() throws Exception {
        EditImageActivity activity = editCameraPicture(folder.getRoot().getPath());
        // The quarter turn counts as a change and swaps the 100x80 shot to 80 wide.
        assertTrue(activity.isChanged());
        assertEquals(80, activity.getBitmap().getWidth());

        // Back with an unsaved change shows a confirm dialog instead of finishing.
        press(activity, KeyEvent.KEYCODE_BACK);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(activity.isFinishing());
        // The negative choice leaves the editor open with the edit still in place.
        dialog.findViewById(R.id.confirm_negative).performClick();
        assertFalse(activity.isFinishing());

        // The main fragment's iv_right1 saves: a toast reports it, and ShareActivity is started
        // with the saved file's path.
        activity.getFragment().getView().findViewById(R.id.iv_right1).performClick();
        assertEquals(activity.getString(R.string.camera_picture_saved), ShadowToast.getTextOfLatestToast());
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertTrue(share.getBooleanExtra("isalice", false));
        File saved = new File(share.getStringExtra("photoPath"));
        // The file lands directly in the folder that editCameraPicture set as the storage path.
        assertEquals(folder.getRoot(), saved.getParentFile());
        // A height of 100 on disk shows that the rotated picture was saved, not the original
        // 80-high shot.
        assertEquals(100, BitmapFactory.decodeFile(saved.getPath()).getHeight());
        // After saving, the camera's shared static points at the edited bitmap.
        assertSame(activity.getBitmap(), CameraUtils.cachedBitmap);

        // The pause and resume sit between the save and the back press; with nothing unsaved, back
        // then finishes at once.
        controller.pause().resume();
        press(activity, KeyEvent.KEYCODE_BACK);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void exitingAnEditDropsItButKeepsTheCamerasSharedPicture() {
        Application app = RuntimeEnvironment.getApplication();
        Bitmap shot = Bitmap.createBitmap(100, 80, Bitmap.Config.ARGB_8888);
        // Kept in a local so the test can check afterwards that exiting recycles only the edited
        // bitmap and leaves this shared one usable.
        CameraUtils.cachedBitmap = shot;
        EditImageActivity activity = open(new Intent(app, EditImageActivity.class).putExtra("source", "camera"));
        rotateQuarter(activity);
        Bitmap edited = activity.getBitmap();
        press(activity, KeyEvent.KEYCODE_BACK);
        // Confirming the exit finishes the activity; the edited bitmap is recycled, but the
        // camera's shot is not.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_positive).performClick();
        assertTrue(activity.isFinishing());
        assertTrue(edited.isRecycled());
        assertFalse(shot.isRecycled());
    }

    @Test
    public void aMissingPictureClosesTheEditor() {
        // No cached bitmap and no uri extra: with nothing to load, the editor finishes during
        // setup.
        CameraUtils.cachedBitmap = null;
        EditImageActivity activity = open(new Intent(RuntimeEnvironment.getApplication(), EditImageActivity.class)
                .putExtra("source", "uri"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aSuccessfulShareResultIsPassedOnAndClosesTheEditor() throws Exception {
        EditImageActivity activity = editCameraPicture(folder.getRoot().getPath());
        activity.getFragment().getView().findViewById(R.id.iv_right1).performClick();
        Intent shared = new Intent().putExtra("photoPath", "shared.jpg");
        // Feeds ShareActivity's result back as RESULT_OK; the editor passes that same Intent
        // object on as its own result and finishes.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, shared);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertSame(shared, shadowOf(activity).getResultIntent());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aFailedSaveSaysSoAndKeepsTheEditUnsaved() throws Exception {
        // A regular file is given as the storage path, so saving into it as though it were a
        // folder fails.
        EditImageActivity activity = editCameraPicture(folder.newFile("not-a-folder").getPath());
        activity.getFragment().getView().findViewById(R.id.iv_right1).performClick();
        assertEquals(activity.getString(R.string.save_failed), ShadowToast.getTextOfLatestToast());
        // A failed save starts no share, and the edit still counts as unsaved, so back brings up
        // the prompt again.
        assertNull(shadowOf(activity).getNextStartedActivity());
        press(activity, KeyEvent.KEYCODE_BACK);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void backLeavesAModeForTheEditorThenLeavesTheEditor() {
        CameraUtils.cachedBitmap = Bitmap.createBitmap(100, 80, Bitmap.Config.ARGB_8888);
        EditImageActivity activity = open(new Intent(RuntimeEnvironment.getApplication(), EditImageActivity.class)
                .putExtra("source", "camera"));
        activity.findViewById(R.id.iv_crop).performClick();
        ShadowLooper.idleMainLooper();
        // With a mode open, back closes only that mode and shows the main fragment again; the
        // editor stays open.
        press(activity, KeyEvent.KEYCODE_BACK);
        assertFalse(activity.getFragment().isHidden());
        assertNull(top(activity, CropEditFragment.class));
        assertFalse(activity.isFinishing());

        // Keys other than back do not end the editor.
        press(activity, KeyEvent.KEYCODE_VOLUME_UP);
        assertFalse(activity.isFinishing());
        // With no mode open and no edit made, back finishes the editor straight away.
        press(activity, KeyEvent.KEYCODE_BACK);
        assertTrue(activity.isFinishing());
    }
}

/*
 * Starts SquareActivity with the VIEW and SEND intents another app would use and follows the
 * storage-permission requests it makes. It checks the square or own-shape JPEG written to the
 * storage folder, the share started for result, and the read_failed and save_failed toasts. answer
 * simulates the system dialog: it takes the last permission request and the dialog activity that
 * was started, then returns a result carrying the requested names and one grant value. The
 * asserted request codes are 12 when opening the picture and 11 when saving it.
 */
package com.zalvilor.android.hicamera.edit.mode.square;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.zalvilor.android.cameralib.utils.CameraUtils;
import com.zalvilor.android.cameralib.utils.PrefsUtils;
import com.zalvilor.android.hicamera.R;
import com.zalvilor.android.hicamera.camera.MediaStoreProvider;
import com.zalvilor.android.hicamera.share.ShareActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The square editor as another app opens it (VIEW or SEND of an image): the picture squared, saved in the storage folder and shared. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SquareActivityTest {

    /**
     * Holds the sent JPEG and the storage folder; it is removed after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Storage access not allowed yet, nor refused for good: each request goes to the system's dialog. */
    @Before
    public void askable() {
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // Set for both storage permissions, since reading the picture and saving it are requested
        // separately.
        packageManager.setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, true);
        packageManager.setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
    }

    private Uri photo() throws Exception {
        File photo = folder.newFile("sent.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A 60x40 landscape JPEG: squared it becomes 60x60, and kept to its own shape it stays
            // 60x40.
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return Uri.fromFile(photo);
    }

    private static SquareActivity start(Intent intent) {
        SquareActivity activity = Robolectric.buildActivity(SquareActivity.class, intent).setup().get();
        // Idled so work posted while starting has run before the test looks for a permission
        // request, a preview or a toast.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** The system's permission dialog answers the activity's last request. */
    private static void answer(Activity activity, int requestCode, int result) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Fails the test when the last request carries a different code, for example a save
        // request where a read request was expected.
        assertEquals(requestCode, request.requestCode);
        // The request appears as a started activity, and returning a result to it is what delivers
        // the grant or the denial.
        Intent dialog = shadowOf(activity).getNextStartedActivity();
        // The extras carry the requested names and a single grant value, which the activity
        // receives as its permission result.
        shadowOf(activity).receiveResult(dialog, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result}));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void anImageViewedFromAnotherAppIsSquaredSavedAndShared() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Registers MediaStoreProvider under the MediaStore authority, so the save in this test
        // has a media provider to reach.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        File storage = new File(folder.getRoot(), "storage");
        PrefsUtils.putString(app, CameraUtils.KEY_STORAGE_PATH, storage.getPath() + "/");
        // Cleared so that saving uses the storage path just written to preferences.
        CameraUtils.storagePath = null;
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(photo(), "image/jpeg");
        // The manifest must resolve an image VIEW intent to SquareActivity first.
        List<ResolveInfo> handlers = app.getPackageManager().queryIntentActivities(view, 0);
        assertEquals(SquareActivity.class.getName(), handlers.get(0).activityInfo.name);

        SquareActivity activity = start(view);
        // iv_right1 saves, and ShareActivity is started for result with the saved file's path.
        activity.findViewById(R.id.iv_right1).performClick();
        ShadowLooper.idleMainLooper();

        Intent share = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        File saved = new File(share.getStringExtra("photoPath"));
        assertEquals(storage, saved.getParentFile());
        byte[] jpeg = Files.readAllBytes(saved.toPath());
        Bitmap square = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        // 60x40 squared to its longer side gives 60x60.
        assertEquals(60, square.getWidth());
        assertEquals(60, square.getHeight());
        // Saving also sets RESULT_OK on the activity itself.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        // With the square off the picture keeps its own shape.
        activity.findViewById(R.id.btn_square).performClick();
        // Idled for a full second so that anything the toggle delayed has run before the second
        // save.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        activity.findViewById(R.id.iv_right1).performClick();
        ShadowLooper.idleMainLooper();
        share = shadowOf(activity).getNextStartedActivityForResult().intent;
        jpeg = Files.readAllBytes(new File(share.getStringExtra("photoPath")).toPath());
        Bitmap own = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        // The second save writes a new file, listed in the next share intent, and it keeps the
        // picture's own 60x40 shape.
        assertEquals(60, own.getWidth());
        assertEquals(40, own.getHeight());
    }

    @Test
    public void aSentImageOpensOnceReadingIsAllowedAndSavingDeniedSaysSo() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Both permissions start out denied, so opening the picture must first ask to read.
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, photo());
        SquareActivity activity = start(send);
        // Granting the read request with code 12 lets the sent picture load into the preview at
        // its width of 60.
        answer(activity, 12, PackageManager.PERMISSION_GRANTED);
        assertFalse(activity.isFinishing());
        ImageView preview = (ImageView) activity.findViewById(R.id.iv_preview);
        assertEquals(60, ((BitmapDrawable) preview.getDrawable()).getBitmap().getWidth());

        View save = activity.findViewById(R.id.iv_right1);
        save.performClick();
        // The save button stays disabled while the write request is pending and is enabled again
        // once that request is answered.
        assertFalse(save.isEnabled());
        // Denying write with code 11 ends in the save_failed toast.
        answer(activity, 11, PackageManager.PERMISSION_DENIED);
        assertTrue(save.isEnabled());
        assertEquals(app.getString(R.string.save_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void readingDeniedOrNothingSentSaysSoAndCloses() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The uri names a file that does not exist, and the read permission is then denied.
        SquareActivity denied = start(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("file:///none.jpg"), "image/jpeg"));
        answer(denied, 12, PackageManager.PERMISSION_DENIED);
        assertEquals(app.getString(R.string.read_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(denied.isFinishing());

        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Reset so the toast checked next comes from the second activity, not the first.
        ShadowToast.reset();
        // A SEND with no EXTRA_STREAM: reading is allowed, but there is nothing to open, so the
        // same read_failed toast appears and the activity closes.
        SquareActivity empty = start(new Intent(Intent.ACTION_SEND).setType("image/jpeg"));
        assertEquals(app.getString(R.string.read_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(empty.isFinishing());
    }
}

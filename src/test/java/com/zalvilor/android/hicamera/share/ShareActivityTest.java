/*
 * Opens ShareActivity as the viewer would, with a 4-byte file written to the gallery storage
 * folder as photoPath and isalice set. The tests then follow the intents its buttons start. The
 * share tests check the ACTION_SEND intent, its read grant and content URI. They then resolve that
 * URI through a FileProvider built from the manifest entry, to show that a receiving app can read
 * the file. Each click is captured with getNextStartedActivity, which records the intent but does
 * not launch it.
 */
package com.zalvilor.android.hicamera.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.support.v4.content.FileProvider;
import android.widget.TextView;

import com.zalvilor.android.hicamera.MainActivity;
import com.zalvilor.android.hicamera.R;
import com.zalvilor.android.hicamera.gallery.GalleryActivityTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** The share screen as the viewer opens it: a photo shared to apps through the FileProvider; home, camera and edit shortcuts. */
@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {
    /**
     * Must match the provider authority in the manifest; the provider is looked up by this name
     * below.
     */
    private static final String AUTHORITY = "com.zalvilor.android.hicamera.fileProvider";
    private Application app;
    private ShareActivity share;

    @Before
    public void open() throws Exception {
        app = RuntimeEnvironment.getApplication();
        File photo = new File(GalleryActivityTest.storage(), "shot.jpg");
        // Passes if the folder already exists or mkdirs creates it.
        assertTrue(photo.getParentFile().exists() || photo.getParentFile().mkdirs());
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // Four bytes of text rather than a real JPEG; the provider query later expects a SIZE
            // of 4.
            out.write("jpeg".getBytes());
        }
        Intent intent = new Intent(app, ShareActivity.class);
        intent.putExtra("photoPath", photo.getPath());
        intent.putExtra("isalice", true);
        share = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
    }

    /**
     * Returns null when the click starts nothing, as with an app that is not installed.
     */
    private Intent click(int id) {
        share.findViewById(id).performClick();
        return shadowOf(share).getNextStartedActivity();
    }

    @Test
    public void sharesThePhotoToAnInstalledAppThroughTheFileProvider() throws Exception {
        PackageInfo instagram = new PackageInfo();
        instagram.packageName = ShareActivity.INSTAGRAM_PACKAGE;
        // Registering a PackageInfo under that name makes the package manager report the app as
        // installed, so the share targets it directly.
        shadowOf(app.getPackageManager()).installPackage(instagram);

        Intent send = click(R.id.ll_ins);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        assertEquals(ShareActivity.INSTAGRAM_PACKAGE, send.getPackage());
        // Without the read grant the receiving app could not open the content URI.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri photo = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(AUTHORITY, photo.getAuthority());
        assertTrue(photo.getPath().endsWith("/DCIM/Selfie Camera Lite/shot.jpg"));
        String tags = send.getStringExtra(Intent.EXTRA_TEXT);
        // The text sent in EXTRA_TEXT is also put on the clipboard, and a toast points to it.
        assertEquals(tags, ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText());
        assertEquals(app.getString(R.string.share_ins_clip_tips), ShadowToast.getTextOfLatestToast());

        // the receiving app finds the photo through the manifest's provider
        Robolectric.buildContentProvider(FileProvider.class).create(
                app.getPackageManager().resolveContentProvider(AUTHORITY, PackageManager.GET_META_DATA));
        // FileProvider needs the manifest meta-data loaded above for its path rules; the query
        // returns the file's display name and its 4-byte size.
        try (Cursor file = app.getContentResolver().query(photo, null, null, null, null)) {
            assertTrue(file.moveToFirst());
            assertEquals("shot.jpg", file.getString(file.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(4, file.getLong(file.getColumnIndex(OpenableColumns.SIZE)));
        }
    }

    @Test
    public void anAppNotInstalledIsToldAndTheGenericSlotSharesToAnyApp() {
        // Nothing is started when the app is missing; only the toast appears.
        assertNull(click(R.id.ll_facebook));
        assertEquals("That app is not installed", ShadowToast.getTextOfLatestToast());

        // on the global channel the WhatsApp slot is the generic share
        assertEquals("More", ((TextView) share.findViewById(R.id.tv_whatspp)).getText().toString());
        // This slot's intent sets no package, so any app that accepts an image can take it.
        Intent send = click(R.id.ll_whatsapp);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertNull(send.getPackage());
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().startsWith("content://" + AUTHORITY + "/"));
    }

    @Test
    public void shortcutsGoHomeToTheCameraTheMaskCameraOrTheGallery() {
        // Both flags must be set: each shortcut opens MainActivity in a new, cleared task.
        int newTask = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        int[] menus = {R.id.v_facial, R.id.v_fun, R.id.v_edit};
        // menus[i] is expected to start MainActivity with actions[i].
        String[] actions = {MainActivity.ACTION_CAMERA, MainActivity.ACTION_GLCAMERA, MainActivity.ACTION_EDIT};
        for (int i = 0; i < menus.length; i++) {
            Intent home = click(menus[i]);
            assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
            assertEquals(actions[i], home.getAction());
            assertEquals(newTask, home.getFlags() & newTask);
        }
        Intent home = click(R.id.v_goHome);
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // The home button sends no action; its flags are not checked.
        assertNull(home.getAction());
    }
}

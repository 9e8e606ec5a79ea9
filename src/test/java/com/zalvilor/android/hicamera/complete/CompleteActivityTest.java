/*
 * Opens CompleteActivity with the intent the swap-face screen builds: a native ad unit id and the
 * path of a saved photo. The photo is both saved as a JPEG at that path and placed in
 * CameraUtils.cachedBitmap, and the preview is compared against that bitmap. The test then shares
 * to Instagram through a FileProvider content URI and taps the edit menu, which opens MainActivity
 * for the gallery and finishes the screen.
 */
package com.zalvilor.android.hicamera.complete;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zalvilor.android.cameralib.utils.CameraUtils;
import com.zalvilor.android.hicamera.MainActivity;
import com.zalvilor.android.hicamera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** The result screen as the swap-face screen opens it. */
@RunWith(RobolectricTestRunner.class)
public class CompleteActivityTest {

    @Test
    public void showsThePhotoAndAnAdSharesItAndGoesHome() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A 40 by 30 ARGB_8888 bitmap is enough to show up in the preview and be written as a
        // JPEG.
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        File file = new File(app.getFilesDir(), "swap.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        CameraUtils.cachedBitmap = photo;
        PackageInfo instagram = new PackageInfo();
        instagram.packageName = "com.instagram.android";
        // Registers Instagram's package with Robolectric's package manager so the share row has an
        // installed app to target.
        shadowOf(app.getPackageManager()).installPackage(instagram);

        Intent intent = new Intent(app, CompleteActivity.class)
                .putExtra(CompleteActivity.INTENT_ADID, app.getString(R.string.native_ad_unitid_swapface))
                .putExtra(CompleteActivity.INTENT_PATH, file.getPath());
        CompleteActivity screen = Robolectric.buildActivity(CompleteActivity.class, intent).setup().get();
        // Runs work the screen posted to the main looper during setup, such as filling the ad
        // container, before anything is checked.
        shadowOf(Looper.getMainLooper()).idle();

        ImageView preview = screen.findViewById(R.id.iv_preview);
        assertEquals(photo, ((BitmapDrawable) preview.getDrawable()).getBitmap());
        // At least one view has been added to the ad container.
        assertTrue(((ViewGroup) screen.findViewById(R.id.ad_container)).getChildCount() > 0);

        preview.performClick();
        // The share must be an ACTION_SEND intent addressed to the Instagram package itself.
        screen.findViewById(R.id.lyt_instagram).performClick();
        Intent send = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.instagram.android", send.getPackage());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.zalvilor.android.hicamera.fileProvider", stream.toString().substring(0, 52));
        // Without the read grant flag, the receiving app could not open the content URI.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        screen.findViewById(R.id.menu_edit).performClick();
        Intent home = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // The edit button starts MainActivity with action "action_gallery" and finishes this
        // screen.
        assertEquals("action_gallery", home.getAction());
        assertTrue(screen.isFinishing());
    }
}

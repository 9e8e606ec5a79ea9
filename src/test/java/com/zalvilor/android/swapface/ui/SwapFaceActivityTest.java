/*
 * Runs SwapFaceActivity on a photo placed in CameraUtils.cachedBitmap, with face materials from
 * the local server, one front camera, granted permissions and a temporary DCIM/Camera folder as
 * the storage path. start() builds each screen and keeps its controller so tearDown can destroy
 * every screen built, and idle() drains the main and io loopers the screens' work runs on.
 * FaceMaterialMgr is a singleton that keeps its types, so setUp and tearDown both reset it. The
 * tests cover a swap followed by a save, a photo with no face leading to a retake, and Save and
 * Back before any swap.
 */
package com.zalvilor.android.swapface.ui;

import static com.zalvilor.android.hicamera.content.LocalServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvilor.android.base.LooperCenter;
import com.zalvilor.android.cameralib.utils.CameraUtils;
import com.zalvilor.android.cameralib.utils.PrefsUtils;
import com.zalvilor.android.hicamera.R;
import com.zalvilor.android.hicamera.camera.mask.MaskCameraActivity;
import com.zalvilor.android.hicamera.complete.CompleteActivity;
import com.zalvilor.android.hicamera.content.LocalServerRule;
import com.zalvilor.android.swapface.material.FaceMaterialMgr;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The swap-face screen on the photo it is handed, with the face materials from the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SwapFaceActivityTest {
    /**
     * SKIN is the colour the face detection picks out, and MATERIAL the colour of the served face
     * material, which shows in the preview once a swap is done.
     */
    private static final int SKIN = Color.rgb(220, 170, 140);
    private static final int MATERIAL = Color.rgb(30, 80, 200);
    @Rule
    public LocalServerRule local = new LocalServerRule();
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Each controller built by start(), destroyed in the order built.
     */
    private final ArrayList<ActivityController<?>> started = new ArrayList<>();
    private File storage;

    @Before
    public void setUp() throws Exception {
        ReflectionHelpers.setStaticField(PrefsUtils.class, "prefs", null);
        newMaterialTypes();
        // One camera at id 0, front facing with orientation 90, replaces any camera info from
        // earlier tests.
        ShadowCamera.clearCameraInfo();
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        info.orientation = 90;
        ShadowCamera.addCameraInfo(0, info);
        // Both permissions are granted up front, so no screen stops to ask for them.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        storage = folder.newFolder("DCIM", "Camera");
        // The path ends in a slash, and storagePath is cleared so the next read does not reuse a
        // value from an earlier test; the save test checks that files land in this folder.
        PrefsUtils.putString(app, CameraUtils.KEY_STORAGE_PATH, storage.getPath() + "/");
        CameraUtils.storagePath = null;
    }

    @After
    public void tearDown() {
        for (ActivityController<?> controller : started) {
            controller.pause().stop().destroy();
        }
        idle();
        // Resetting after the test too leaves the singleton empty for whatever runs next.
        newMaterialTypes();
    }

    /** The material types are fetched once a process; each test has its own server. */
    private static void newMaterialTypes() {
        // With fetched false and types emptied, the next screen fetches the types again from this
        // test's server.
        ReflectionHelpers.setField(FaceMaterialMgr.getInstance(), "fetched", false);
        ReflectionHelpers.<List<?>>getField(FaceMaterialMgr.getInstance(), "types").clear();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(LooperCenter.getInstance().getLooper("io")).idle();
    }

    /**
     * Builds and sets up the screen, records its controller for tearDown, and idles once so its
     * first queued work runs.
     */
    private <T extends android.app.Activity> T start(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        started.add(controller);
        idle();
        return controller.get();
    }

    /** A grey photo, with a skin patch (the face the detection stand-in finds) when face. */
    private static Bitmap photo(boolean face) {
        Bitmap bitmap = Bitmap.createBitmap(96, 128, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GRAY);
        // The skin patch covers x 16 to 79 and y 32 to 95, so (48, 64) lies inside the face and
        // (4, 4) outside it.
        for (int y = 32; face && y < 96; y++) {
            for (int x = 16; x < 80; x++) {
                bitmap.setPixel(x, y, SKIN);
            }
        }
        return bitmap;
    }

    /** Taps the first face material on the screen's material page, once the types are in. */
    private static void tapMaterial(SwapFaceActivity screen) throws Exception {
        ViewPager pager = screen.findViewById(R.id.face_material_viewpager);
        // The types arrive in the background, so this waits until the pager has a page and its
        // grid has items before tapping.
        await(() -> {
            idle();
            return pager.getChildCount() > 0 && ((GridView) pager.getChildAt(0)).getCount() > 0;
        });
        ((GridView) pager.getChildAt(0)).performItemClick(null, 0, 0);
    }

    private static Bitmap preview(SwapFaceActivity screen) {
        // The preview's drawable is read as a BitmapDrawable.
        return ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.iv_preview)).getDrawable()).getBitmap();
    }

    @Test
    public void aTappedMaterialsFaceIsPutOntoThePhotosFaceSavedAndTheResultScreenOpens() throws Exception {
        CameraUtils.cachedBitmap = photo(true);
        SwapFaceActivity screen = start(SwapFaceActivity.class, new Intent(app, SwapFaceActivity.class));
        tapMaterial(screen);
        // The swap is done once the face's centre shows the material colour.
        await(() -> {
            idle();
            return preview(screen).getPixel(48, 64) == MATERIAL;
        });
        // Grey away from the face is untouched.
        assertEquals(Color.GRAY, preview(screen).getPixel(4, 4));
        // The material tabs' titles read on the dark strip, and the shown tab's on its light background.
        TextView tab = (TextView) ((ViewGroup) ((ViewGroup) screen.findViewById(R.id.face_indicator)).getChildAt(0)).getChildAt(0);
        assertEquals(Color.WHITE, tab.getTextColors().getDefaultColor());
        assertEquals(app.getColor(R.color.store_background),
                tab.getTextColors().getColorForState(new int[]{android.R.attr.state_selected}, 0));

        // Saving starts CompleteActivity with the swap-face ad unit and the path of a non-empty
        // .jpg written to the storage folder.
        screen.findViewById(R.id.download).performClick();
        Intent result = shadowOf(screen).getNextStartedActivity();
        assertEquals(CompleteActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(screen.getString(R.string.native_ad_unitid_swapface), result.getStringExtra("intent_adid"));
        File saved = new File(result.getStringExtra("intent_path"));
        assertEquals(storage, saved.getParentFile());
        assertTrue(saved.getName().endsWith(".jpg") && saved.length() > 0);
    }

    @Test
    public void aPhotoWithNoFaceAsksForARetakeWithTheCameraItCameFrom() throws Exception {
        CameraUtils.cachedBitmap = photo(false);
        SwapFaceActivity screen = start(SwapFaceActivity.class, new Intent(app, SwapFaceActivity.class));
        tapMaterial(screen);
        await(() -> {
            idle();
            // With no face found, the screen shows a RetakeDialog.
            return ShadowDialog.getLatestDialog() instanceof RetakeDialog;
        });
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_retake).performClick();
        // Retaking finishes this screen and starts SwapfaceCameraActivity.
        assertTrue(screen.isFinishing());
        Intent retake = shadowOf(screen).getNextStartedActivity();
        assertEquals(SwapfaceCameraActivity.class.getName(), retake.getComponent().getClassName());
        // cachedBitmap is cleared so that a non-null value after the shot shows the camera wrote a
        // new one.
        CameraUtils.cachedBitmap = null;
        SwapfaceCameraActivity camera = start(SwapfaceCameraActivity.class, retake);
        camera.findViewById(R.id.iv_shutter).performClick();
        await(() -> {
            // Each poll moves the clock forward 100 ms, so work the camera screen has timed runs.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return shadowOf(camera).peekNextStartedActivity() != null;
        });
        assertEquals(SwapFaceActivity.class.getName(), shadowOf(camera).getNextStartedActivity().getComponent().getClassName());
        assertNotNull(CameraUtils.cachedBitmap);
        assertTrue(camera.isFinishing());

        // Opened with isfrommask true, the same retake goes to MaskCameraActivity.
        screen = start(SwapFaceActivity.class, new Intent(app, SwapFaceActivity.class).putExtra("isfrommask", true));
        tapMaterial(screen);
        // A single idle is enough here for the retake dialog to show.
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_retake).performClick();
        assertEquals(MaskCameraActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void beforeASwapSaveWritesNothingAndBackAsksBeforeLeaving() {
        CameraUtils.cachedBitmap = photo(true);
        SwapFaceActivity screen = start(SwapFaceActivity.class, new Intent(app, SwapFaceActivity.class));
        // Back before any swap asks first and does not finish the screen.
        screen.findViewById(R.id.back).performClick();
        assertFalse(screen.isFinishing());
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_positive).performClick();
        assertTrue(screen.isFinishing());

        screen = start(SwapFaceActivity.class, new Intent(app, SwapFaceActivity.class));
        // Saving before a swap shows save_failed, starts no screen and writes no file.
        screen.findViewById(R.id.download).performClick();
        assertEquals(screen.getString(R.string.save_failed), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals(0, storage.list().length);
        // Back on this screen finishes it with no dialog.
        screen.findViewById(R.id.back).performClick();
        assertTrue(screen.isFinishing());
    }
}

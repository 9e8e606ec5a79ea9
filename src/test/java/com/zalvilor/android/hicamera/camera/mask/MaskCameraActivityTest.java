/*
 * Starts MaskCameraActivity with two fake cameras, a temporary storage folder and a local server,
 * then follows each launch mode through to a saved photo. Work runs on two loopers, main and the
 * LooperCenter io looper, and idle drains each of them once, in that order. await repeats the
 * drain until a condition holds, because results can pass back and forth between the loopers.
 * masks reads the controller's mask list by reflection, so a test can compare it with MaskLoader's
 * result for the same cache folder.
 */
package com.zalvilor.android.hicamera.camera.mask;

import static com.zalvilor.android.hicamera.content.LocalServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import com.zalvilor.android.app.HiApplication;
import com.zalvilor.android.base.LooperCenter;
import com.zalvilor.android.cameralib.CameraController;
import com.zalvilor.android.cameralib.utils.CameraUtils;
import com.zalvilor.android.cameralib.utils.PrefsUtils;
import com.zalvilor.android.hicamera.R;
import com.zalvilor.android.hicamera.camera.mask.data.model.Material;
import com.zalvilor.android.hicamera.content.LocalServerRule;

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

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.mask.g;

/** The mask camera as the home and loading screens start it, its material grid, capture and preview. */
@RunWith(RobolectricTestRunner.class)
public class MaskCameraActivityTest {
    @Rule
    public LocalServerRule local = new LocalServerRule();
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    private File storage;
    private ActivityController<MaskCameraActivity> controller;
    private MaskCameraActivity activity;

    @Before
    public void setUp() throws Exception {
        ShadowCamera.clearCameraInfo();
        // Camera 0 faces back and camera 1 faces front, both at 90 degrees; this replaces whatever
        // camera info the shadow held before.
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id == 0 ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
            info.orientation = 90;
            ShadowCamera.addCameraInfo(id, info);
        }
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        storage = folder.newFolder("DCIM", "Camera");
        // The storage path keeps its trailing slash, and storagePath is nulled so no value from
        // another test is reused.
        PrefsUtils.putString(app, CameraUtils.KEY_STORAGE_PATH, storage.getPath() + "/");
        CameraUtils.storagePath = null;
        // The Application's start installs the built-in packs on the "io" looper.
        shadowOf(LooperCenter.getInstance().getLooper("io")).idle();
    }

    @After
    public void tearDown() {
        // Every test calls start, so controller is set by the time this runs.
        controller.pause().stop().destroy();
    }

    private void start(Intent intent) {
        controller = Robolectric.buildActivity(MaskCameraActivity.class, intent).setup();
        activity = controller.get();
        idle();
    }

    /**
     * This is one pass only: work the io looper posts back to main waits for the next call.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(LooperCenter.getInstance().getLooper("io")).idle();
    }

    private List<g> masks() throws Exception {
        // cameraController is private, and this string must match the activity's field name.
        Field field = MaskCameraActivity.class.getDeclaredField("cameraController");
        field.setAccessible(true);
        return ((CameraController) field.get(activity)).getGpuImage().masks;
    }

    /** Shoots and opens the preview screen it starts; saves there and returns the file. */
    private File shootAndSave() throws Exception {
        activity.findViewById(R.id.tv_take_picture).performClick();
        idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MaskPreviewActivity.class.getName(), next.getComponent().getClassName());
        // The preview is built from the exact intent the camera started, so it receives the shot's
        // extras.
        MaskPreviewActivity preview = Robolectric.buildActivity(MaskPreviewActivity.class, next).setup().get();
        preview.findViewById(R.id.iv_save).performClick();
        // The save counts as done once the save button is disabled.
        await(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return !preview.findViewById(R.id.iv_save).isEnabled();
        });
        // The folder starts empty in each test, so one file means exactly one saved photo.
        File[] files = storage.listFiles();
        assertEquals(1, files.length);
        return files[0];
    }

    @Test
    public void aBuiltInMaskFromTheLoadingScreenIsAppliedShotPreviewedAtFourThreeAndSaved() throws Exception {
        // intent_type 0 with a material extra; its pack is among those the io drain in setUp
        // installs.
        start(new Intent(app, MaskCameraActivity.class).putExtra("intent_type", 0)
                .putExtra("material", new Material(0, -2, 100015, 1)));
        assertEquals(MaskLoader.loadMasks(new File(HiApplication.cacheDirPath, "mask/100015")).size(), masks().size());
        assertFalse(masks().isEmpty());

        File photo = shootAndSave();
        // The default 4/3 ratio in portrait gives a bitmap 480 wide and 640 high, since 480/640 is
        // 3/4.
        assertEquals("4/3", CameraUtils.previewRatio);
        assertEquals(480, CameraUtils.cachedBitmap.getWidth());
        assertEquals(640, CameraUtils.cachedBitmap.getHeight());
        assertTrue(photo.length() > 0);
    }

    @Test
    public void aFrameLiesOverThePreviewAndTheRatioButtonMakesASquareShot() throws Exception {
        start(new Intent(app, MaskCameraActivity.class).putExtra("intent_type", 1)
                .putExtra("frame_material", new Material(1, -2, 200010, 1)));
        // The frame material's image is already on iv_frame once the activity has started.
        assertNotNull(((ImageView) activity.findViewById(R.id.iv_frame)).getDrawable());
        activity.findViewById(R.id.tv_ratio).performClick();
        assertEquals("1/1", ((TextView) activity.findViewById(R.id.tv_ratio)).getText().toString());

        shootAndSave();
        assertEquals("1/1", CameraUtils.previewRatio);
        // The square ratio keeps the 480 width and makes the height match it.
        assertEquals(480, CameraUtils.cachedBitmap.getWidth());
        assertEquals(480, CameraUtils.cachedBitmap.getHeight());
    }

    @Test
    public void aServerPackIsDownloadedFromItsTabAppliedAndShot() throws Exception {
        start(new Intent(app, MaskCameraActivity.class).putExtra("intent_type", 2));
        final TabLayout tabs = (TabLayout) activity.findViewById(R.id.tab_type);
        // The tabs arrive from the local server; five are expected, and the fifth reads animals.
        await(() -> {
            idle();
            return tabs.getTabCount() == 5;
        });
        assertEquals("animals", tabs.getTabAt(4).getText().toString());
        tabs.getTabAt(4).select();
        // A one-slot array lets the lambda hand the found grid out, because captured locals must
        // be effectively final.
        final GridView[] grid = new GridView[1];
        await(() -> {
            idle();
            grid[0] = (GridView) activity.findViewById(R.id.grid_view);
            return grid[0] != null && position(grid[0], 1002) >= 0;
        });
        int position = position(grid[0], 1002);
        final Material hat = (Material) grid[0].getAdapter().getItem(position);
        // The first click on a pack that is not yet downloaded starts the download, so its status
        // is polled until DOWNLOADED.
        grid[0].performItemClick(null, position, position);
        await(() -> {
            idle();
            return hat.status == DownloadStatus.DOWNLOADED;
        });
        // A second click, once the download is done, applies the pack.
        grid[0].performItemClick(null, position, position);
        idle();

        assertEquals(MaskLoader.loadMasks(new File(HiApplication.cacheDirPath, "mask/1002")).size(), masks().size());
        assertNotNull(shootAndSave());
    }

    private static int position(GridView grid, int id) {
        // The grid's adapter must be a WrapperListAdapter. The search runs over the wrapped
        // adapter and returns -1 if no Material has the id.
        ListAdapter adapter = ((WrapperListAdapter) grid.getAdapter()).getWrappedAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof Material && ((Material) adapter.getItem(i)).id == id) {
                return i;
            }
        }
        return -1;
    }
}

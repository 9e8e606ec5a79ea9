/*
 * Runs CameraActivity under Robolectric with two shadow cameras: back id 0 and front id 1, both at
 * 90 degrees. Permissions are granted and the save folder is a temporary DCIM/Camera directory.
 * Each test starts the screen as home does, idles 300 ms, then drives views and reads private
 * fields by reflection: the controller's camera, saveLock, stickerId and collageMode. Shots are
 * checked through the next started PreviewActivity, whose orginFileName extra names the saved
 * file, and through CameraUtils.cachedBitmap. CameraUtils statics and the RecentPhotoManager
 * singleton are reset around every test because they outlive one test's Application.
 */
package com.zalvilor.android.hicamera.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zalvilor.android.cameralib.CameraController;
import com.zalvilor.android.cameralib.FilterRecyclerView;
import com.zalvilor.android.cameralib.utils.CameraUtils;
import com.zalvilor.android.cameralib.utils.PrefsUtils;
import com.zalvilor.android.hicamera.R;
import com.zalvilor.android.hicamera.gallery.GalleryActivity;
import com.zalvilor.android.hicamera.view.CameraAdjustBar;
import com.zalvilor.android.hicamera.view.snap.SnapBitmapView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageVignetteFilter;
import jp.co.cyberagent.android.gpuimage.g;

/** The beauty camera screen started as the home screen starts it. */
@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    private File storage;
    private CameraActivity activity;

    @Before
    public void setUp() throws Exception {
        // Removes any registered camera info so that only the two cameras below exist.
        ShadowCamera.clearCameraInfo();
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            // Id 0 faces back and id 1 faces front; the screen opens id 1 first, as the first test
            // checks.
            info.facing = id == 0 ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
            info.orientation = 90;
            ShadowCamera.addCameraInfo(id, info);
        }
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        storage = folder.newFolder("DCIM", "Camera");
        // The screen takes its save folder from this preference. Clearing the cached storagePath
        // makes this value the one used, and clearing cachedBitmap drops any earlier shot.
        PrefsUtils.putString(app, CameraUtils.KEY_STORAGE_PATH, storage.getPath() + "/");
        CameraUtils.storagePath = null;
        CameraUtils.cachedBitmap = null;
        // Also runs before the test, so a singleton left by an earlier run is released first.
        newRecentPhotos();
    }

    /** The recent-photo singleton lives as long as the Application: each test's Application gets its own. */
    @After
    public void newRecentPhotos() throws Exception {
        // The static instance field is private, so it is read by reflection. release runs before
        // the field is nulled.
        Field instance = RecentPhotoManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        if (instance.get(null) != null) {
            ((RecentPhotoManager) instance.get(null)).release();
        }
        instance.set(null, null);
    }

    private void start() {
        activity = Robolectric.buildActivity(CameraActivity.class, new Intent(app, CameraActivity.class)).setup().get();
        // 300 ms of looper time lets the camera open and the preview start before the first
        // assertion.
        idle(300);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private <T> T field(String name) throws Exception {
        Field field = CameraActivity.class.getDeclaredField(name);
        field.setAccessible(true);
        // Unchecked cast: the caller's type parameter picks the field's type, so a wrong T fails
        // only where the value is used.
        return (T) field.get(activity);
    }

    private Camera camera() throws Exception {
        return this.<CameraController>field("cameraController").camera;
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // Idles 500 ms after each click so delayed work started by the click can run.
        idle(500);
    }

    /** Waits for the saved shot's preview screen and returns the file it names. */
    private File preview() throws Exception {
        // Polls up to 300 times until an activity has been started. Each round sleeps 20 ms for
        // background saving and idles 100 ms of looper time. peek leaves the intent in place for
        // the get below.
        for (int i = 0; i < 300 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
            Thread.sleep(20);
            idle(100);
        }
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), next.getComponent().getClassName());
        // The extra holds a bare file name, resolved against the storage folder.
        return new File(storage, next.getStringExtra("orginFileName"));
    }

    private void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // A single-pointer event at (x, y) with down and event time both now.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void opensTheFrontCameraWithTheControlsOnAndBeautyLevelTwo() throws Exception {
        start();
        // The front camera, id 1, is open and previewing at start.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(camera()).isPreviewing());
        assertTrue(activity.findViewById(R.id.iv_take_picture).isEnabled());
        // At beauty level two the tv_beauty_three tab carries the beauty_selected colour.
        assertEquals(activity.getResources().getColor(R.color.beauty_selected),
                ((ColorDrawable) activity.findViewById(R.id.tv_beauty_three).getBackground()).getColor());
    }

    @Test
    public void shutterSavesThePhotoInTheStorageFolderAndOpensThePreview() throws Exception {
        start();
        click(R.id.iv_take_picture);
        File photo = preview();
        assertTrue(photo.length() > 0);
        // The file lands in the configured folder, and the shot is also kept in cachedBitmap.
        assertEquals(photo.getParentFile(), storage);
        assertNotNull(CameraUtils.cachedBitmap);
    }

    @Test
    public void volumeKeyAndTouchCaptureShootUnlessSwitchedOffAndFlashLightsOnlyForTheShot() throws Exception {
        // With the volume-key preference off, volume down starts nothing.
        PrefsUtils.putBoolean(app, "volume_key_to_take_picture", false);
        start();
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        idle(500);
        assertNull(shadowOf(activity).peekNextStartedActivity());

        CameraAdjustBar bar = (CameraAdjustBar) activity.findViewById(R.id.layout_menu);
        // Touch capture is turned on and the screen switches to the back camera before flash modes
        // are added.
        activity.findViewById(R.id.tv_adjust_touch).performClick();
        activity.findViewById(R.id.tv_top_menu_switch).performClick();
        Camera back = camera();
        // The back camera's shadow parameters gain off, on and torch modes, so the flash button
        // has modes to step through.
        Camera.Parameters params = back.getParameters();
        shadowOf(params).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_ON,
                Camera.Parameters.FLASH_MODE_TORCH);
        back.setParameters(params);
        bar.getFlashView().performClick();
        View preview = activity.findViewById(R.id.surfaceView);
        touch(preview, MotionEvent.ACTION_DOWN, 100, 100);
        touch(preview, MotionEvent.ACTION_UP, 100, 100);
        // During the touch shot the flash runs as torch; once the photo is saved it is back to
        // off.
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, back.getParameters().getFlashMode());
        // Idles 2.5 s for the capture to complete.
        idle(2500);
        assertTrue(preview().exists());
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, back.getParameters().getFlashMode());
    }

    @Test
    public void selfTimerShootsWhenTheRingHasCountedDown() throws Exception {
        start();
        activity.findViewById(R.id.tv_adjust_interval).performClick();
        click(R.id.iv_take_picture);
        // 500 ms after the click nothing has been captured, so the timer is holding the shot;
        // preview() then waits for it.
        assertNull(CameraUtils.cachedBitmap);
        assertTrue(preview().exists());
    }

    @Test
    public void switchesCameraFocusesWhereTappedAndZoomsByPinch() throws Exception {
        start();
        activity.findViewById(R.id.tv_top_menu_switch).performClick();
        // The back camera, id 0, is open after the switch.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        Camera back = camera();
        Camera.Parameters params = back.getParameters();
        // One focus area and zoom up to 5 are enabled so that tap focus and pinch zoom can act.
        shadowOf(params).setMaxNumFocusAreas(1);
        params.set("zoom-supported", "true");
        params.set("max-zoom", "5");
        back.setParameters(params);

        View preview = activity.findViewById(R.id.surfaceView);
        touch(preview, MotionEvent.ACTION_DOWN, 100, 100);
        touch(preview, MotionEvent.ACTION_UP, 100, 100);
        // A tap sets one focus area at the touch point, switches to auto focus and requests
        // autofocus.
        assertTrue(shadowOf(back).hasRequestedAutoFocus());
        assertEquals(1, back.getParameters().getFocusAreas().size());
        assertEquals(Camera.Parameters.FOCUS_MODE_AUTO, back.getParameters().getFocusMode());

        long now = SystemClock.uptimeMillis();
        // Pointer 0 stays at (0, 0) while pointer 1 starts at (100, 100) and moves out 50 px per
        // step to (200, 200).
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        props[1].id = 1;
        for (int spread = 0; spread < 3; spread++) {
            MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
            coords[1].x = 100 + 50 * spread;
            coords[1].y = 100 + 50 * spread;
            // The first event is the second pointer going down, with its index 1 shifted into the
            // action; later events are moves.
            int action = spread == 0 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)
                    : MotionEvent.ACTION_MOVE;
            preview.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        }
        // That spread raises zoom to 2 of the maximum 5.
        assertEquals(2, back.getParameters().getZoom());
    }

    private static void pick(RecyclerView list, int position) {
        // Scrolls so the holder is bound, idling 100 ms for the layout before the lookup.
        list.scrollToPosition(position);
        idle(100);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void filterIntensityIsRememberedPerFilterWithExposureVignetteAndBeauty() throws Exception {
        start();
        // ll_filter opens the filter panel with its carousel and intensity slider.
        click(R.id.ll_filter);
        FilterRecyclerView filters = (FilterRecyclerView) activity.findViewById(R.id.rcy_filter_selector);
        SeekBar intensity = (SeekBar) activity.findViewById(R.id.seekbar_filter_intensity);
        pick(filters, 3);
        idle(2500);
        intensity.setProgress(70);
        // setProgress alone is not a drag. Calling onStopTrackingTouch stores 70 for the filter at
        // position 3.
        shadowOf(intensity).getOnSeekBarChangeListener().onStopTrackingTouch(intensity);
        pick(filters, 4);
        // Position 4 has nothing stored, so the slider shows the default 50; back on 3 it shows
        // the stored 70.
        assertEquals(50, intensity.getProgress());
        pick(filters, 3);
        assertEquals(70, intensity.getProgress());

        activity.findViewById(R.id.tv_adjust_range).performClick();
        ((SeekBar) activity.findViewById(R.id.exposure_seekBar)).setProgress(80);
        assertEquals("Exposure +30", ((TextView) activity.findViewById(R.id.tv_filterName)).getText().toString());
        activity.findViewById(R.id.tv_adjust_vignette).performClick();
        click(R.id.iv_camera_beauty);
        click(R.id.fl_beauty_four);
        // Only exposure was moved, so the vignette sits at index 1 right after it. fl_beauty_four
        // sets step 3 on the g at index 2.
        List<GPUImageFilter> chain = ((GPUImageFilterGroup) filters.getFilters()).getFilters();
        assertTrue(chain.get(1) instanceof GPUImageVignetteFilter);
        assertEquals(3, ((g) chain.get(2)).step);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aTwoByTwoCollageTakesFourShotsAndSavesOneImage() throws Exception {
        start();
        // One plain shot first, with its preview consumed, so that the next started activity is
        // the collage's preview.
        click(R.id.iv_take_picture);
        preview();
        click(R.id.ll_mosaic);
        RecyclerView templates = (RecyclerView) activity.findViewById(R.id.rcy_template);
        // Template position 3 is the one that takes four shots, as the loop below shows.
        pick(templates, 3);
        List<Integer> shown = new ArrayList<>();
        // Held so that the collage is still being composed when another template is tapped.
        synchronized (this.<Object>field("saveLock")) {
            // No preview opens during the four shots, and each shot records the stickerId shown
            // when it was taken.
            for (int shot = 0; shot < 4; shot++) {
                assertNull(shadowOf(activity).peekNextStartedActivity());
                shown.add(this.<Integer>field("stickerId"));
                click(R.id.iv_take_picture);
            }
            // Waits, still holding saveLock, until collageMode turns off after the fourth shot.
            for (int i = 0; i < 300 && this.<Boolean>field("collageMode"); i++) {
                Thread.sleep(20);
                idle(100);
            }
            pick(templates, 0);
        }
        preview();
        // Two files: the plain first shot and the collage.
        assertEquals(2, storage.list().length);
        Bitmap collage = CameraUtils.cachedBitmap;
        int width = collage.getWidth();
        // The check is width = height * 3 / 4 in integer math, so the collage is portrait 3:4.
        assertEquals(width, collage.getHeight() * 3 / 4);
        // Each cell's lower left corner shows the emoji shown while its shot was taken.
        for (int cell = 0; cell < 4; cell++) {
            Bitmap emoji = BitmapFactory.decodeStream(app.getAssets().open(shown.get(cell) + ".png"));
            // Cell n sits at column n % 2 and row n / 2. The sampled point is width/24 in from the
            // cell's left edge and up from its bottom edge. For cell 3 that gives x = width/2 +
            // width/24 and y = height - width/24.
            assertEquals(emoji.getPixel(0, 0), collage.getPixel(cell % 2 * width / 2 + width / 24,
                    (cell / 2 + 1) * collage.getHeight() / 2 - width / 24));
        }
        // rect_view is hidden once the collage is done.
        assertEquals(View.GONE, activity.findViewById(R.id.rect_view).getVisibility());
    }

    @Test
    public void aPickedStickerLiesOnThePreviewAndIsDrawnIntoThePhoto() throws Exception {
        start();
        click(R.id.ll_sticker);
        // ll_sticker shows the sticker panel.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lyt_sticker).getVisibility());
        GridView grid = (GridView) activity.findViewById(R.id.v_grid);
        // Clicks the first grid item through the adapter's own view, so the SnapBitmapView gets
        // that sticker's bitmap.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        SnapBitmapView snap = (SnapBitmapView) activity.findViewById(R.id.rl_snapBitmap);
        assertNotNull(snap.getResultBitmap());
        click(R.id.iv_take_picture);
        preview();
        // The shot's drawing record: the sticker, scaled to 110 x 110 when picked, is drawn over the frame.
        assertTrue(shadowOf(CameraUtils.cachedBitmap).getDescription().contains("scaled to 110 x 110"));
    }

    @Test
    public void galleryButtonShowsTheNewestPhotoAndOpensTheGallery() throws Exception {
        // A MediaStore provider registered under the media authority answers the screen's query
        // for the inserted row.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        File photo = new File(storage, "a.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, photo.getPath());
        // This is the only row, so it is the newest photo whatever its date.
        values.put(MediaStore.Images.Media.DATE_MODIFIED, 1);
        app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        start();
        ImageView thumbnail = (ImageView) activity.findViewById(R.id.ll_gallery_icon);
        Object placeholder = thumbnail.getDrawable();
        // Polls up to 200 times until the thumbnail no longer shows the drawable it had at start.
        for (int i = 0; i < 200 && thumbnail.getDrawable() == placeholder; i++) {
            Thread.sleep(20);
            idle(50);
        }
        assertNotSame(placeholder, thumbnail.getDrawable());

        click(R.id.ll_gallery);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), next.getComponent().getClassName());
        // The gallery is opened with premode 1.
        assertEquals(1, next.getIntExtra("premode", 0));
    }
}

/*
 * Drives CameraController against Robolectric's shadow cameras. Each test registers its cameras
 * through addCamera after setUp has cleared any left over. open() builds a controller, gives it a
 * GLSurfaceView and reopens the camera. The tests expect that step to open a device, set the
 * preview and picture sizes, hand the camera to the GPUImage renderer and start the preview. They
 * cover choosing front or back, switching, tap-to-focus with its metering area, a flash mode set
 * before opening, choosing a picture size from the offered sizes, and a captured frame reaching
 * the filter group.
 */
package com.zalvilor.android.cameralib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.widget.ImageView;

import com.zalvilor.android.hicamera.camera.FocusHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.cl;

/** Opening, switching, focusing and the capture path, driven the way CameraActivity drives CameraController. */
@RunWith(RobolectricTestRunner.class)
public class CameraControllerTest {
    private Activity activity;

    @Before
    public void setUp() {
        // The shadow keeps camera info in static state, so clearing it stops cameras from an
        // earlier test being counted.
        ShadowCamera.clearCameraInfo();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static void addCamera(int id, int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        ShadowCamera.addCameraInfo(id, info);
    }

    private CameraController open() {
        CameraController controller = new CameraController(activity, "2");
        controller.setGlSurfaceView(new GLSurfaceView(activity));
        // With both cameras registered, the first test expects this call with true to open the
        // front camera, id 1.
        controller.reopenCamera(true);
        return controller;
    }

    @Test
    public void opensFrontCameraSwitchesFocusesAndReleases() {
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
        CameraController controller = open();
        GPUImage renderer = controller.getGpuImage();

        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertFalse(controller.isBackCamera());
        Camera front = controller.camera;
        Camera.Parameters params = front.getParameters();
        assertEquals(640, params.getPreviewSize().width);
        assertEquals(480, params.getPreviewSize().height);
        // The picture's width over height must come within 0.1 of 4:3.
        assertEquals(4f / 3, (float) params.getPictureSize().width / params.getPictureSize().height, 0.1f);
        assertSame(front, renderer.camera);
        // The renderer mirrors the front camera's preview, and it stops mirroring after the switch
        // to the back camera.
        assertTrue(renderer.flipHorizontal);
        assertTrue(shadowOf(front).isPreviewing());
        assertEquals(640, renderer.previewSize.width);

        controller.switchCamera();
        // Switching releases the front camera, opens id 0 and gives the new camera to the same
        // renderer.
        assertTrue(shadowOf(front).isReleased());
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertTrue(controller.isBackCamera());
        assertSame(controller.camera, renderer.camera);
        assertFalse(renderer.flipHorizontal);

        final List<Boolean> focused = new ArrayList<>();
        // A tap at (100,200) on a 1080 x 1440 view asks the camera to focus, and the callback
        // records the result.
        FocusHelper.focusOnPoint(controller.getCamera(), 100, 200, 1080, 1440, new ImageView(activity),
                new Camera.AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean success, Camera camera) {
                        focused.add(success);
                    }
                });
        assertTrue(shadowOf(controller.camera).hasRequestedAutoFocus());
        // The shadow never calls the focus callback by itself, so the test delivers one result by
        // hand.
        shadowOf(controller.camera).invokeAutoFocusCallback(true, controller.camera);
        assertEquals(1, focused.size());

        // A tap in the bottom-right corner keeps the metering square inside -1000..1000.
        FocusHelper.focusOnPoint(controller.getCamera(), 1079, 1439, 1080, 1440, new ImageView(activity), null);
        Rect metering = controller.camera.getParameters().getMeteringAreas().get(0).rect;
        assertEquals(1000, metering.right);
        assertEquals(1000, metering.bottom);
        // With right at 1000 and a width of 450, the square's left edge is at 550.
        assertEquals(450, metering.width());

        Camera back = controller.camera;
        controller.releaseCamera();
        assertTrue(shadowOf(back).isReleased());
        // Releasing also clears the controller's camera field.
        assertNull(controller.camera);
    }

    @Test
    public void withOneCameraTheBackOneOpensAndTheStoredFlashModeIsApplied() {
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        CameraController controller = new CameraController(activity, "2");
        // The flash mode is set before any camera is open and is expected on the camera's
        // parameters once it opens.
        controller.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
        controller.reopenCamera(false);

        // With only a back camera registered, the pair check is false and id 0 opens.
        assertFalse(controller.hasFrontAndBackCamera());
        assertTrue(controller.isBackCamera());
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertEquals(Camera.Parameters.FLASH_MODE_ON, controller.camera.getParameters().getFlashMode());
    }

    /** Picture size: a preview that is not 4:3 still gets the smallest 4:3 picture with a short side of at least 960. */
    @Test
    public void aWidePreviewStillGetsTheSmallestFourByThreePictureOfAtLeast960() {
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        // Sizes set on this probe's parameters are read back by the controller's camera for the
        // same id, and the probe is released before open() runs.
        Camera probe = Camera.open(0);
        Camera.Parameters offered = probe.getParameters();
        offered.set("preview-size-values", "1920x1080,1280x720");
        offered.set("picture-size-values", "4000x3000,3264x2448,1920x1080,640x480,320x240");
        probe.release();

        CameraController controller = open();

        Camera.Size picture = controller.camera.getParameters().getPictureSize();
        // Of the offered sizes, only 4000x3000, 3264x2448, 640x480 and 320x240 are 4:3. A short
        // side of at least 960 keeps the first two, and the smaller of those is 3264x2448.
        assertEquals(3264, picture.width);
        assertEquals(2448, picture.height);
    }

    @Test
    public void captureRequestReturnsAFrameOfThePreviewSizeAsShown() {
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        CameraController controller = open();
        final List<Bitmap> frames = new ArrayList<>();

        // The filter group's a(Bitmap) receives each captured frame.
        controller.setGpuFilterGroup(new cl() {
            @Override
            public void a(Bitmap bitmap) {
                frames.add(bitmap);
            }
        });
        controller.setFilterEnabled(true);

        // Enabling the filter produces exactly one frame before the call returns.
        assertEquals(1, frames.size());
        assertNotNull(frames.get(0));
        // The back camera at 90 degrees shows its 640x480 frames upright.
        assertEquals(480, frames.get(0).getWidth());
        assertEquals(640, frames.get(0).getHeight());
    }
}

/*
 * Opens, configures, switches and releases the device camera and hands its preview to a GPUImage
 * instance, which also receives the filters, masks and mirroring set here. The constructor picks
 * the camera id. openCamera opens or reuses the camera, configureParameters sets sizes and modes,
 * and stopAndRelease tears the camera down; reopenCamera and switchCamera chain these steps. The
 * preview size is remembered across reopens and cleared only by switchCamera. Both takePicture
 * methods write the raw JPEG to a cache file, then decode, downsample, crop and rotate it on a
 * worker thread, and deliver the result on the thread that called them.
 */
package com.zalvilor.android.cameralib;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.util.Log;
import android.view.Display;

import com.zalvilor.android.cameralib.analytics.Analytics;
import com.zalvilor.android.cameralib.callback.TakePictureCallback;
import com.zalvilor.android.cameralib.utils.CameraUtils;
import com.ralsadex.framework.log.DebugLog;
import com.ralsadex.framework.c.b;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.cl;
import jp.co.cyberagent.android.gpuimage.mask.controller.CameraFaceFrameConsumer;

/**
 * 相机操作类
 */
public class CameraController implements CameraOperations {

    /**
     * Static, so it is shared by all instances and overwritten by every constructor; it only feeds
     * the preview width target in configureParameters.
     */
    private static int screenWidth;

    /**
     * Null whenever no camera is open; openCamera reuses a non-null camera instead of opening
     * another.
     */
    public android.hardware.Camera camera;

    /**
     * Kept across openCamera calls so a reopen keeps the same preview size; switchCamera sets it
     * to null so the next camera chooses its own.
     */
    private android.hardware.Camera.Size previewSize;
    /**
     * Chosen again on every configureParameters call, unlike previewSize.
     */
    private android.hardware.Camera.Size pictureSize;

    private CameraHelper cameraHelper;

    private Activity activity;

    /**
     * The id openCamera uses; switchCamera toggles it between the front and back ids.
     */
    private int cameraId = 0;

    private int frontCameraId = -1;
    private int backCameraId = -1;

    /**
     * 闪光灯模式
     */
    private String flashMode = android.hardware.Camera.Parameters.FLASH_MODE_OFF;

    private int pendingState = 0;

    String albumName;

    /**
     * 手机屏幕方向
     */
    int orientationDegrees = 0;

    /**
     * 拍照方向
     */
    int pictureRotation = 0;

    private GPUImage gpuImage;


    /**
     * Needs an Activity for window, screen-size and cache access. The front camera is the starting
     * choice only when both a front and a back camera exist; otherwise the back id is used. No
     * camera is opened here; reopenCamera opens the first one.
     */
    public CameraController(Activity activity, String albumName) {
        this.activity = activity;
        this.albumName = albumName;

        cameraHelper = new CameraHelper();
        gpuImage = new GPUImage(activity);

        screenWidth = CameraUtils.getScreenSize(CameraController.this.activity).x;

        frontCameraId = cameraHelper.findCameraId(1);
        backCameraId = cameraHelper.findCameraId(0);
        // A -1 lookup result is replaced by 1 for front and 0 for back, so both ids hold a value
        // even when the lookup finds nothing.
        frontCameraId = frontCameraId != -1 ? frontCameraId : 1;
        backCameraId = backCameraId != -1 ? backCameraId : 0;

        if (hasFrontAndBackCamera()) {
            cameraId = frontCameraId;
        } else {
            cameraId = backCameraId;
        }
    }

    public int getCameraId() {
        return cameraId;
    }

    public Camera getCameraInstance() {
        return camera;
    }

    /**
     * The degree is only logged and forwarded; it does not change orientationDegrees or
     * pictureRotation, which come from the display and from OrientationManager.
     */
    public void setDeviceOrientation(int degree) {
        Log.d("orientation", "setDeviceOrientation: " + degree);
        CameraFaceFrameConsumer.a().a(degree);
    }



    /**
     * With release false, an open camera is kept and only reconfigured, because openCamera opens a
     * new one only when camera is null; with true it is closed first and opened fresh. previewSize
     * is not cleared, so the earlier choice is reused.
     */
    public void reopenCamera(boolean release) {
        if (release)
            stopAndRelease();
        openCamera(cameraId);
    }

    public void releaseCamera() {
        stopAndRelease();
    }

    public void setGlSurfaceView(GLSurfaceView glSurfaceView) {
        gpuImage.a(glSurfaceView);
    }

    public GPUImage getGpuImage() {
        return gpuImage;
    }

    public void setFilter(jp.co.cyberagent.android.gpuimage.a.a_2 filter) {
        gpuImage.a(filter);
    }

    public void setMirrored(boolean mirrored) {
        gpuImage.b(mirrored);
    }

    public void setGpuFilterGroup(cl gpuFilterGroup) {
        gpuImage.a(gpuFilterGroup);
    }

    public void setFilterEnabled(boolean filterEnabled) {
        gpuImage.a(filterEnabled);
    }

    public void setMaskFilter(jp.co.cyberagent.android.gpuimage.mask.a_2 mask) {
        gpuImage.a(mask);
    }

    public boolean isShowingMask() {
        return gpuImage.b();
    }

    public boolean isRecording() {
        return gpuImage.d();
    }

    public boolean hasFrontAndBackCamera() {
        return cameraHelper.hasFrontFacingCamera() && cameraHelper.hasBackFacingCamera();
    }

    public void switchCamera() {
        // Release must come first, because openCamera would otherwise reuse the open camera
        // instead of opening the other one.
        stopAndRelease();
        // Clearing it makes configureParameters choose a size from the new camera's supported
        // list.
        previewSize = null;

        if (cameraId == frontCameraId) {
            cameraId = backCameraId;
        } else {
            cameraId = frontCameraId;
        }
        openCamera(cameraId);
    }

    public void setMasks(ArrayList<jp.co.cyberagent.android.gpuimage.mask.g> mask) {
        gpuImage.a(mask);
    }

    /**
     * Order matters: display orientation is computed before configureParameters, and the preview
     * size is read back from the camera afterwards, so gpuImage gets the size the camera holds
     * after configuration. If opening fails, the method returns silently and camera stays null.
     */
    private void openCamera(int cameraId) {
        if(camera == null) {
            camera = openCameraById(cameraId);
        }

        if (camera == null) {
            return;
        }

        Display display = CameraController.this.activity.getWindowManager().getDefaultDisplay();
        int rotation = display.getRotation();
        // Uses the field this.cameraId rather than the parameter; every caller passes the field,
        // so the two match.
        orientationDegrees = cameraHelper.getDisplayOrientation(this.cameraId, rotation);

        configureParameters();

        CameraHelper.CameraInfoHolder info = new CameraHelper.CameraInfoHolder();
        cameraHelper.readCameraInfo(this.cameraId, info);
        // Only a camera whose info reports facing 1 gets true for this argument.
        boolean flipHorizontal = info.facing == 1;
        gpuImage.a(camera, orientationDegrees, flipHorizontal, false);

        // This local shadows the field and holds what the camera reports after
        // configureParameters; if reading it throws, the gpuImage size call is skipped.
        Camera.Size previewSize = null;
        try {
            Camera.Parameters params = camera.getParameters();
            previewSize = params.getPreviewSize();
        } catch (Exception e) {
            if (b.isDebug()) {
                b.logException(e);
            }
        }
        if (previewSize != null) {
            gpuImage.a(previewSize, cameraId);
        }
    }

    /**
     * Returns null instead of throwing when opening fails; the exception is reported to Analytics.
     */
    private Camera openCameraById(int cameraId) {
        Camera camera = null;
        try {
            camera = cameraHelper.open(cameraId);
        } catch (Exception e) {
            Analytics.getInstance().reportException(this.activity, e);
        }

        return camera;
    }

    /**
     * Stops preview, detaches texture and callback, then releases. camera becomes null even when a
     * step throws, so the next openCamera always opens a new instance.
     */
    private void stopAndRelease() {

        // 释放Camera
        if (camera != null) {
            try {
                camera.stopPreview();
                camera.setPreviewTexture(null);
                camera.setPreviewCallback(null);
                camera.release();
            } catch (Exception e) {
                Analytics.getInstance().reportException(this.activity, e);
            }
        }
        camera = null;
    }

    /**
     * Works on one Parameters copy and commits it with a single setParameters call at the end. Any
     * mode the camera does not list is left as it was, and if getParameters fails nothing is
     * changed.
     */
    private void configureParameters() {
        Camera.Parameters params = null;
        try {
            params = camera.getParameters();
        } catch (Exception ex) {
            return;
        }
        if (params == null) {
            return;
        }

        // The preview size is chosen once per camera. Later opens of the same camera reuse it;
        // switchCamera clears it.
        if (previewSize == null) {
            final float DEFAULT_ASPECT_RATIO = 1.33f;
            float targetRatio = DEFAULT_ASPECT_RATIO;
            List<android.hardware.Camera.Size> sizeList = params.getSupportedPreviewSizes();
            // Example: a 1080-pixel-wide screen gives 1080 - 300 = 780, which is above 600 and
            // becomes the minimum short side; a 720-pixel screen gives 420, so 600 is kept.
            int defaultWidth = 600;
            int minDeltaTarget = screenWidth - 300;
            if (minDeltaTarget > 600) {
                defaultWidth = minDeltaTarget;
            }
            previewSize = chooseBestSize(sizeList, targetRatio, defaultWidth);
        }

        // Whatever the preview's ratio, the picture is 4:3 with a short side of at least 960.
        pictureSize = chooseBestSize(params.getSupportedPictureSizes(), 1.33f, 960);

        if (previewSize != null) {
            params.setPreviewSize(previewSize.width, previewSize.height);
        }
        if (pictureSize != null) {
            params.setPictureSize(pictureSize.width, pictureSize.height);
        }

        List<String> availableFocusModes = params.getSupportedFocusModes();
        // Continuous picture focus is set only when listed; otherwise the camera's current focus
        // mode stays.
        if (availableFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        List<String> flashModes = params.getSupportedFlashModes();
        if (flashModes != null) {
            // The stored flashMode, which may have been set before any camera was open, is applied
            // here only when this camera supports it.
            if (flashModes.contains(flashMode)) {
                params.setFlashMode(flashMode);
            }
        }

        List<String> antiBandingModes = params.getSupportedAntibanding();
        if (antiBandingModes != null) {
            if (antiBandingModes.contains(Camera.Parameters.ANTIBANDING_AUTO)) {
                params.setAntibanding(Camera.Parameters.ANTIBANDING_AUTO);
            }
        }
        List<String> whiteModes = params.getSupportedWhiteBalance();
        if (whiteModes != null) {
            if (whiteModes.contains(Camera.Parameters.WHITE_BALANCE_AUTO)) {
                params.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);
            }
        }
        try {
            camera.setParameters(params);
        } catch (Exception e) {
            Analytics.getInstance().reportException(this.activity, e);
        }
    }

    /**
     * Picks a size using a target ratio and a minimum short side, minDelta. Returns null for a
     * null or empty list and the sole element of a one-element list. The list is sorted in place,
     * largest short side first, so the caller's list is reordered.
     */
    private Camera.Size chooseBestSize(List<Camera.Size> supportedPreviewSizes, float aspectRatio, int minDelta) {
        if (supportedPreviewSizes == null || supportedPreviewSizes.size() == 0) {
            return null;
        }

        int n = supportedPreviewSizes.size();
        if (n == 1) {
            return supportedPreviewSizes.get(0);
        }

        Collections.sort(supportedPreviewSizes, sizeComparator);

        int index = 0;
        Camera.Size firstSize = supportedPreviewSizes.get(0);

        // 最大尺寸的短边是否仍小于目标值
        boolean firstTooSmall = !((firstSize.height < firstSize.width || firstSize.width >= minDelta)
                && (firstSize.height >= firstSize.width || firstSize.height >= minDelta));

        if (firstTooSmall) {
            // 取第一个比例匹配的尺寸
            Iterator<Camera.Size> iterator = supportedPreviewSizes.iterator();
            // Stops at the first, and therefore largest, ratio-matching size; with no match, index
            // ends at the list size.
            while (iterator.hasNext() && !isAspectRatioMatch(iterator.next(), aspectRatio)) {
                index++;
            }
        } else {
            // 取短边不小于目标值的最后一个比例匹配尺寸
            int lastMatchIndex = 0;
            // Walks from largest to smaller, remembering the latest ratio match whose short side
            // still reaches minDelta, and stops at the first size below it. Example with ratio
            // 1.33 and minDelta 780: 1920x1080 (1.78, no match), 1440x1080 (match, lastMatchIndex
            // 1), 1280x960 (match, 2), then 1280x720 stops the walk and 1280x960 is returned.
            for (Camera.Size size : supportedPreviewSizes) {
                if (size.height > size.width) {
                    if (size.width < minDelta) {
                        index = lastMatchIndex;
                        break;
                    } else if (isAspectRatioMatch(size, aspectRatio)) {
                        lastMatchIndex = index;
                    }
                } else {
                    if (size.height < minDelta) {
                        index = lastMatchIndex;
                        break;
                    } else if (isAspectRatioMatch(size, aspectRatio)) {
                        lastMatchIndex = index;
                    }
                }
                index++;
            }
            // The loop ends without a break when every size reaches minDelta. In either exit,
            // lastMatchIndex is still 0 if nothing in range matched, which selects the largest
            // size.
            if (index == supportedPreviewSizes.size()) {
                index = lastMatchIndex;
            }
        }

        // Reached when no size matched the ratio. The last, smallest size
        // is returned.
        if (index == supportedPreviewSizes.size()) {
            index--;
        }
        return supportedPreviewSizes.get(index);
    }

    /**
     * Orders sizes by their shorter side, largest first; equal short sides compare as equal, and
     * Collections.sort keeps their input order because it is stable. Example: 1280x720 (short side
     * 720) sorts before 640x480 (480).
     */
    public class PreviewSizeComparator implements Comparator {

        @Override
        public int compare(Object lhs, Object rhs) {
            Camera.Size lhsSize, rhsSize;
            lhsSize = (Camera.Size) lhs;
            rhsSize = (Camera.Size) rhs;

            return compareBySmallerSide(lhsSize, rhsSize);
        }

        public int compareBySmallerSide(Camera.Size lhsSize, Camera.Size rhsSize) {
            int lhsNum;
            int rhsNum;

            lhsNum = lhsSize.width > lhsSize.height ? lhsSize.height : lhsSize.width;
            rhsNum = rhsSize.width > rhsSize.height ? rhsSize.height : rhsSize.width;

            if (lhsNum == rhsNum) {
                return 0;
            } else {
                return lhsNum > rhsNum ? -1 : 1;
            }
        }
    }

    private PreviewSizeComparator sizeComparator = new PreviewSizeComparator();

    /**
     * Divides width by height, so only landscape sizes can match a ratio above 1: 1280x960 gives
     * 1.333 and matches 1.33, while 1920x1080 gives 1.778 and does not. The tolerance is 0.1 on
     * either side.
     */
    private boolean isAspectRatioMatch(Camera.Size size, float aspectRatio) {
        return Math.abs((float) size.width / size.height - aspectRatio) <= 0.1f;
    }

    /**
     * Remembers the mode even with no camera open, so configureParameters applies it on the next
     * open if supported. With a camera open it is applied at once, without a support check, and a
     * failure is swallowed.
     */
    @Override
    public void setFlashMode(String flashMode) {
        this.flashMode = flashMode;
        if (camera != null) {
            try {
                Camera.Parameters parameters = camera.getParameters();
                parameters.setFlashMode(flashMode);
                camera.setParameters(parameters);
            } catch (Exception e) {
                if (b.isDebug()) {
                    b.logException(e);
                }
            }
        }
    }

    @Override
    public String getFlashMode() {
        return flashMode;
    }

    @Override
    public android.hardware.Camera getCamera() {
        return this.camera;
    }


    /**
     * 拍摄照片
     *
     * @param isResetPreview 是否重置预览
     * @param isDevice       为true时使用屏幕方向作为拍照方向
     * @param listener       回调
     */
    public void takePicture(final boolean isResetPreview, final boolean isDevice, final TakePictureCallback listener, final int w, final int h) {

        // w and h go straight to cropAndRotate. Nothing happens when no camera is open.
        if (this.camera == null) {
            return;
        }

        Camera.ShutterCallback shutterCallback = null;
        // The shutter callback is empty; whether one is passed at all depends on the language
        // check and the mute state, and otherwise null is passed.
        if( "ko".equals(CameraUtils.language) || "ja".equals(CameraUtils.language) || !CameraUtils.isMute(activity)) {
            shutterCallback = new Camera.ShutterCallback() {
                @Override
                public void onShutter() {
                }
            };
        }
        // Bound to the calling thread's Looper, so this method must run on a thread that has one,
        // and listener.onPictureReady runs on that thread.
        final Handler handler = new Handler();
        this.camera.takePicture(shutterCallback, null, new android.hardware.Camera.PictureCallback() {
            @Override
            public void onPictureTaken(final byte[] data, android.hardware.Camera camera) {
                if (data == null) {
                    return;
                }

                try {
                    // The raw JPEG bytes go to a cache file before decoding; a write failure is
                    // only logged, and the capture goes on from the in-memory data.
                    OutputStream outputStream = ImageUtils.openOutputStream(CameraController.this.activity,
                            CameraController.this.activity.getCacheDir() + ".alice_tmp_picture.jpg");
                    try {
                        outputStream.write(data);
                        outputStream.flush();
                    } finally {
                        outputStream.close();
                    }
                } catch (FileNotFoundException e) {
                    DebugLog.e("CameraController", e.getMessage());
                } catch (IOException e) {
                    DebugLog.e("CameraController", e.getMessage());
                }

                // Computed when the picture arrives, from the orientation OrientationManager
                // reports at that moment; it is stored in the shared pictureRotation field that
                // the worker thread reads.
                pictureRotation = cameraHelper.getCaptureOrientation(
                        cameraId, OrientationManager.getInstance().getOrientation());

                // Preview stops after a capture; it is restarted after 100 ms only when
                // isResetPreview is true and the camera has not been released in the meantime.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (CameraController.this.camera != null) {
                            if (isResetPreview) {
                                CameraController.this.camera.startPreview();
                            }
                        }
                    }
                }, 100);

                // Set before the worker starts, so the worker uses the display-based
                // orientationDegrees instead of the device orientation.
                if (isDevice) {
                    pictureRotation = orientationDegrees;
                }

                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        if (data == null) {
                            return;
                        }

                        Bitmap bitmap = null;
                        Camera.Parameters params = null;
                        // If the camera was released or getParameters throws, the full JPEG is
                        // decoded without downsampling.
                        if (CameraController.this.camera != null) {
                            try {
                                params = CameraController.this.camera.getParameters();
                            } catch (RuntimeException ex) {
                                params = null;
                            }
                        }

                        if (params == null) {
                            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                        } else {
                            Camera.Size picSize = params.getPictureSize();
                            if (picSize != null) {
                                // The sample size comes from the configured picture size and
                                // CameraUtils.getMaxImageSize for the album; BitmapFactory then
                                // reduces each dimension by that factor while decoding.
                                int scale = CameraUtils.calculateInSampleSize(picSize.width, picSize.height, CameraUtils.getMaxImageSize(activity, albumName));
                                InputStream inputStream = null;
                                try {
                                    BitmapFactory.Options options = new BitmapFactory.Options();
                                    options.inSampleSize = scale;
                                    inputStream = new ByteArrayInputStream(data);
                                    bitmap = BitmapFactory.decodeStream(inputStream, null, options);
                                    inputStream.close();
                                    inputStream = null;
                                } catch (Exception e) {
                                }finally {
                                    if (inputStream != null) {
                                        try {
                                            inputStream.close();
                                        } catch (IOException e) {
                                        }
                                    }
                                }
                            }

                        }

                        // A failed decode, or a null picture size, ends here silently and the
                        // listener is never called.
                        if (bitmap == null) {
                            return;
                        }

                        // The result is stored in the static CameraUtils.cachedBitmap and read
                        // back from there when the handler runs.
                        CameraUtils.cachedBitmap = ImageUtils.cropAndRotate(CameraController.this.activity, bitmap, albumName, pictureRotation, cameraId, w, h);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onPictureReady(CameraUtils.cachedBitmap);
                            }
                        });
                    }
                }).start();
            }
        });
    }

    /**
     * True only when the current id equals the back id, including the fallback value 0.
     */
    public boolean isBackCamera() {
        return cameraId == backCameraId;
    }

    /**
     * Same capture path as the five-argument takePicture, except that the preview is not
     * restarted, rotation always comes from OrientationManager, cropAndRotate receives 1 and 1,
     * and a null callback is allowed.
     */
    public void takePicture(final TakePictureCallback callback) {
        if (camera == null) {
            return;
        }
        Camera.ShutterCallback shutterCallback = null;
        if( "ko".equals(CameraUtils.language) || "ja".equals(CameraUtils.language) || !CameraUtils.isMute(activity)) {
            shutterCallback = new Camera.ShutterCallback() {
                @Override
                public void onShutter() {
                }
            };
        }

        final Handler handler = new Handler();
        camera.takePicture(shutterCallback, null, new android.hardware.Camera.PictureCallback() {
            @Override
            public void onPictureTaken(final byte[] data, android.hardware.Camera camera) {

                if (data == null) {
                    return;
                }

                try {
                    OutputStream outputStream = ImageUtils.openOutputStream(CameraController.this.activity,
                            CameraController.this.activity.getCacheDir() + ".alice_tmp_picture.jpg");
                    try {
                        outputStream.write(data);
                        outputStream.flush();
                    } finally {
                        outputStream.close();
                    }
                } catch (FileNotFoundException e) {
                    DebugLog.e("CameraController", e.getMessage());
                } catch (Exception e) {
                    DebugLog.e("CameraController", e.getMessage());
                }

                pictureRotation = cameraHelper.getCaptureOrientation(
                        cameraId, OrientationManager.getInstance().getOrientation());
                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        if (data == null) {
                            return;
                        }

                        Bitmap bitmap = null;
                        Camera.Parameters params = null;
                        if (CameraController.this.camera != null) {
                            try {
                                params = CameraController.this.camera.getParameters();
                            } catch (RuntimeException ex) {
                                params = null;
                            }
                        }

                        if (params == null) {
                            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                        } else {
                            Camera.Size picSize = params.getPictureSize();
                            if (picSize != null) {
                                int scale = CameraUtils.calculateInSampleSize(picSize.width, picSize.height, CameraUtils.getMaxImageSize(CameraController.this.activity, albumName));
                                InputStream inputStream = null;
                                try {
                                    BitmapFactory.Options options = new BitmapFactory.Options();
                                    options.inSampleSize = scale;
                                    inputStream = new ByteArrayInputStream(data);
                                    bitmap = BitmapFactory.decodeStream(inputStream, null, options);
                                    inputStream.close();
                                    inputStream = null;
                                } catch (Exception e) {
                                } finally {
                                    if (inputStream != null) {
                                        try {
                                            inputStream.close();
                                        } catch (IOException e) {
                                        }
                                    }
                                }
                            }

                        }
                        if (bitmap == null) {
                            return;
                        }

                        CameraUtils.cachedBitmap = ImageUtils.cropAndRotate(CameraController.this.activity, bitmap, albumName, pictureRotation, cameraId, 1, 1);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onPictureReady(CameraUtils.cachedBitmap);
                                }
                            }
                        });
                    }
                }).start();
            }
        });
    }

}

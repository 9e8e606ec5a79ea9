/*
 * Shows a camera preview on a GL surface with a shutter button. A tap on the shutter asks the
 * CameraController for a picture, and once it is ready this screen starts the swap-face screen and
 * finishes. The camera is reopened on every resume and released on every pause, so it is held only
 * while this screen is in front. Capture errors get no handling.
 */
package com.zalvilor.android.swapface.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.view.View;

import com.zalvilor.android.cameralib.CameraController;
import com.zalvilor.android.cameralib.callback.TakePictureCallback;
import com.zalvilor.android.hicamera.R;
import com.zalvilor.android.ui.base.BaseActivity;

/**
 * The camera the swap-face screen retakes its photo with: the camera's preview and a shutter; the photo
 * (CameraUtils.cachedBitmap) goes to the swap-face screen.
 */
public class SwapfaceCameraActivity extends BaseActivity implements TakePictureCallback {
    private CameraController cameraController;

    @Override
    protected void setupLayout() {
        setContentView(R.layout.activity_swapface_camera);
    }

    @Override
    protected void bindViews() {
        cameraController = new CameraController(this, "2");
        cameraController.setGlSurfaceView((GLSurfaceView) findViewById(R.id.gl_preview));
        findViewById(R.id.iv_shutter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cameraController.takePicture(SwapfaceCameraActivity.this);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reopening here rather than in bindViews gets the camera back after onPause released it,
        // for example on return from the background.
        cameraController.reopenCamera(false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        cameraController.releaseCamera();
    }

    @Override
    public void onPictureReady(Bitmap bitmap) {
        startActivity(new Intent(this, SwapFaceActivity.class));
        // Finishing drops the camera screen from the back stack, so going back from the swap-face
        // screen does not land here again.
        finish();
    }

    @Override
    public void onError(int code) {
    }
}

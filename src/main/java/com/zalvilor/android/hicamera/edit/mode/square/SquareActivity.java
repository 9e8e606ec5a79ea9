/*
 * Hosts the square-crop editor as a standalone screen, either for an image passed in by a view or
 * send intent or for the bitmap held in CameraUtils.cachedBitmap. For view and send intents,
 * bindViews first asks for read-storage permission, and onPermissionsChecked then loads the bitmap
 * from the intent's URI before showImage hands it to the SquareView. The view calls back through
 * onSaveRequest, onSaveComplete and onClose. Saving asks for write permission, writes the image
 * under a timestamped name, then opens ShareActivity with that path, and an OK result from there
 * closes the view. The bitmap field is shared by loading, showing and closing, and onClose
 * recycles it before finishing.
 */
package com.zalvilor.android.hicamera.edit.mode.square;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Toast;

import com.zalvilor.android.app.HiApplication;
import com.zalvilor.android.cameralib.ImageUtils;
import com.zalvilor.android.cameralib.analytics.Analytics;
import com.zalvilor.android.cameralib.utils.CameraUtils;
import com.zalvilor.android.hicamera.R;
import com.zalvilor.android.hicamera.share.ShareActivity;
import com.zalvilor.android.hicamera.view.snap.SquareView;
import com.zalvilor.android.ui.base.BaseActivity;

public class SquareActivity extends BaseActivity implements SquareView.SquareViewListener {
    /**
     * Serves both as the permission request code and as the startActivityForResult code for
     * ShareActivity, so onPermissionsChecked and onActivityResult both key off it.
     */
    private static final int REQUEST_SAVE = 11;
    private static final int REQUEST_READ = 12;

    private SquareView squareView;
    private Bitmap bitmap = null;
    /**
     * Set when a save starts and read back in onSaveComplete to build the full path handed to
     * ShareActivity.
     */
    private String fileName = "";

    @Override
    protected void setupLayout() {
        super.setupLayout();
        tag = "SquareActivity";
        setContentView(R.layout.activity_square);
    }

    @Override
    protected void bindViews() {
        Intent intent = getIntent();
        String action = intent.getAction();
        if (Intent.ACTION_VIEW.equals(action) || Intent.ACTION_SEND.equals(action)) {
            // Reading an external image waits for the permission callback, so showImage runs later
            // from loadFromUri rather than here.
            checkAndRequestPermissions(this, REQUEST_READ, new String[]{"android.permission.READ_EXTERNAL_STORAGE"},
                    "permission_sdcard_is_first_request", getString(R.string.request_permission_title),
                    getString(R.string.request_gallery_permission));
        } else {
            // Any other action, including a null one, since equals on a constant returns false for
            // null, takes the bitmap already held in CameraUtils.
            bitmap = CameraUtils.cachedBitmap;
            showImage();
        }
    }

    private void showImage() {
        // A missing, zero-sized or recycled bitmap ends the screen before the view is touched, so
        // squareView stays null in that case.
        if (bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0 || bitmap.isRecycled()) {
            Toast.makeText(this, getResources().getString(R.string.read_failed), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        squareView = (SquareView) findViewById(R.id.view_square);
        squareView.setSquareViewListener(this);
        squareView.setBackBtnSrc(R.drawable.icon_goback_green);
        squareView.setSourceImage(this, bitmap);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPermissionsChecked(int requestCode, boolean status) {
        switch(requestCode) {
            case REQUEST_READ:
                showProgress();
                Intent intent = getIntent();
                String action = intent.getAction();
                // Only reached for VIEW or SEND, because bindViews requests REQUEST_READ for those
                // alone. SEND carries the image in EXTRA_STREAM, VIEW in the data URI.
                switch (action) {
                    case Intent.ACTION_SEND:
                        Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                        loadFromUri(uri);
                        break;
                    case Intent.ACTION_VIEW:
                        loadFromUri(intent.getData());
                        break;
                }
                break;
            case REQUEST_SAVE:
                showProgress();
                // The name is kept in the field so onSaveComplete can join it to the storage path.
                fileName = CameraUtils.getTimeStamp() + ".jpg";
                squareView.saveImage(fileName);
                hideProgress();
                break;
        }
    }

    private void loadFromUri(Uri uri) {
        if (uri == null) {
            Toast.makeText(this, getResources().getString(R.string.read_failed), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // showImage checks whatever comes back, so a null, empty or recycled result ends the
        // screen with the read-failed message.
        bitmap = ImageUtils.loadBitmapFromUri(this, uri, HiApplication.memoryLevel);
        hideProgress();
        showImage();
    }

    @Override
    protected void onPermissionResult(int requestCode) {
        hideProgress();
        switch (requestCode) {
            case REQUEST_SAVE:
                findViewById(R.id.iv_right1).setEnabled(true);
                Toast.makeText(this, getString(R.string.save_failed), Toast.LENGTH_SHORT).show();
                break;
            case REQUEST_READ:
                Toast.makeText(this, getString(R.string.read_failed), Toast.LENGTH_LONG).show();
                finish();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch(keyCode){
            // Back is always consumed here. With a view it goes through close(); if showImage
            // never ran, squareView is null and back does nothing.
            case KeyEvent.KEYCODE_BACK:
                if (squareView != null) {
                    squareView.close();
                }
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An OK result from ShareActivity is passed up to this activity's caller, and then the
        // view is closed.
        if (resultCode == RESULT_OK && data != null) {
            if (requestCode == REQUEST_SAVE) {
                setResult(RESULT_OK, data);
                // Clearing the field first makes onClose skip recycling this bitmap.
                bitmap = null;
                squareView.close();
            }
        }
    }

    @Override
    public void onSaveRequest() {
        Analytics.getInstance().logEvent(this,"gallery_square_btn_save");
        checkAndRequestPermissions(this, REQUEST_SAVE, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                "permission_sdcard_is_first_request", getString(R.string.request_permission_title),
                getString(R.string.request_sdcard_permission));
    }

    @Override
    public void onSaveComplete() {
        // Setting the result here as well means the caller gets RESULT_OK even if ShareActivity
        // comes back without an OK result.
        Intent intent = new Intent(this, ShareActivity.class);
        intent.putExtra("photoPath", CameraUtils.getStoragePath(this) + fileName);
        intent.putExtra("isalice", true);
        startActivityForResult(intent, REQUEST_SAVE);
        setResult(RESULT_OK, intent);
    }

    @Override
    public void onClose() {
        // Only a bitmap still held here is recycled. After a successful share the field is already
        // null.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
        finish();
    }
}

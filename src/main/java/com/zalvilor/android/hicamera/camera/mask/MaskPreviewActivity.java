/*
 * Shows the masked photo just taken and lets the user save it, share it or leave. The image
 * arrives through the static CameraUtils.cachedBitmap, which bindViews reads after setupLayout has
 * picked a layout for the preview ratio. A save writes the bitmap asynchronously under a file name
 * fixed at bind time, and the saved flag makes later taps reuse that file. Sharing opens
 * ShareActivity for a result. A successful result, the back button or the back key ends the screen
 * through exitPreview, which clears the shared bitmap.
 */
package com.zalvilor.android.hicamera.camera.mask;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zalvilor.android.cameralib.ImageUtils;
import com.zalvilor.android.cameralib.analytics.Analytics;
import com.zalvilor.android.cameralib.utils.CameraUtils;
import com.zalvilor.android.hicamera.R;
import com.zalvilor.android.hicamera.share.ShareActivity;
import com.zalvilor.android.ui.base.BaseActivity;

public class MaskPreviewActivity extends BaseActivity implements View.OnClickListener {

    /**
     * onActivityResult matches this request code to recognise the result of the share screen.
     */
    private final static int REQUEST_SHARE = 12;

    /**
     * When this action id reaches onPermissionResult, the delete-failed toast is shown.
     */
    private final static int ERROR_DELETE= 22;

    private Context context = null;

    private ImageView shareButton;
    private ImageView saveButton;
    private ImageView backButton;
    private ImageView previewImage;

    private LinearLayout menuContainer;
    private FrameLayout previewContainer;

    private Bitmap previewBitmap = null;

    private String photoDir;
    private String photoFileName;

    /**
     * saved turns true only after an async save succeeds. exiting makes exitPreview act only once.
     */
    private boolean saved = false;
    private boolean exiting = false;

    private String ratio;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        context = this;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setupLayout() {
        super.setupLayout();
        tag = "PreviewActivity";

        // Layouts are chosen by exact string match, so a ratio other than "16/9", "4/3" or "1/1"
        // sets no content view. Only the 4:3 layout is resized in code.
        ratio = CameraUtils.previewRatio;

        if("16/9".equals(ratio)){
            setContentView(R.layout.activity_mask_preview_16_9);
        }

        if("4/3".equals(ratio)){
            setContentView(R.layout.activity_mask_preview_4_3);
            previewContainer = (FrameLayout) findViewById(R.id.ll_previewd);
            menuContainer = (LinearLayout) findViewById(R.id.ll_menu);

            adjustPreviewSize();
        }

        if("1/1".equals(ratio)){
            setContentView(R.layout.activity_mask_preview);
        }
        getWindow().setBackgroundDrawable(null);
    }

    /**
     * Sizes the preview to full screen width at 4:3 and gives the menu the rest of the height. For
     * example, a 1080x1920 screen gives a 1080x1440 preview and a 1080x480 menu. The casts require
     * both containers to sit in a RelativeLayout.
     */
    private void adjustPreviewSize(){
        Point screenSize = CameraUtils.getScreenSize(this);

        RelativeLayout.LayoutParams previewLayoutParams = (RelativeLayout.LayoutParams) previewContainer.getLayoutParams();
        RelativeLayout.LayoutParams menuLayoutParams = (RelativeLayout.LayoutParams) menuContainer.getLayoutParams();

        previewLayoutParams.width = screenSize.x;
        previewLayoutParams.height = screenSize.x * 4 / 3;

        menuLayoutParams.width = screenSize.x;
        menuLayoutParams.height = screenSize.y - previewLayoutParams.height;

        previewContainer.setLayoutParams(previewLayoutParams);
        menuContainer.setLayoutParams(menuLayoutParams);
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        previewBitmap = CameraUtils.cachedBitmap;
        photoDir = CameraUtils.getStoragePath(this);
        // The name is fixed here, so a save and a later share use the same file.
        photoFileName = CameraUtils.getTimeStamp() + ".jpg";

        // Without a usable bitmap the screen finishes before initViews runs, and the view fields
        // stay null.
        if(previewBitmap == null || previewBitmap.isRecycled()){
            finish();
            return;
        }

        initViews();
    }

    private void initViews(){
        backButton = (ImageView)findViewById(R.id.iv_back);
        saveButton = (ImageView)findViewById(R.id.iv_save);
        shareButton = (ImageView)findViewById(R.id.iv_share);
        previewImage = (ImageView)findViewById(R.id.iv_preview);

        shareButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        previewImage.setImageBitmap(previewBitmap);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                exitPreview(false);
                Analytics.getInstance().logEvent(this, "funcam_taken_back");
                break;
            case R.id.iv_save:
                showProgress();
                saveImage(false);
                Analytics.getInstance().logEvent(this, "funcam_taken_download");
                break;
            case R.id.iv_share:
                showProgress();
                saveImage(true);
                Analytics.getInstance().logEvent(this, "funcam_takend_share");
                break;
        }
    }

    /**
     * onClick shows progress, and every path here hides it, either in the save callback or at once
     * when the image is already saved. A failed save leaves saved false, so the next tap tries
     * again. A successful save disables the save button, sets its icon by ratio, and opens sharing
     * if asked.
     */
    public void saveImage(final boolean openShare){
        if(! saved) {
            ImageUtils.saveBitmapAsync(previewBitmap, context, CameraUtils.getStoragePath(getApplicationContext()), photoFileName, new ImageUtils.BitmapListener() {
                @Override
                public void onBitmap(Bitmap bitmap) {
                    if(bitmap == null){
                        saved = false;
                        Toast.makeText(context , getString(R.string.save_failed), Toast.LENGTH_SHORT).show();
                    }else {
                        saved = true;
                        Toast.makeText(context, getString(R.string.camera_picture_saved), Toast.LENGTH_SHORT).show();
                        if("16/9".equals(ratio)){
                            saveButton.setImageResource(R.drawable.icon_mask_y_save_16_9_);
                        }else{
                            saveButton.setImageResource(R.drawable.icon_mask_unsave);
                        }
                        saveButton.setEnabled(false);
                        if (openShare) {
                            startShareActivity();
                        }
                    }

                    hideProgress();
                }
            });
        }else {
            if (openShare) {
                startShareActivity();
            }

            hideProgress();
        }
    }

    private void startShareActivity(){
        Intent intent = new Intent(context, ShareActivity.class);
        intent.putExtra("isalice", true);
        // The path is a plain concatenation, so it relies on photoDir ending with a separator.
        intent.putExtra("photoPath", photoDir + photoFileName);
        // Passes the same bitmap on through the shared static field before the share screen
        // starts.
        CameraUtils.cachedBitmap = previewBitmap;
        startActivityForResult(intent , REQUEST_SHARE);
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onPermissionResult(int actionID) {
        if (actionID == ERROR_DELETE) {
            Toast.makeText(this, getString(R.string.delete_failed), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only an OK result that carries an intent closes this screen. Any other result leaves the
        // preview open.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_SHARE) {
            if (data != null) {
                exitPreview(false);
            }
        }
    }

    /**
     * The exiting flag makes repeated back taps, or a share result after a back tap, clear the
     * field and finish only once.
     */
    private void exitPreview(boolean force){
        if(! exiting) {
            exiting = true;
            CameraUtils.cachedBitmap = null;
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers the early finish in bindViews, where initViews never ran. The
        // bitmap is detached from the view but not recycled.
        if(previewImage != null){
            previewImage.setImageBitmap(null);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and routed through exitPreview, just like the back button.
        if(KeyEvent.KEYCODE_BACK == keyCode){
            exitPreview(false);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}

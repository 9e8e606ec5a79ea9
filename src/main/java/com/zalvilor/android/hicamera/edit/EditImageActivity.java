/*
 * Hosts the editor and holds the one working bitmap that EditFragment and the edit modes share. It
 * reads source, photoPath and uri from the launching intent and adds an EditFragment into
 * R.id.content. Loading waits for the storage permission check: each onResume calls
 * checkAndRequestPermissions, and onPermissionsChecked then tells the fragment to load. setBitmap
 * tracks whether the image has changed and whether the held bitmap is still the first one, and
 * recycles replaced bitmaps by those rules. Keys go to the open mode when one is on top, or to the
 * fragment otherwise.
 */
package com.zalvilor.android.hicamera.edit;

import android.Manifest;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.zalvilor.android.cameralib.ViewFadeAnimator;
import com.zalvilor.android.hicamera.R;
import com.zalvilor.android.ui.base.BaseActivity;
import com.zalvilor.android.ui.base.BaseFragment;

public class EditImageActivity extends BaseActivity {

    private Bitmap bitmap = null;
    private String photoPath = "";
    private String source = "";
    private String uri;
    private EditFragment editFragment = null;
    /**
     * True from the first setBitmap until a different bitmap replaces the held one;
     * EditFragment.exitEdit uses it to keep the camera's cached bitmap.
     */
    private boolean fresh = false;
    /**
     * Set on the first setBitmap and not cleared anywhere in this class.
     */
    private boolean initial = false;
    private boolean changed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setupLayout() {
        super.setupLayout();
        tag = "EditImageActivity";
        setContentView(R.layout.activity_preview_pic);
        getWindow().setBackgroundDrawable(null);

    }

    @Override
    protected void bindViews() {
        super.bindViews();
    }

    @Override
    protected void initData() {
        super.initData();
        source = this.getIntent().getStringExtra("source");
        photoPath = getIntent().getStringExtra("photoPath");
        uri = getIntent().getStringExtra("uri");
        addEditFragment();
    }

    private void addEditFragment(){
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        editFragment = new EditFragment();
        fragmentTransaction.add(R.id.content, editFragment, "Edit");
        fragmentTransaction.commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume; the result arrives in onPermissionsChecked.
        checkAndRequestPermissions(EditImageActivity.this, 0,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                "permission_sdcard_is_first_request",
                getString(R.string.request_permission_title),
                getString(R.string.request_camera_permission));
    }

    /**
     * 假如当前bitmap是新图片
     */
    public boolean isFresh(){
        return fresh;
    }

    public boolean isChanged(){
        return changed;
    }

    @Override
    protected void onPermissionsChecked(int requestCode, boolean allPermissionsGranted) {
        super.onPermissionsChecked(requestCode, allPermissionsGranted);
        // Loads for request code 0 whatever the grant result; loadImage itself does nothing once a
        // bitmap is held.
        if(requestCode == 0 && editFragment != null){
            editFragment.loadImage();
        }
    }

    public void setChanged(boolean isChanged){
        changed = isChanged;
    }

    /**
     * A different bitmap marks the edit as changed and recycles the old one, unless the source is
     * "camera". Trace: load A, so fresh and initial are set; then set B from a "uri" source, so
     * changed becomes true, A is recycled and fresh becomes false. Passing the held bitmap again
     * changes no flag but still refreshes the preview.
     */
    public void setBitmap(Bitmap bitMap){
        if (bitmap != null && !bitmap.equals(bitMap)) {
            changed = true;
            if(initial){
                if(!"camera".equals(source)){
                    if(!bitmap.isRecycled()){
                        bitmap.recycle();
                    }
                }
            }else{
                if(!fresh && !bitmap.isRecycled()){
                    bitmap.recycle();
                }
            }
        }
        if(bitmap == null){
            fresh = true;
            initial = true;
        }else{
            if(!bitmap.equals(bitMap)){
                fresh = false;
            }
        }
        bitmap = bitMap;
        if(editFragment != null){
            editFragment.syncBitmap();
        }
    }

    public Bitmap getBitmap(){
        return bitmap;
    }

    public String getPhotoPath(){
        return photoPath;
    }

    public String getSource(){
        return source;
    }

    public String getUri(){
        return uri;
    }

    public BaseFragment getFragment(){
        return editFragment;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (editFragment == null) {
            return super.onKeyDown(keyCode, event);
        }
        // Hidden means an edit mode is on top. Keys go to the mode first, and unhandled keys get
        // the default handling. Otherwise back asks EditFragment to leave.
        if (editFragment.isHidden()) {
            if (editFragment.onKeyDown(keyCode, event)) {
                return true;
            }
            return super.onKeyDown(keyCode, event);
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Consumed, so the default back does not finish the editor behind the
            // unsaved-changes dialog.
            editFragment.handleBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Animators are reset before the base class teardown.
        ViewFadeAnimator.resetAnimators();
        super.onDestroy();
    }

    /**
     * Called by EditFragment.exitEdit; afterwards onKeyDown uses default handling.
     */
    public void clearFragment(){
        editFragment = null;
    }
}

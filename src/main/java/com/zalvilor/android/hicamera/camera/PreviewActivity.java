/*
 * Shows a freshly taken photo held in CameraUtils.cachedBitmap and lets the user save, share,
 * edit, collect or delete it. bindViews reads that shared bitmap and fixes a timestamp-named file
 * path; a missing or recycled bitmap closes the screen at once. Save and share both go through
 * saveImage, which writes the file once and swaps the save button for a delete button. Collecting
 * stores the path in the collected_pics preference list. User exits go through closePreview, which
 * clears the shared bitmap and sets the finishing flag that makes onClick ignore later taps.
 */
package com.zalvilor.android.hicamera.camera;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.zalvilor.android.cameralib.ImageUtils;
import com.zalvilor.android.cameralib.MediaScanner;
import com.zalvilor.android.cameralib.analytics.Analytics;
import com.zalvilor.android.cameralib.utils.CameraUtils;
import com.zalvilor.android.cameralib.utils.ConfirmDialog;
import com.zalvilor.android.cameralib.utils.PrefsUtils;
import com.zalvilor.android.cameralib.view.TitleBar;
import com.zalvilor.android.hicamera.R;
import com.zalvilor.android.hicamera.config.RegionConfig;
import com.zalvilor.android.hicamera.dialog.RateDialogHelper;
import com.zalvilor.android.hicamera.edit.EditImageActivity;
import com.zalvilor.android.hicamera.setting.feedback.FeedbackActivity;
import com.zalvilor.android.hicamera.share.ShareActivity;
import com.zalvilor.android.hicamera.util.CollectedPicPathArrayList;
import com.zalvilor.android.hicamera.util.ResourceUtil;
import com.zalvilor.android.ui.base.BaseActivity;
import com.ralsadex.framework.log.DebugLog;

import java.io.File;

public class PreviewActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code used for both the editor and the share screen; an OK result with data from
     * either closes this preview.
     */
    private static final int REQUEST_EDIT = 12;
    /**
     * Request code for the write-storage permission check that comes before deletion.
     */
    private static final int REQUEST_DELETE = 22;
    private Context context = null;
    private ImageView previewImage;
    private Bitmap photoBitmap = null;
    private String photoDirectory;
    /**
     * Set once in bindViews, so later collect, share and delete actions all refer to the same file
     * name.
     */
    private String photoFileName;
    /**
     * Mirrors whether this photo's path was added to collected_pics by the collect button on this
     * screen.
     */
    private boolean collected = false;
    private ImageView infoButton = null;
    /**
     * Becomes true only after a successful write; later save or share taps then skip writing.
     */
    private boolean saved = false;

    private FrameLayout previewContainer;
    /**
     * 原始文件名
     */
    private String originFileName = null;

    private ImageView deleteButton, removeMarkButton, saveButton = null;

    private boolean editCountSkipped = false;

    /**
     * Lets onResume tell the first resume after creation apart from returns from other screens.
     */
    private boolean firstResume = true;

    /**
     * Set by closePreview; once true, button taps are ignored and finish is not called again.
     */
    private boolean finishing = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        context = this;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setupLayout() {
        super.setupLayout();
        tag = "PreviewActivity";
        setContentView(R.layout.activity_preview);
        // Removes the window's background drawable so it is not drawn behind the layout.
        getWindow().setBackgroundDrawable(null);
    }

    @Override
    protected void bindViews() {
        super.bindViews();

        // When this extra is present, deletion also removes a file of that name from the storage
        // path; the key is read exactly as spelled here.
        originFileName = getIntent().getStringExtra("orginFileName");

        // setupToolBar
        TitleBar titleBar = getToolbarHelper();
        titleBar.setLeftButton(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closePreview(false);
            }
        }, R.drawable.icon_goback);
        titleBar.setBackgroundColorRes(R.color.recyclerview_background);


        // Takes the bitmap left in the shared static CameraUtils.cachedBitmap.
        photoBitmap = CameraUtils.cachedBitmap;
        photoDirectory = CameraUtils.getStoragePath(this);
        // The name is fixed for the life of this screen, so every action refers to the same file.
        photoFileName = CameraUtils.getTimeStamp() + ".jpg";

        // finish is called directly here, so the shared slot is left as it is and none of the
        // views or listeners are set up.
        if (photoBitmap == null || photoBitmap.isRecycled()) {
            finish();
            return;
        } else {
            initViews();
        }

    }


    private void initViews() {
        previewContainer = (FrameLayout) findViewById(R.id.rl_preView);
        previewImage = (ImageView) findViewById(R.id.iv_preview);
        saveButton = (ImageView) findViewById(R.id.iv_save);
        deleteButton = (ImageView) findViewById(R.id.iv_delete);

        findViewById(R.id.iv_delete).setOnClickListener(this);
        findViewById(R.id.iv_share).setOnClickListener(this);
        findViewById(R.id.iv_edit).setOnClickListener(this);
        findViewById(R.id.iv_collect).setOnClickListener(this);
        findViewById(R.id.iv_save).setOnClickListener(this);


        previewImage.setImageBitmap(photoBitmap);


        removeMarkButton = (ImageView) findViewById(R.id.iv_right2);
        // The info button is hidden; its icon and click listener are set below, but onClick has no
        // case for its id.
        findViewById(R.id.iv_right1).setVisibility(View.GONE);

        ((ImageView) findViewById(R.id.iv_right1)).setImageResource(R.drawable.icon_photo_info);


        // The remove-watermark button stays hidden either way
        if ("N".equals(RegionConfig.getRegion()) || "Y".equals(PrefsUtils.getString(context, "delete_watermark", "N"))) {
            removeMarkButton.setVisibility(View.GONE);
        }else{
            removeMarkButton.setVisibility(View.GONE);
        }

        // Icon and listener are set even though the button is hidden, so only a later visibility
        // change would expose it.
        removeMarkButton.setImageResource(R.drawable.icon_remove_mark);
        removeMarkButton.setOnClickListener(this);

        findViewById(R.id.iv_right1).setOnClickListener(this);

    }


    /**
     * Shown in place of the editor on the seventh edit tap; declining leads to the feedback
     * dialog, and accepting hands off to RateDialogHelper.
     */
    private void showRateDialog() {
        final ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setTitle(ResourceUtil.getFormattedString(R.string.dialog_first_rate_title, ResourceUtil.getString(R.string.share_name)));
        dialog.setMessage(getString(R.string.dialog_first_rate_content), getResources().getColor(R.color.setting_text_color));
        dialog.setNegativeButton(getString(R.string.dialog_first_rate_cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                showFeedbackDialog();
            }
        });
        dialog.setPositiveButton(getString(R.string.dialog_first_rate_confirm), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                new RateDialogHelper(context).showRateDialog(context, "camera");
            }
        });
        // A failure to show the dialog is swallowed and is logged only when debug logging is on.
        try {
            dialog.show();
        } catch (Exception e) {
            if (DebugLog.isDebug()) {
                DebugLog.logException(e);
            }
        }
    }

    /**
     * Offers to open FeedbackActivity; cancel only dismisses the dialog.
     */
    private void showFeedbackDialog() {
        final ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setTitle(getString(R.string.dialog_feedback_title));
        dialog.setNegativeButton(getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setPositiveButton(getString(R.string.confirm), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(PreviewActivity.this, FeedbackActivity.class);
                startActivity(intent);
            }
        });
        try {
            dialog.show();
        } catch (Exception e) {
            if (DebugLog.isDebug()) {
                DebugLog.logException(e);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-enables share and edit, which are disabled while they launch another screen or while
        // saving for a share.
        setShareEditEnabled(true);
        if (editCountSkipped) {
            removeMarkButton.setVisibility(View.GONE);
            editCountSkipped = false;
            if (infoButton != null) {
                previewContainer.removeView(infoButton);
                infoButton = null;
            }
        }
        // On every resume after the first, with no info button present, the remove-mark button is
        // hidden again.
        if (!firstResume && infoButton == null) {
            if (removeMarkButton != null) {
                removeMarkButton.setVisibility(View.GONE);
            }
        }
        firstResume = false;
    }

    private void setShareEditEnabled(boolean b) {
        findViewById(R.id.iv_share).setEnabled(b);
        findViewById(R.id.iv_edit).setEnabled(b);
    }

    @Override
    public void onClick(View v) {
        // Once closing has started, every tap on these buttons is ignored.
        if (finishing) {
            return;
        }
        switch (v.getId()) {
            case R.id.iv_share:
                // Share and edit stay disabled until the next onResume, which blocks a second tap
                // while the save runs.
                setShareEditEnabled(false);
                showProgress();
                saveImage(true);
                break;
            case R.id.iv_collect:
                // Toggles between collected and uncollected, updating the icon and the stored list
                // together.
                if (collected) {
                    collected = false;
                    ((ImageView) findViewById(R.id.iv_collect)).setImageResource(R.drawable.icon_uncollected);
                    removeFromCollection();
                    Toast.makeText(this, getString(R.string.cancel_collection), Toast.LENGTH_SHORT).show();
                } else {
                    // Collecting requires the file to exist, so an unsaved photo only shows the
                    // save_first message.
                    File file = new File(photoDirectory + photoFileName);
                    if (file.exists()) {
                        Analytics.getInstance().trackEvent(this,"btn_collected");
                        collected = true;
                        ((ImageView) findViewById(R.id.iv_collect)).setImageResource(R.drawable.icon_collected);
                        addToCollection();
                        Toast.makeText(this, getResources().getString(R.string.sucess_collect), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(this, getResources().getString(R.string.save_first), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.iv_edit:
                // The count of edit taps is kept as a float preference that survives across
                // sessions.
                float clickEditCount = PrefsUtils.getFloat(this, "clickEdit", 0);
                // For in, fr, pt and th the editor always opens and nothing is counted; every
                // other value goes through the rate-prompt count.
                switch (CameraUtils.language) {
                    default: {
                        // Example: stored counts 0 to 5 open the editor, a count of 6 shows the
                        // rate dialog instead, and from 7 on the editor opens again.
                        if (clickEditCount == 6F) {
                            showRateDialog();
                        } else {
                            setShareEditEnabled(false);
                            Analytics.getInstance().trackEvent(context,"btn_edit");
                            Intent intent = new Intent(context, EditImageActivity.class);
                            intent.putExtra("source", "camera");
                            // Puts the bitmap back in the shared slot before the editor starts.
                            CameraUtils.cachedBitmap = photoBitmap;
                            startActivityForResult(intent, REQUEST_EDIT);
                            removeMarkButton.setVisibility(View.GONE);
                        }
                        // The count stops rising once it reaches 7, so the rate dialog is not
                        // shown again unless the preference changes elsewhere.
                        if (clickEditCount <= 6F) {
                            PrefsUtils.putFloat(this, "clickEdit", clickEditCount + 1F);
                        }
                        break;
                    }
                    case "in":
                    case "fr":
                    case "pt":
                    case "th": {
                        setShareEditEnabled(false);
                        Analytics.getInstance().trackEvent(context,"btn_edit");
                        Intent intent = new Intent(context, EditImageActivity.class);
                        intent.putExtra("source", "camera");
                        CameraUtils.cachedBitmap = photoBitmap;
                        startActivityForResult(intent, REQUEST_EDIT);
                        break;
                    }
                }
                break;
            case R.id.iv_delete:
                showDeleteDialog();
                break;
            case R.id.iv_save:
                showProgress();
                saveImage(false);
                break;
        }
    }

    /**
     * Reads the stored list, puts this path at the front and writes the whole list back; no check
     * for an existing entry is made here.
     */
    private void addToCollection() {

        CollectedPicPathArrayList<String> collectedList = new CollectedPicPathArrayList<String>();
        collectedList.addAll(PrefsUtils.getList(this, "collected_pics"));

        collectedList.add(0, photoDirectory + photoFileName);
        PrefsUtils.putList(this, "collected_pics", collectedList);
    }

    private void removeFromCollection() {
        CollectedPicPathArrayList<String> collectedList = new CollectedPicPathArrayList<String>();

        collectedList.addAll(PrefsUtils.getList(this, "collected_pics"));

        if (collectedList.contains(photoDirectory + photoFileName)) {
            collectedList.remove(photoDirectory + photoFileName);
        }

        // The list is written back even when the path was not in it.
        PrefsUtils.putList(this, "collected_pics", collectedList);

    }

    /**
     * Saves asynchronously, at most once per successful write. On failure, saved stays false so
     * the next tap retries. Sharing follows only a successful save, and hideProgress runs after
     * every outcome.
     */
    public void saveImage(final boolean share) {
        if (!saved) {
            // The listener treats a null bitmap as a failed write; saved stays false, so the next
            // tap tries again.
            ImageUtils.saveBitmapAsync(photoBitmap, context, CameraUtils.getStoragePath(getApplicationContext()), photoFileName, new ImageUtils.BitmapListener() {
                @Override
                public void onBitmap(Bitmap bitmap) {
                    if (bitmap == null) {
                        saved = false;
                        Toast.makeText(context, getResources().getString(R.string.save_failed), Toast.LENGTH_SHORT).show();
                    } else {
                        saved = true;
                        Toast.makeText(context,R.string.camera_picture_saved, Toast.LENGTH_SHORT).show();
                        // After a successful write, the save button is swapped for the delete
                        // button.
                        saveButton.setVisibility(View.GONE);
                        deleteButton.setVisibility(View.VISIBLE);
                        if (share) {
                            shareImage();
                        }
                    }
                    hideProgress();
                }
            });
        } else {
            // Already saved: share at once and close the progress that the caller opened.
            if (share) {
                shareImage();
            }
            hideProgress();
        }
    }

    /**
     * Uses REQUEST_EDIT, so an OK result with data from the share screen also closes the preview.
     */
    private void shareImage() {
        Intent intent = new Intent(context, ShareActivity.class);
        intent.putExtra("isalice",true);
        intent.putExtra("photoPath",photoDirectory + photoFileName);
        // Puts the bitmap back in the shared slot before the share screen starts.
        CameraUtils.cachedBitmap = photoBitmap;
        startActivityForResult(intent, REQUEST_EDIT);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    private void showDeleteDialog() {
        final ConfirmDialog dialog = new ConfirmDialog(this, false);
        dialog.setTitle(getResources().getString(R.string.warn_to_delete_title), getResources().getColor(R.color.setting_text_color));
        dialog.setMessage(getResources().getString(R.string.tip_auth_delete_pictures), getResources().getColor(R.color.setting_text_color));
        dialog.setExtraViewVisibility(View.GONE);
        dialog.setNegativeButton(getResources().getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setPositiveButton(getResources().getString(R.string.delete), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Nothing is deleted here; the files are removed in onPermissionsChecked once the
                // permission check for REQUEST_DELETE completes.
                checkAndRequestPermissions((Activity) context, REQUEST_DELETE, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, "permission_sdcard_is_first_request", getString(R.string.request_permission_title), getString(R.string.request_gallery_delete_permission));
            }
        });
        try {
            dialog.show();
        } catch (Exception e) {
            if (DebugLog.isDebug()) {
                DebugLog.logException(e);
            }
        }
    }

    /**
     * On KitKat and later, only the given file is scanned; earlier versions broadcast a
     * media-mounted intent for the whole external storage root.
     */
    private void refreshMediaStore(String path) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            new MediaScanner(this, path);
        } else {
            try {
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
            } catch (Exception e) {
                if (DebugLog.isDebug()) {
                    DebugLog.logException(e);
                }
            }
        }
    }

    @Override
    protected void onPermissionsChecked(int requestCode, boolean result) {
        // Deletes the original file when a name was passed in, then the preview's own file,
        // removes the path from the collection if needed, and returns RESULT_OK with the path.
        if (requestCode == REQUEST_DELETE) {
            Analytics.getInstance().trackEvent(context,"gallery_btn_delete");
            if (!TextUtils.isEmpty(originFileName)) {
                CameraUtils.deleteImageFile(this, CameraUtils.getStoragePath(getApplicationContext()) + originFileName);
                refreshMediaStore(CameraUtils.getStoragePath(getApplicationContext()) + originFileName);
            }
            // The joined path always contains at least the .jpg name, so this check passes.
            if (!TextUtils.isEmpty(photoDirectory + photoFileName)) {
                CameraUtils.deleteImageFile(this, photoDirectory + photoFileName);
                refreshMediaStore(photoDirectory + photoFileName);
            }
            // Only a collect made on this screen triggers removal from the stored list.
            if (collected) {
                removeFromCollection();
            }
            Intent data = new Intent();
            // The caller gets the deleted path under photoPath.
            data.putExtra("photoPath", photoDirectory + photoFileName);
            setResult(RESULT_OK, data);
            closePreview(true);
        }
    }

    @Override
    protected void onPermissionResult(int requestCode) {
        if (requestCode == REQUEST_DELETE) {
            // For the delete request, this path only shows the delete_failed message and deletes
            // nothing.
            Toast.makeText(this, getString(R.string.delete_failed), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Closes the preview only when edit or share returned OK with data; a cancel leaves it
        // open, and onResume re-enables the buttons.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_EDIT && data != null) {
                closePreview(false);
            }
        }
    }

    private void closePreview(boolean delete) {
        // Runs at most once, so repeated back presses or results do not finish the screen twice.
        if (!finishing) {
            finishing = true;
            // Drop the shared bitmap reference before finishing
            CameraUtils.cachedBitmap = null;
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the bitmap from the view; previewImage stays null when bindViews closed the
        // screen early.
        if (previewImage != null) {
            previewImage.setImageBitmap(null);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through closePreview so the shared slot is cleared; returning true stops the
        // default back handling.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            closePreview(false);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}

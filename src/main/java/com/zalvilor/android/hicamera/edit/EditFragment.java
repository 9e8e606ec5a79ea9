/*
 * Runs the editor's main screen: it gets the working bitmap into the host activity, shows it in a
 * preview fitted to the screen, and opens one edit-mode fragment at a time on top of itself.
 * loadImage chooses where the image comes from and hands it to EditImageActivity.setBitmap, which
 * calls back syncBitmap and then refreshPreview. Two flags gate input: modeRunning stays set while
 * a mode is open, and exiting is set once saving or leaving has started. A save writes a JPEG and
 * opens the share screen, and an OK result from that screen ends the editor through exitEdit.
 */
package com.zalvilor.android.hicamera.edit;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zalvilor.android.app.HiApplication;
import com.zalvilor.android.cameralib.ImageUtils;
import com.zalvilor.android.cameralib.analytics.Analytics;
import com.zalvilor.android.cameralib.utils.CameraUtils;
import com.zalvilor.android.cameralib.utils.ConfirmDialog;
import com.zalvilor.android.cameralib.view.TitleBar;
import com.zalvilor.android.hicamera.R;
import com.zalvilor.android.hicamera.edit.mode.CropEditFragment;
import com.zalvilor.android.hicamera.edit.mode.FilterEditFragment;
import com.zalvilor.android.hicamera.edit.mode.FocusEditFragment;
import com.zalvilor.android.hicamera.edit.mode.PerspectiveEditFragment;
import com.zalvilor.android.hicamera.edit.mode.RangeEditFragment;
import com.zalvilor.android.hicamera.edit.mode.RotateEditFragment;
import com.zalvilor.android.hicamera.edit.mode.ScrawlMode;
import com.zalvilor.android.hicamera.edit.mode.TextEditFragment;
import com.zalvilor.android.hicamera.edit.mode.square.SquareFragment;
import com.zalvilor.android.hicamera.edit.mode.sticker.StickerEditFragment;
import com.zalvilor.android.hicamera.share.ShareActivity;
import com.zalvilor.android.ui.base.BaseFragment;
import com.ralsadex.framework.log.DebugLog;

public class EditFragment extends BaseFragment {

    /**
     * Name of the last saved file, a timestamp plus ".jpg", built in saveAndShare.
     */
    String savedName;
    /**
     * Request code for the share screen; onActivityResult acts only on results that carry it.
     */
    private final int activityRequest = 2;
    private ImageView squareButton;
    private ImageView textButton;
    private ImageView stickerButton;
    private ImageView filterButton;
    private ImageView rangeButton;
    private ImageView rotateButton;
    private ImageView cropButton;
    private ImageView scrawlButton;
    private ImageView focusButton;
    private ImageView perspectiveButton;
    private ImageView preview;
    private FrameLayout previewFrame = null;
    private TitleBar toolbar = null;
    private LinearLayout previewLayout = null;

    private EditImageActivity activity = null;

    private String photoPath = "";
    private String source = "";
    private Bitmap bitmap;
    private int imageWidth;
    private int imageHeight;
    private String uriPath;
    /**
     * The mode fragment that is open now; onKeyDown forwards keys to it while it is set.
     */
    private BaseFragment currentMode = null;
    /**
     * Set when a mode opens and cleared in onHiddenChanged when this fragment is shown again, so
     * only one mode opens at a time and saving or leaving waits until that mode closes.
     */
    private boolean modeRunning = false;
    /**
     * Set once a save succeeds or exitEdit starts; while it is set, tool clicks, saving and
     * exitEdit do nothing.
     */
    private boolean exiting = false;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateRootView(inflater, R.layout.fragment_edit);
    }

    @Override
    protected void initViews() {
        super.initViews();
        squareButton = rootView.findViewById(R.id.iv_square);
        textButton = rootView.findViewById(R.id.iv_text);
        stickerButton = rootView.findViewById(R.id.iv_sticker);
        filterButton = rootView.findViewById(R.id.iv_filter);
        rangeButton = rootView.findViewById(R.id.iv_range);
        rotateButton = rootView.findViewById(R.id.iv_rotate);
        cropButton = rootView.findViewById(R.id.iv_crop);
        scrawlButton = rootView.findViewById(R.id.iv_scrawl);
        focusButton = rootView.findViewById(R.id.iv_focus);
        perspectiveButton = rootView.findViewById(R.id.iv_perspective);

        previewLayout = rootView.findViewById(R.id.ll_preView);
        previewFrame = rootView.findViewById(R.id.rl_preView);
        preview = rootView.findViewById(R.id.iv_preview);

    }

    /**
     * Called by the activity for the back key. With unsaved changes the user must confirm in a
     * dialog; otherwise the editor closes at once. The title bar's left button follows the same
     * rule.
     */
    public void handleBack(){
        if(activity != null && activity.isChanged()){
            showExitDialog();
        }else{
            exitEdit();
        }
    }

    @Override
    protected void initData() {
        super.initData();
        // The host must be EditImageActivity; its intent values are copied here for loadImage.
        activity = (EditImageActivity)context;
        photoPath = activity.getPhotoPath();
        source = activity.getSource();
        uriPath = activity.getUri();
        toolbar = getTitleBar();
        toolbar.setLeftButton(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(activity != null && activity.isChanged()){
                    showExitDialog();
                }else{
                    exitEdit();
                }
            }
        }, R.drawable.icon_goback);
        // exiting stays set after a save so repeated taps are ignored. onResume clears it when the
        // user comes back from the share screen.
        toolbar.setRightButton(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (exiting) {
                    return;
                }
                if (modeRunning) {
                    return;
                }
                // A failed save leaves exiting false so the user can tap again, and the toast
                // reports which case happened.
                exiting = saveAndShare();
                Toast.makeText(getActivity(),getString(exiting ? R.string.camera_picture_saved : R.string.save_failed),Toast.LENGTH_SHORT).show();
            }
        }, R.drawable.selector_right_edit);
        Display display = context.getWindowManager().getDefaultDisplay();
        // Each tool button is one 5.5th of the screen width. For example, 1080 px gives 196.36,
        // truncated to 196 px, so five buttons and half of a sixth span the screen. The same
        // params object is set on all ten buttons.
        double x = display.getWidth()/5.5;
        int width = (int) x;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);//定义布局的宽度占到父布局的多少
        squareButton.setLayoutParams(params);
        textButton.setLayoutParams(params);
        stickerButton.setLayoutParams(params);
        filterButton.setLayoutParams(params);
        rangeButton.setLayoutParams(params);
        rotateButton.setLayoutParams(params);
        cropButton.setLayoutParams(params);
        scrawlButton.setLayoutParams(params);
        focusButton.setLayoutParams(params);
        perspectiveButton.setLayoutParams(params);
    }

    /**
     * Runs only while the activity holds no bitmap, so a repeated permission callback does not
     * reload the image. "camera" takes CameraUtils.cachedBitmap, and a non-empty photoPath is
     * decoded from file. For "uri", the content uri is decoded, or the cached bitmap is used when
     * the uri is empty. Any other case leaves bitmap as it was.
     */
    public void loadImage() {
        if (activity.getBitmap() == null) {
            showLoading();


            if ("camera".equals(source)) {
                bitmap = CameraUtils.cachedBitmap;
            } else {
                if (!TextUtils.isEmpty(photoPath)) {
                    loadBitmapFromPath();
                } else if ("uri".equals(source)) {
                    if (!TextUtils.isEmpty(uriPath)) {
                        bitmap = ImageUtils.loadBitmapFromUri(
                                activity, Uri.parse(uriPath), HiApplication.memoryLevel);
                    } else {
                        bitmap = CameraUtils.cachedBitmap;
                    }
                }
            }
            // A null or recycled bitmap closes the editor; otherwise the activity stores the
            // bitmap. hideLoading runs in both cases.
            if (bitmap == null || bitmap.isRecycled()) {
                activity.finish();
            } else {
                activity.setBitmap(bitmap);
                refreshPreview();
            }
            hideLoading();
        }
    }

    private void loadBitmapFromPath() {
        bitmap = CameraUtils.loadBitmapSafely(context, photoPath);
    }

    /**
     * Writes the bitmap as a JPEG into the storage path. On success it leaves the bitmap in
     * CameraUtils.cachedBitmap and opens ShareActivity for a result with the full file path. It
     * returns false with nothing changed when saveJpeg returns null.
     */
    private boolean saveAndShare() {
        savedName = CameraUtils.getTimeStamp() + ".jpg";
        if (ImageUtils.saveJpeg(context, CameraUtils.getStoragePath(context), savedName, bitmap) != null) {
            // Cleared so that leaving after a save skips the unsaved-changes dialog.
            activity.setChanged(false);
            //跳转
            Intent intent = new Intent(context, ShareActivity.class);
            intent.putExtra("photoPath", CameraUtils.getStoragePath(context) + savedName);
            intent.putExtra("isalice", true);
            CameraUtils.cachedBitmap = bitmap;
            startActivityForResult(intent, activityRequest);
            return true;
        }
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();


    }

    /**
     * Requires a non-null bitmap.
     */
    public void refreshPreview() {
        imageWidth = bitmap.getWidth();
        imageHeight = bitmap.getHeight();
        // Posted so the size is worked out after layout, when previewLayout's measured width and
        // height are known; the layout size and the image size both go to
        // CameraUtils.computeFitSize.
        previewLayout.post(new Runnable() {
            @Override
            public void run() {
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CameraUtils.computeFitSize(previewLayout.getMeasuredWidth(), previewLayout.getMeasuredHeight(),
                                previewLayout, previewFrame, imageWidth, imageHeight);
                    }
                });
            }
        });
        preview.setImageBitmap(bitmap);
        // Tool listeners are attached here rather than in initViews, so the buttons do nothing
        // until an image has loaded.
        squareButton.setOnClickListener(EditFragment.this);
        textButton.setOnClickListener(EditFragment.this);
        stickerButton.setOnClickListener(EditFragment.this);
        filterButton.setOnClickListener(EditFragment.this);
        rangeButton.setOnClickListener(EditFragment.this);
        rotateButton.setOnClickListener(EditFragment.this);
        cropButton.setOnClickListener(EditFragment.this);
        scrawlButton.setOnClickListener(EditFragment.this);
        focusButton.setOnClickListener(EditFragment.this);
        perspectiveButton.setOnClickListener(EditFragment.this);
    }

    @Override
    public void onClick(View view) {
        if (exiting) {
            return;
        }
        if (modeRunning) {
            return;
        }
        // Set before the switch so a second tap that arrives before the mode is shown cannot open
        // another mode.
        modeRunning = true;
        switch (view.getId()) {
            case R.id.iv_square:
                // Each tap builds a new mode fragment, keeps it in currentMode for key forwarding,
                // and shows it through openMode.
                currentMode = new SquareFragment();
                openMode(currentMode);
                break;
            case R.id.iv_text:
                currentMode = new TextEditFragment();
                openMode(currentMode);
                break;
            case R.id.iv_sticker:
                currentMode = new StickerEditFragment();
                openMode(currentMode);
                break;
            case R.id.iv_filter:
                currentMode = new FilterEditFragment();
                openMode(currentMode);
                break;
            case R.id.iv_range:
                currentMode = new RangeEditFragment();
                openMode(currentMode);
                break;
            case R.id.iv_rotate:
                currentMode = new RotateEditFragment();
                openMode(currentMode);
                break;
            case R.id.iv_crop:
                currentMode = new CropEditFragment();
                openMode(currentMode);
                break;
            case R.id.iv_scrawl:
                currentMode = new ScrawlMode();
                openMode(currentMode);
                break;
            case R.id.iv_focus:
                currentMode = new FocusEditFragment();
                openMode(currentMode);
                break;
            case R.id.iv_perspective:
                currentMode = new PerspectiveEditFragment();
                openMode(currentMode);
                break;
            default:
                break;
        }
    }


    private void showExitDialog(){
        final ConfirmDialog dialog = new ConfirmDialog(context, false);
        dialog.setTitle(getResources().getString(R.string.warn_to_save_title), getResources().getColor(R.color.setting_text_color));
        dialog.setMessage(getResources().getString(R.string.warn_to_save_content), getResources().getColor(R.color.setting_text_color));
        dialog.setExtraViewVisibility(View.GONE);
        dialog.setNegativeButton(getResources().getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Confirming discards the edits through exitEdit and logs the "btn_delete" analytics
        // event.
        dialog.setPositiveButton(getResources().getString(R.string.exit),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        exitEdit();
                        Analytics.getInstance().logEvent(context, "btn_delete");
                        dialog.dismiss();
                    }
                });
        // An exception from show is swallowed and is logged only when DebugLog reports a debug
        // build.
        try{
            dialog.show();
        }catch(Exception e){
            if(DebugLog.isDebug()){
                DebugLog.logException(e);
            }
        }
    }

    /**
     * Hides this fragment, which calls onHiddenChanged(true), and adds the mode into R.id.content
     * tagged with its class name. Because the transaction is on the back stack, popping it shows
     * this fragment again, and onHiddenChanged(false) then clears modeRunning.
     * commitAllowingStateLoss lets the commit go through even after the activity has saved its
     * state.
     */
    public void openMode(BaseFragment fragment){
        FragmentManager manager = EditFragment.this.getFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.hide(EditFragment.this);
        transaction.add(R.id.content, fragment, fragment.getClass().getName());
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Called from EditImageActivity.setBitmap so the preview shows whichever bitmap the activity
     * now holds.
     */
    public void syncBitmap(){
        if(activity != null){
            bitmap = activity.getBitmap();
            refreshPreview();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        exiting = false;
    }

    public void exitEdit(){
        if (exiting) {
            return;
        }
        if (modeRunning) {
            return;
        }
        // Set before teardown so the guards above ignore any further exit, save or tool tap.
        exiting = true;

        squareButton.setOnClickListener(null);
        textButton.setOnClickListener(null);
        stickerButton.setOnClickListener(null);
        filterButton.setOnClickListener(null);
        rangeButton.setOnClickListener(null);
        rotateButton.setOnClickListener(null);
        cropButton.setOnClickListener(null);
        scrawlButton.setOnClickListener(null);
        focusButton.setOnClickListener(null);

        preview.setImageDrawable(null);
        // True unless the bitmap is fresh and came from the camera; in that case it is still
        // CameraUtils.cachedBitmap and is kept. Otherwise it is recycled. For example, source
        // "camera" with no edits keeps the bitmap, while a fresh "uri" image is recycled.
        if((!"camera".equals(source) && activity.isFresh()) || !activity.isFresh()){
            if(bitmap != null && !bitmap.isRecycled()){
                bitmap.recycle();
                bitmap = null;
            }
        }
        currentMode = null;
        FragmentManager manager = EditFragment.this.getFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // The activity drops its reference first, so its onKeyDown falls back to default handling
        // from then on.
        activity.clearFragment();
        transaction.remove(EditFragment.this);
        transaction.commitAllowingStateLoss();
        activity.finish();
        // Nulled last; handleBack and syncBitmap check it for null.
        activity = null;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Being shown again means the open mode was popped, so another mode may open.
        if(!hidden){
            modeRunning = false;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if(data != null){
                // The successful save set exiting, so it is cleared first; otherwise exitEdit
                // would return at once and the editor would stay open. The share screen's result
                // data becomes the editor's result.
                if(requestCode == activityRequest){
                    exiting = false;
                    context.setResult(Activity.RESULT_OK, data);
                    // Clears the preview image on the main looper 500 ms later, checking preview
                    // for null first.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(preview != null){
                                preview.setImageDrawable(null);
                            }
                        }
                    }, 500);
                    exitEdit();
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While a mode is recorded, its answer is final, even when it does not handle the key.
        if (currentMode != null) {
            return currentMode.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * After this, keys take the default route in onKeyDown.
     */
    public void clearMode() {
        currentMode = null;
    }
}

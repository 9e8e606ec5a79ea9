/*
 * Drives the mask camera screen from its intent to a captured photo. initData subscribes to
 * download and material events, sizes the preview, applies any material passed in the intent, and
 * builds the type tabs of the category. Selecting a tab swaps the material grid fragment. The
 * camera opens only after the permission check started in onResume and is released in every
 * onPause. Finished grid downloads pass through DownloadRelay, which installs them and republishes
 * them as MaterialEvent, while typeListener rebuilds the tabs when types change. The capture and
 * compose steps use the same ratio and frameBitmap as the visible preview.
 */
package com.zalvilor.android.hicamera.camera.mask;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.briteria.wink.request.DownloadState;
import com.briteria.wink.request.DownloadTask;
import com.ralsadex.framework.notification.NotificationCenter;
import com.ralsadex.framework.notification.Subscriber;
import com.zalvilor.android.app.HiApplication;
import com.zalvilor.android.cameralib.CameraController;
import com.zalvilor.android.cameralib.utils.CameraUtils;
import com.zalvilor.android.download.support.WinkEvent;
import com.zalvilor.android.hicamera.R;
import com.zalvilor.android.hicamera.camera.TripleStringUtils;
import com.zalvilor.android.hicamera.camera.mask.data.MaterialDataCenter;
import com.zalvilor.android.hicamera.camera.mask.data.model.Material;
import com.zalvilor.android.hicamera.camera.mask.data.model.Type;
import com.zalvilor.android.hicamera.camera.mask.event.MaterialEvent;
import com.zalvilor.android.ui.base.BaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.cl;
import jp.co.cyberagent.android.gpuimage.mask.g;

/**
 * The mask camera: the camera preview with the chosen face mask (category 0) and frame
 * (category 1) from the material grid, whose tabs are the category's types. The shutter captures
 * the preview at the chosen ratio with the frame over it and opens MaskPreviewActivity. Extras:
 * intent_type 0 with the Parcelable "material", 1 with "frame_material", 4 with the mask id
 * "c_id" (as a string) to start with.
 */
public class MaskCameraActivity extends BaseActivity implements MaterialDownloadListener, View.OnClickListener {

    /** Preview ratios, height to width, in the order the ratio button steps through them. */
    private static final String[] RATIOS = {"4/3", "1/1", "16/9"};

    private GLSurfaceView glSurfaceView;
    private FrameLayout previewFrame;
    private ImageView frameView;
    private TextView ratioText, maskText, frameText;
    private TabLayout typeTabs;
    private CameraController cameraController;
    /**
     * The type list of the current category, replaced by refreshTypes. showType indexes it by tab
     * position, so the tabs and this list must be rebuilt together.
     */
    private List<Type> types;
    /**
     * 0 for masks, 1 for frames. It selects the type list and grid shown, the highlighted category
     * button, and which action-5 events rebuild the tabs.
     */
    private int category = 0;
    /**
     * Always one of RATIOS, because the ratio button steps by finding the current value in that
     * array.
     */
    private String ratio = RATIOS[0];
    /** The frame in use, -1 for none; its picture is cut to the ratio. */
    private int frameId = -1;
    /**
     * Owned here: showFrame recycles the previous bitmap when it replaces it, and compose draws
     * the current one into each capture.
     */
    private Bitmap frameBitmap;
    /**
     * Blocks a second capture while one is pending. It is reset in onPause together with releasing
     * the camera, so the shutter works again after resuming even if the pending callback never
     * ran.
     */
    private boolean capturing = false;

    @Override
    protected void setupLayout() {
        super.setupLayout();
        setContentView(R.layout.activity_mask_camera);
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        glSurfaceView = (GLSurfaceView) findViewById(R.id.surfaceView);
        previewFrame = (FrameLayout) findViewById(R.id.fl_preview);
        frameView = (ImageView) findViewById(R.id.iv_frame);
        ratioText = (TextView) findViewById(R.id.tv_ratio);
        maskText = (TextView) findViewById(R.id.tv_mask);
        frameText = (TextView) findViewById(R.id.tv_frame);
        typeTabs = (TabLayout) findViewById(R.id.tab_type);
        typeTabs.setTabMode(TabLayout.MODE_SCROLLABLE);
        // Rebuilding the tabs adds them unselected and then selects one, which comes through here
        // and loads that type's grid.
        typeTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showType(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        findViewById(R.id.tv_back).setOnClickListener(this);
        findViewById(R.id.tv_switch_camera).setOnClickListener(this);
        findViewById(R.id.tv_take_picture).setOnClickListener(this);
        ratioText.setOnClickListener(this);
        maskText.setOnClickListener(this);
        frameText.setOnClickListener(this);
        // Only renders into the GL view for now. The camera itself is opened later, in
        // onPermissionsChecked.
        cameraController = new CameraController(this, HiApplication.memoryLevel);
        cameraController.setGlSurfaceView(glSurfaceView);
    }

    @Override
    protected void initData() {
        super.initData();
        // Both subscriptions last until onDestroy. The relay sees every download state change in
        // the app and filters them by key itself.
        NotificationCenter.getInstance().subscribe(WinkEvent.class, downloadRelay);
        NotificationCenter.getInstance().subscribe(MaterialEvent.class, typeListener);
        // Runs before any frame is chosen, so its showFrame finds frameId -1 and only clears the
        // frame view.
        applyRatio();
        Intent intent = getIntent();
        Material material = null;
        // Any other value, including a missing extra (-1), leaves material null, and the screen
        // opens on masks with nothing applied.
        switch (intent.getIntExtra("intent_type", -1)) {
            case 0:
                material = intent.getParcelableExtra("material");
                break;
            case 1:
                material = intent.getParcelableExtra("frame_material");
                break;
            case 4:
                try {
                    // A missing c_id makes parseInt(null) throw NumberFormatException, which is
                    // caught like any unparsable id. The built-in constructor marks the mask as
                    // downloaded with type 0.
                    material = new Material(0, 0, Integer.parseInt(intent.getStringExtra("c_id")), 0);
                } catch (NumberFormatException e) {
                    material = null;
                }
                break;
        }
        if (material != null) {
            // The intent's material is applied directly as if its download had finished. If
            // loading fails, only the failure toast appears.
            onMaterialDownloaded(material);
        }
        // A frame material opens the frame category, everything else opens masks.
        showCategory(material != null && material.category == 1 ? 1 : 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When permissionDenied is set, one resume skips the request and clears the flag, so the
        // next resume asks again.
        if (!permissionDenied) {
            checkAndRequestPermissions(this, 1, new String[]{
                    Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            }, "permission_camera_is_first_request", getString(R.string.request_permission_title), getString(R.string.request_camera_permission));
        } else {
            permissionDenied = false;
        }
    }

    @Override
    protected void onPermissionsChecked(int requestCode, boolean isRequested) {
        super.onPermissionsChecked(requestCode, isRequested);
        if (requestCode == 1) {
            // The camera is opened only here, after the request-code-1 check completes, with the
            // result of the request passed on.
            cameraController.reopenCamera(isRequested);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Released on every pause. The next resume goes through the permission check again before
        // reopening.
        cameraController.releaseCamera();
        capturing = false;
    }

    @Override
    protected void onDestroy() {
        NotificationCenter.getInstance().unsubscribe(WinkEvent.class, downloadRelay);
        NotificationCenter.getInstance().unsubscribe(MaterialEvent.class, typeListener);
        MaterialDataCenter.getInstance().destroy();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.tv_switch_camera:
                cameraController.switchCamera();
                break;
            case R.id.tv_ratio:
                // Steps to the next ratio with wraparound: "1/1" at index 1 becomes "16/9", and
                // "16/9" at index 2 becomes (2+1)%3 = 0, "4/3".
                for (int i = 0; i < RATIOS.length; i++) {
                    if (RATIOS[i].equals(ratio)) {
                        ratio = RATIOS[(i + 1) % RATIOS.length];
                        break;
                    }
                }
                applyRatio();
                break;
            case R.id.tv_mask:
                showCategory(0);
                break;
            case R.id.tv_frame:
                showCategory(1);
                break;
            case R.id.tv_take_picture:
                capture();
                break;
        }
    }

    /** A mask goes to the renderer; a frame is shown over the preview and drawn into captures. */
    @Override
    public void onMaterialDownloaded(Material material) {
        if (material.category == 1) {
            // Recorded before loading, so showFrame cuts this frame to the current ratio. A false
            // result means no picture could be made, and the toast reports it.
            frameId = material.id;
            if (!showFrame()) {
                onMaterialFailed(material);
            }
            return;
        }
        // The pack is read from cacheDirPath/mask/<id>. A null result means it could not be
        // loaded, and the masks already set stay active.
        ArrayList<g> masks = MaskLoader.loadMasks(new File(HiApplication.cacheDirPath, "mask/" + material.id));
        if (masks == null) {
            onMaterialFailed(material);
            return;
        }
        cameraController.setMasks(masks);
    }

    @Override
    public void onMaterialFailed(Material material) {
        Toast.makeText(this, getString(R.string.material_load_fail), Toast.LENGTH_SHORT).show();
    }

    /** Lists the category's types as tabs and opens the grid of the one at position. */
    private void showCategory(int newCategory) {
        category = newCategory;
        maskText.setSelected(category == 0);
        frameText.setSelected(category == 1);
        // A new category always opens its first type's grid.
        refreshTypes(0);
    }

    private void refreshTypes(int position) {
        types = MaterialDataCenter.getInstance().getTypeList(this, category);
        // Tabs are cleared and re-added unselected, so the select below is the only selection and
        // triggers showType exactly once.
        typeTabs.removeAllTabs();
        for (Type type : types) {
            typeTabs.addTab(typeTabs.newTab().setText(type.name), false);
        }
        if (!types.isEmpty()) {
            // Clamps the old position to the new list. For example, position 4 with 3 types
            // selects tab 2. With no types, nothing is selected and the previous grid fragment
            // stays.
            typeTabs.getTabAt(Math.min(position, types.size() - 1)).select();
        }
    }

    /** The "my" type (-3) opens its grid for choosing and deleting, the others for browsing. */
    private void showType(int position) {
        Type type = types.get(position);
        int mode = type.id == -3 ? MaskMaterialFragment.MODE_EDIT : MaskMaterialFragment.MODE_BROWSE;
        // commitAllowingStateLoss avoids an exception when an event rebuilds the tabs after the
        // activity's state was saved.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_material, MaskMaterialFragment.newInstance(category, mode, type.id))
                .commitAllowingStateLoss();
    }

    /** Sizes the preview to the ratio (full width, at most the screen's height) and recuts the frame. */
    private void applyRatio() {
        ratioText.setText(ratio);
        Point screen = CameraUtils.getScreenSize(this);
        // The ratio is height over width. On a 1080x1920 screen, 4/3 gives 1440 and 16/9 gives
        // 1920. On a 1080x1800 screen, 16/9 would give 1920 and is capped at 1800.
        previewFrame.getLayoutParams().height = Math.min(screen.y, Math.round(screen.x * ratioValue()));
        previewFrame.requestLayout();
        // The frame is cut again because its picture depends on the ratio.
        showFrame();
    }

    private float ratioValue() {
        // Splits a RATIOS entry into height and width, so "16/9" gives 16 / 9 ≈ 1.778.
        String[] parts = ratio.split("/");
        return Float.parseFloat(parts[0]) / Float.parseFloat(parts[1]);
    }

    /** Shows the frame in use cut to the ratio; false when it has no picture. */
    private boolean showFrame() {
        Bitmap old = frameBitmap;
        // The frame's source is looked up under cacheDirPath/frame by its id. No frame in use
        // yields a null bitmap and clears the view.
        frameBitmap = frameId < 0 ? null
                : MaskLoader.cropBitmap(HiApplication.cacheDirPath + "/frame", String.valueOf(frameId), ratioValue());
        frameView.setImageBitmap(frameBitmap);
        // The old bitmap is recycled only after the view has the new one, so the view never draws
        // a recycled bitmap. The same instance is never recycled.
        if (old != null && old != frameBitmap) {
            old.recycle();
        }
        // No frame in use counts as success.
        return frameId < 0 || frameBitmap != null;
    }

    /**
     * The renderer hands the next frame (masks included) to the callback; it is cut to the ratio
     * about its centre, the frame is drawn over it, and the preview screen takes it with the ratio.
     */
    private void capture() {
        // The camera is null before the permission check has opened it and after onPause released
        // it.
        if (capturing || cameraController.camera == null) {
            return;
        }
        capturing = true;
        cameraController.setGpuFilterGroup(new cl() {
            @Override
            public void a(final Bitmap bitmap) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The flag is cleared on the UI thread before any other check, so a null
                        // shot or a finishing activity still frees the shutter.
                        capturing = false;
                        if (bitmap == null || isFinishing()) {
                            return;
                        }
                        // The result goes to the next screen through static CameraUtils fields
                        // rather than the intent. Both are set before startActivity.
                        CameraUtils.previewRatio = ratio;
                        CameraUtils.cachedBitmap = compose(bitmap);
                        // compose has copied the pixels into a new bitmap, so the shot can be
                        // freed at once.
                        bitmap.recycle();
                        startActivity(new Intent(MaskCameraActivity.this, MaskPreviewActivity.class));
                    }
                });
            }
        });
        cameraController.setFilterEnabled(true);
    }

    private Bitmap compose(Bitmap shot) {
        int width = shot.getWidth();
        // Example: a 1080x1920 shot at 4/3 gives height 1440, and the shot is drawn at y =
        // (1440-1920)/2 = -240, keeping its middle. A 1080x1440 shot at 16/9 gives 1920 > 1440, so
        // height becomes 1440, width becomes round(1440/1.778) = 810, and the offset is x = -135.
        int height = Math.round(width * ratioValue());
        if (height > shot.getHeight()) {
            height = shot.getHeight();
            width = Math.round(height / ratioValue());
        }
        Bitmap photo = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(photo);
        canvas.drawBitmap(shot, (width - shot.getWidth()) / 2f, (height - shot.getHeight()) / 2f, null);
        if (frameBitmap != null) {
            // The frame is stretched over the whole photo, with bitmap filtering for smoother
            // scaling.
            canvas.drawBitmap(frameBitmap, null, new Rect(0, 0, width, height), new Paint(Paint.FILTER_BITMAP_FLAG));
        }
        return photo;
    }

    /**
     * A static nested class holding only a context, kept in a field so onDestroy can unsubscribe
     * the same instance.
     */
    private final Subscriber<WinkEvent> downloadRelay = new DownloadRelay(this);

    /**
     * A finished download of the grid (key "category|typeId|id") is installed (a mask pack
     * unzipped, a frame copied), marked stopped if that fails, and handed to the grid as action 3.
     */
    static class DownloadRelay implements Subscriber<WinkEvent> {
        private final Context context;

        DownloadRelay(Context context) {
            this.context = context;
        }

        @Override
        public void onEvent(WinkEvent event) {
            // The key is parsed before the event type is checked. Keys that parseTriple rejects
            // (null) and progress events (2) are ignored.
            String[] key = TripleStringUtils.parseTriple(event.entity.getKey());
            if (event.event != 1 || key == null) {
                return;
            }
            DownloadTask task = event.entity;
            // Only a completed download is installed. key[0] "0" unzips a mask pack under id
            // key[2], and any other category copies a frame.
            if (task.getState() == DownloadState.completed.value()) {
                boolean installed = "0".equals(key[0])
                        ? MaskLoader.unzipMask(context, new File(task.getFilePath()), key[2])
                        : MaskLoader.copyFrameToCustom(task.getFilePath(), key[2]);
                if (!installed) {
                    // A failed install is marked stopped, so the grid does not treat the item as
                    // downloaded.
                    task.setState(DownloadState.stopped);
                }
            }
            // Published for every state change of a grid download, not just completion. key[0]
            // becomes the category, and the original WinkEvent rides along for the grid.
            MaterialEvent materialEvent = new MaterialEvent(3, Integer.parseInt(key[0]));
            materialEvent.winkEvent = event;
            NotificationCenter.getInstance().publish(materialEvent);
        }
    }

    /** Action 5: the category's types changed (the server's arrived); the tabs are read again. */
    private final Subscriber<MaterialEvent> typeListener = new Subscriber<MaterialEvent>() {
        @Override
        public void onEvent(MaterialEvent event) {
            // Only events for the category on screen rebuild the tabs. The selected position is
            // kept, and -1 (no tab selected) becomes 0.
            if (event.action == 5 && event.category == category) {
                refreshTypes(Math.max(0, typeTabs.getSelectedTabPosition()));
            }
        }
    };
}

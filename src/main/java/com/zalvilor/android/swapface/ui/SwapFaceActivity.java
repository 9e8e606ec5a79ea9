/*
 * Lets the user replace a face in one photo with a chosen material image, then save the
 * watermarked result. The photo comes from the path in the intent, or from
 * CameraUtils.cachedBitmap when none is given, and faces are detected once in initData. Tapping a
 * material (onSwapFace) or a face (onFaceChoosed) starts a ChangFaceTask, which swaps off the main
 * thread and leaves the raw result in mChangedBitmap and a watermarked copy in mSavedBitmap. The
 * download button writes mSavedBitmap as a JPEG and opens CompleteActivity. Two NotificationCenter
 * subscribers are registered in onCreate and removed in onDestroy: one refreshes the material
 * tabs, and the other turns finished face-material downloads into installs and republishes them as
 * FaceMateriaEvent.
 */
package com.zalvilor.android.swapface.ui;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zalvilor.adlib.cache.AdCacheManager;
import com.zalvilor.android.ads.AdLoader;
import com.zalvilor.android.common.DialogUtils;
import com.zalvilor.android.cameralib.ImageUtils;
import com.zalvilor.android.cameralib.analytics.Analytics;
import com.zalvilor.android.cameralib.utils.ConfirmDialog;
import com.zalvilor.android.cameralib.utils.CameraUtils;
import com.zalvilor.android.cameralib.utils.PrefsUtils;
import com.zalvilor.android.hicamera.util.ResourceUtil;
import com.zalvilor.android.download.support.WinkEvent;
import com.zalvilor.android.hicamera.R;
import com.zalvilor.android.hicamera.camera.TripleStringUtils;
import com.zalvilor.android.hicamera.camera.mask.DownloadStatus;
import com.zalvilor.android.hicamera.camera.mask.MaskCameraActivity;
import com.zalvilor.android.hicamera.camera.mask.MaskLoader;
import com.zalvilor.android.hicamera.camera.mask.type.PagerSlidingTabIconStrip;
import com.zalvilor.android.hicamera.complete.CompleteActivity;
import com.zalvilor.android.hicamera.view.NoPreloadViewPager;
import com.zalvilor.android.swapface.SwapFaceHelper;
import com.zalvilor.android.swapface.SwapFaceListener;
import com.zalvilor.android.swapface.component.FaceChoosedListener;
import com.zalvilor.android.swapface.component.FaceTipWindow;
import com.zalvilor.android.swapface.component.TextIconTypeAdapter;
import com.zalvilor.android.swapface.material.FaceMaterial;
import com.zalvilor.android.swapface.material.FaceMaterialMgr;
import com.zalvilor.android.swapface.material.FaceMaterialType;
import com.zalvilor.android.swapface.material.data.FaceMaterialUtil;
import com.zalvilor.android.swapface.material.event.FaceMateriaEvent;
import com.zalvilor.android.ui.base.BaseActivity;
import com.sensetime.stmobile.model.STMobile106;
import com.ralsadex.framework.log.NLog;
import com.ralsadex.framework.notification.NotificationCenter;
import com.ralsadex.framework.notification.Subscriber;
import com.briteria.wink.Wink;
import com.briteria.wink.request.DownloadTask;
import com.briteria.wink.request.DownloadState;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Screen that swaps a detected face in the loaded photo with a chosen material image, shows the
 * result, and saves a watermarked copy. Incoming photo and outgoing result both pass through
 * CameraUtils.cachedBitmap.
 */
public class SwapFaceActivity extends BaseActivity implements View.OnClickListener, SwapFaceListener, FaceChoosedListener{

    private RelativeLayout mLayout;
    private LinearLayout mPicLayout;
    private ImageView mPreview;
    private ImageView mSelect;
    private RelativeLayout mListArea;
    /**
     * Package-private popup that marks each detected face. selectFace builds a new one only when
     * none exists or the last one is no longer showing.
     */
    FaceTipWindow tipWindow;

    /**脸庞数据**/
    private STMobile106[] faces = null;
    /**原始检测图片 加载图片和拍摄的图片**/
    private Bitmap mBitmap;
    /**换脸之后的图片**/
    private Bitmap mChangedBitmap = null;
    /**选中的素材图片**/
    private Bitmap choosedBitmap = null;
    /**选择的脸庞**/
    private int mPosition = -1;
    /**是否正在合成**/
    private boolean mSwapRunning = false;
    /**是否已经保存图片**/
    private boolean isSaved = false;
    /**是否第一次进入界面**/
    private boolean select = true;
    /**是否选中脸庞**/
    private boolean mFaceSelected = false;
    /**保存的图片，在换好脸之后添加了水印**/
    private Bitmap mSavedBitmap = null;
    /**
     * Created in onResume if absent, shown while a swap task runs, and torn down in onDestroy.
     */
    private StarMagicDialog mMagicdialog = null;
    /**
     * saveType and saveId hold the type id and id of the last material tapped. Save analytics are
     * sent only when both are non-empty, so only after at least one material tap.
     */
    private String saveType = "";
    private String saveId = "";
    /**
     * Read from the "isfrommask" extra. It decides which camera screen the no-face dialog reopens.
     */
    private boolean mFromMask = false;

    /**
     * Size of the 3:4 preview box from bindViews. The width is the target for logo decoding and
     * the base of the face-marker scale.
     */
    private int mPicWidth;
    private int mPicHeight;



    private PagerSlidingTabIconStrip mMateriaStrip;
    private NoPreloadViewPager mMateriaViewpager;
    /**
     * The same list object is handed to mIconAdapter. The material subscriber replaces it when an
     * install finishes.
     */
    private List<FaceMaterialType> mFaceTypeList;
    private TextIconTypeAdapter mIconAdapter;



    /**
     * Both subscriptions made here have matching unsubscribes in onDestroy.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NotificationCenter.getInstance().subscribe(FaceMateriaEvent.class, subscriber);
        NotificationCenter.getInstance().subscribe(WinkEvent.class, downloadEventSubscriber);
        Analytics.getInstance().onEvent(this, "st_exface_effectpage_pv");

    }

    @Override
    protected void setupLayout() {
        setContentView(R.layout.activity_swap_face);
        // Removes the window background, so only the layout's own views draw behind the content.
        getWindow().setBackgroundDrawable(null);
    }

    /**
     * When the window first gets focus and more than one face was found, the face picker opens by
     * itself. The select flag limits this to once. After that, onSwapFace and the select button
     * reopen it.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            if (faces == null || faces.length == 1) {
                mSelect.setVisibility(View.INVISIBLE);
            } else {
                mSelect.setVisibility(View.VISIBLE);
                if (select) {
                    Analytics.getInstance().onEvent(this, "st_exface_effect_faces");
                    selectFace();
                    select = false;
                }
            }
        }

    }

    /**
     * Sizes the preview box to 3:4 across the screen width, shrinking it so 160dp stay free below
     * for the material strip.
     */
    @Override
    protected void bindViews() {
        mLayout = findViewById(R.id.layout);
        mPreview = findViewById(R.id.iv_preview);
        mSelect = findViewById(R.id.select);
        mListArea = findViewById(R.id.list_area);
        mPicLayout = findViewById(R.id.pic_layout);

        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.download).setOnClickListener(this);
        findViewById(R.id.select).setOnClickListener(this);

        Point dm = CameraUtils.getScreenSize(this);
        Point p = new Point();
        int picWidth = dm.x;
        // For a 1080 px wide screen: 1080 * 4 / 3.0 = 1440 px tall.
        int picHeight = (int) (picWidth * 4 / 3.0f);
        int screenWidth = dm.x;

        //如果预览图加上底部区域的高度大于可用高度，则缩小预览图
        if (picHeight > dm.y - ResourceUtil.dpToPx(160.0f)) {
            picHeight = dm.y - ResourceUtil.dpToPx(160.0f);
            picWidth = (int) (picHeight * 3 / 4.0f);
        }

        p.x = picWidth;
        p.y = picHeight;

        //设置顶部布局大小
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mLayout.getLayoutParams();
        // The top layout takes the box height but the full screen width, and the picture layout is
        // centred inside it.
        params.height = p.y;
        params.width = screenWidth;
        mLayout.setLayoutParams(params);

        // 调整预览图端布局的大小
        RelativeLayout.LayoutParams pl = (RelativeLayout.LayoutParams) mPicLayout.getLayoutParams();
        pl.width = p.x;
        pl.height = p.y;
        pl.addRule(RelativeLayout.CENTER_IN_PARENT, R.id.layout);
        mPicLayout.setLayoutParams(pl);

        mPicWidth = p.x;
        mPicHeight = p.y;


        mMateriaStrip = findViewById(R.id.face_indicator);
        mMateriaViewpager = findViewById(R.id.face_material_viewpager);
        mFaceTypeList = FaceMaterialMgr.getInstance().getTypeList();
        mIconAdapter = new TextIconTypeAdapter(getSupportFragmentManager(), mFaceTypeList, this);
        mMateriaViewpager.setAdapter(mIconAdapter);
        mMateriaStrip.setViewPager(mMateriaViewpager);
        // -2 is the "nothing stored" default. A stored id selects the first tab whose type id
        // matches, and if none matches the strip keeps its default position.
        int playForm = PrefsUtils.getInt(this, "type_id", -2);

        //获取选中的item
        if (playForm != -2) {
            for (int i = 0; i < mFaceTypeList.size(); i++) {
                if (playForm == mFaceTypeList.get(i).id) {
                    mMateriaStrip.setCurrentPosition(i);
                    break;
                }
            }
        }

    }

    /**
     * A non-empty path extra wins over CameraUtils.cachedBitmap. If decoding runs out of memory,
     * mBitmap stays null and the screen finishes below.
     */
    @Override
    protected void initData() {
        super.initData();
        //获得照片
        Intent intent = getIntent();
        String inputPhotoUrl = "";
        if (intent != null) {
            inputPhotoUrl = intent.getStringExtra("swap_photo_path");
            mFromMask = intent.getBooleanExtra("isfrommask", false);
        }

        if (!TextUtils.isEmpty(inputPhotoUrl)) {
            try {
                mBitmap = BitmapFactory.decodeFile(inputPhotoUrl);
            } catch (OutOfMemoryError e) {
                System.gc();
                if(NLog.isDebug()){
                    NLog.printStackTrace(e);
                }
            }
        } else {
            mBitmap = CameraUtils.cachedBitmap;
        }

        if (mBitmap != null && !mBitmap.isRecycled()) {
            mPreview.setImageBitmap(mBitmap);
            //人脸检测，返回一组用于换脸的STMobile106数据
            faces = SwapFaceHelper.getInstance().checkFaces(mBitmap);

            //检测脸庞的个数
            HashMap<String,String> map = new HashMap<>();
            // The select button is hidden for no detected faces or exactly one face, since there
            // is nothing to choose. The count is reported to analytics either way.
            if (faces == null || faces.length == 1) {
                if (faces == null) {
                    map.put("face_quantity", "0");
                } else if (faces.length == 1) {
                    map.put("face_quantity", "1");
                }
                mSelect.setVisibility(View.INVISIBLE);
            } else {
                map.put("face_quantity", String.valueOf(faces.length));
                mSelect.setVisibility(View.VISIBLE);
            }
            Analytics.getInstance().onEvent(this, "st_exface_effect_detectface",map);
            AdLoader.loadAd(this, ResourceUtil.getString(R.string.native_ad_unitid_swapface), "[1]");
        } else {
            // Without a usable photo there is nothing to swap, so the screen closes at once.
            finish();
        }
    }

    /**
     * Asks before leaving an unsaved result. Confirm finishes the screen, and cancel only closes
     * the dialog. Any exception from show is swallowed and printed only in debug builds.
     */
    private void showNoSaveDialog() {
        final ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setMessage(getString(R.string.exface_effect_window1));
        dialog.setNegativeButton(getString(R.string.main_cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setPositiveButton(getString(R.string.exface_preview_confirm), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
        try {
            dialog.show();
        } catch (Exception e) {
            if (NLog.isDebug()) {
                NLog.printStackTrace(e);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                Analytics.getInstance().onEvent(this, "st_exface_effect_back");
                // Back leaves directly once download has been pressed. Otherwise it asks first.
                if (!isSaved) {
                    showNoSaveDialog();
                } else {
                    finish();
                }
                break;
            case R.id.download:
                // Set before savePic runs, so it is true even when the save shows the failure
                // toast.
                isSaved = true;

                if (!TextUtils.isEmpty(saveType) && !TextUtils.isEmpty(saveId)) {
                    HashMap<String,String> map = new HashMap<>();
                    map.put("material_type_id",saveType);
                    map.put("material_id",saveId);
                    Analytics.getInstance().onEvent(this, "st_exface_effect_save",map);
                }

                savePic();
                break;
            case R.id.select:
                // The original photo goes back into the preview before the picker opens, so the
                // face markers line up with the unswapped image.
                if (mBitmap != null) {
                    mPreview.setImageBitmap(mBitmap);
                }
                Analytics.getInstance().onEvent(this, "st_exface_effect_head");
                selectFace();
                break;

        }
    }

    /**
     * Two-pass decode: the first pass reads only the bounds into opt. Those bounds and mPicWidth
     * give the sample size, and the second pass decodes a mutable bitmap at that size.
     */
    private Bitmap readBitmapFromResource(int resId) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), resId, opt);
        opt.inSampleSize = CameraUtils.calculateInSampleSize(opt.outWidth, opt.outHeight, mPicWidth);
        opt.inJustDecodeBounds = false;
        opt.inMutable = true;
        return BitmapFactory.decodeResource(getResources(), resId, opt);
    }

    @Override
    protected void onResume(){
        super.onResume();
        // Kept across pause and resume. onDestroy nulls it, so one dialog serves every swap task.
        if (mMagicdialog == null) {
            mMagicdialog = new StarMagicDialog(this);
        }
        checkAndRequestPermissions(this, 1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, "permission_sdcard_is_first_request", null, null);
    }

    /**
     * mSavedBitmap is non-null only after a swap produced a result and the watermark succeeded.
     * The file is named after the current timestamp, for example "<timestamp>.jpg", in the storage
     * path.
     */
    private void savePic() {

        if (mSavedBitmap != null) {
            String pictureName = CameraUtils.getTimeStamp() + ".jpg";
            ImageUtils.saveJpeg(this, CameraUtils.getStoragePath(this), pictureName,
                    mSavedBitmap);
            CameraUtils.cachedBitmap = mSavedBitmap;
            startAlbum(true, CameraUtils.getStoragePath(this)
                    + File.separator + pictureName);
        } else {
            // With no swap result, the original photo is left in the shared cache and nothing is
            // written.
            CameraUtils.cachedBitmap = mBitmap;
            Toast.makeText(SwapFaceActivity.this, getString(R.string.save_failed),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Passes CompleteActivity the aspect ratio of the chosen material, snapped to 1.0 or 0.75 when
     * within 0.05. Example: 1000x1020 gives 0.980, which becomes 1.0, while 600x800 is already
     * 0.75. With no material the ratio stays 0.0 and matches neither.
     */
    private void startAlbum(boolean isSaved, String path) {
        float ratio = 0.0f;
        if (choosedBitmap != null) {
            ratio = (float) choosedBitmap.getWidth() / choosedBitmap.getHeight();
        }
        if (Math.abs(ratio - 1) < 0.05f) {
            ratio = 1.0f;
        } else if (Math.abs(ratio - 0.75f) < 0.05f) {
            ratio = 0.75f;
        }

        if (!TextUtils.isEmpty(path)) {
            try {
                // Replaces the cache entry set in savePic with the bitmap decoded back from the
                // saved file. Any throwable here skips the launch and the success toast.
                CameraUtils.cachedBitmap = BitmapFactory.decodeFile(path);
                Intent intent = new Intent(SwapFaceActivity.this, CompleteActivity.class);
                intent.putExtra("is_saved", isSaved);//是否保存成功
                intent.putExtra("photo_rate", ratio);//照片比例
                intent.putExtra("intent_adid", ResourceUtil.getString(R.string.native_ad_unitid_swapface));
                intent.putExtra("intent_path", path);
                startActivity(intent);
                Toast.makeText(this, ResourceUtil.getString(R.string.exface_result_save_successfully),
                        Toast.LENGTH_SHORT).show();
            } catch (Throwable t) {
                if (NLog.isDebug()) {
                    NLog.printStackTrace(t);
                }
            }
        }
    }

    /**
     * Releases the same native ad unit that initData asked AdLoader to load.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mMagicdialog != null) {
            mMagicdialog.onDestroy();
            mMagicdialog.dismiss();
            mMagicdialog = null;
        }

        if (subscriber != null) {  //取消订阅
            NotificationCenter.getInstance().unsubscribe(FaceMateriaEvent.class, subscriber);
        }


        if (downloadEventSubscriber != null) {
            NotificationCenter.getInstance().unsubscribe(WinkEvent.class, downloadEventSubscriber);
        }

        AdCacheManager.getInstance().release(ResourceUtil.getString(R.string.native_ad_unitid_swapface));

    }

    @Override
    public void onSwapFace(FaceMaterial material) {
        // Taps on materials are ignored while a swap task reports itself running. The flag is set
        // in startSwapFaceTask and cleared in onPostExecute.
        if (!mSwapRunning) {

            // The usage event is sent only for materials already downloaded, but the rest of the
            // method runs for any status.
            if (DownloadStatus.DOWNLOADED.equals(material.status)) {
                HashMap<String,String> map = new HashMap<>();
                map.put("type_id",String.valueOf(material.typeId));
                map.put("swap_id",String.valueOf(material.id));
                Analytics.getInstance().onEvent(this, "st_exface_effect_usepics",map);
            }


            String filePath = FaceMaterialUtil.getMaterialPath(material);
            if (!TextUtils.isEmpty(filePath)) {
                try {
                    // If the path is empty or decoding runs out of memory, choosedBitmap keeps the
                    // material from the previous tap.
                    choosedBitmap = BitmapFactory.decodeFile(filePath);
                } catch (OutOfMemoryError e) {
                    System.gc();
                    if(NLog.isDebug()){
                        NLog.printStackTrace(e);
                    }
                }
            }

            // Decision table: no faces opens the retake dialog. One face swaps at once. Several
            // faces with a face already picked swap at the stored mPosition. Several faces with
            // none picked reopen the picker, but only after the automatic first opening, which
            // select false shows. An empty array does nothing.
            if (faces == null) {
                showNoFaceDialog();
            } else {
                if (faces.length == 1) {
                    startSwapFaceTask();
                }
                if (faces.length > 1 && mFaceSelected) {
                    startSwapFaceTask();
                } else if (faces.length > 1 && !mFaceSelected && !select) {
                    selectFace();
                }

            }

            // Recorded even when no swap starts, so the save event names the most recently tapped
            // material.
            saveType = String.valueOf(material.typeId);
            saveId = String.valueOf(material.id);

        }
    }

    /**
     * 当没有检测到人脸的时候弹出该对话框
     */
    private void showNoFaceDialog() {
        // Retake reopens the camera screen this screen was reached from and closes this one.
        RetakeDialog dialog = new RetakeDialog(this);
        dialog.setListener(new RetakeDialog.ReTakeListener() {
            @Override
            public void onReTakePhoto() {
                if (mFromMask) {
                    startActivity(new Intent(SwapFaceActivity.this, MaskCameraActivity.class));
                } else {
                    startActivity(new Intent(SwapFaceActivity.this, SwapfaceCameraActivity.class));
                }
                SwapFaceActivity.this.finish();
            }
        });
        DialogUtils.show(dialog);
    }

    /**
     * The flag is raised on the main thread before the task is queued, so a second tap is rejected
     * straight away. THREAD_POOL_EXECUTOR lets the task run in parallel with other AsyncTasks
     * rather than on the serial default.
     */
    private void startSwapFaceTask() {
        mSwapRunning = true;
        ChangFaceTask mChangFaceTask = new ChangFaceTask();
        mChangFaceTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * 合并图片，返回换脸之后的图片
     */
    private class ChangFaceTask extends AsyncTask<String, Void, Bitmap> {
        /**开始的时间**/
        long startTime = 0L;
        /**结束的时间**/
        long endTime = 0L;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The start time feeds the duration sent in onPostExecute.
            startTime = System.currentTimeMillis();
            if (mMagicdialog != null) {
                DialogUtils.show(mMagicdialog);
                mMagicdialog.startMagic(true);
            }
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            // Cleared first, so onPostExecute can tell a failed swap from a stale result of an
            // earlier run.
            mChangedBitmap = null;
            mSwapRunning = true;
            // 获取脸区域点位
            ArrayList<ArrayList<PointF>> areaPointsList = null;
            if (mBitmap != null && !mBitmap.isRecycled()) {
                // Face area points are taken again from mBitmap for each swap, on this background
                // thread.
                areaPointsList = SwapFaceHelper.getInstance().getPointfFromBitmap(SwapFaceActivity.this,mBitmap);
            }

            /**执行合并**/
            if (areaPointsList != null && choosedBitmap != null && mBitmap != null && !mBitmap.isRecycled()) {
                // mPosition stays -1 until a face is picked, and then the helper overload without
                // a face index is used. A picked index stays in effect for later materials.
                if (mPosition != -1) {
                    mChangedBitmap = SwapFaceHelper.getInstance().swapFace(SwapFaceActivity.this, mBitmap,
                            areaPointsList, choosedBitmap, mPosition);
                } else {
                    mChangedBitmap = SwapFaceHelper.getInstance().swapFace(SwapFaceActivity.this, mBitmap,
                            areaPointsList, choosedBitmap);
                }
            }
            // When the swap yields nothing, the original photo is returned so the preview still
            // shows a valid image.
            return mChangedBitmap != null ? mChangedBitmap : mBitmap;
        }


        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);

            // The dialog is torn down only if it is still showing. It is kept for the next run
            // because mMagicdialog is not nulled here.
            if (mMagicdialog != null && mMagicdialog.isShowing()) {
                mMagicdialog.onDestroy();
                mMagicdialog.dismiss();
            }

            mPreview.setImageBitmap(result);


            // The watermark is added only to a real swap result. If generating it throws,
            // mSavedBitmap stays null.
            mSavedBitmap = null;
            if (mChangedBitmap != null) {
                // The logo is decoded at a sample size based on the preview width, and each
                // padding argument is 4dp in pixels.
                Bitmap logo = readBitmapFromResource(R.drawable.swap_logo);
                int padding = CameraUtils.dpToPx(SwapFaceActivity.this, 4.0f);
                try {
                    mSavedBitmap = SwapFaceHelper.generateLogoBitmap(mChangedBitmap,
                            logo, padding, padding, padding, padding, padding);
                } catch (Throwable e) {
                    System.gc();
                    if(NLog.isDebug()){
                        NLog.printStackTrace(e);
                    }
                }
            }
            // Cleared only after the watermark step, so new taps stay blocked until mSavedBitmap
            // is final.
            mSwapRunning = false;
            endTime = System.currentTimeMillis();
            HashMap<String,String> map = new HashMap<>();
            // Duration in milliseconds from onPreExecute to here, including the watermark.
            map.put("time",String.valueOf(endTime - startTime));
            Analytics.getInstance().onEvent(SwapFaceActivity.this, "st_exface_effect_exchange",map);
        }
    }

    /**
     * 选择脸点回调
     * @param position 选择的脸点
     */
    @Override
    public void onFaceChoosed(int position) {
        // Picking a face does nothing until a material bitmap exists and no swap is running. After
        // a pick, mFaceSelected lets later material taps swap directly with the same mPosition.
        if (choosedBitmap != null && !mSwapRunning) {
            mFaceSelected = true;
            Analytics.getInstance().onEvent(this, "st_exface_effect_chooseface");
            mPosition = position;
            startSwapFaceTask();
        }
    }

    /**
     * 在选择换脸的时候，获取脸点的位置，以便可以换脸
     */
    private void selectFace() {
        //非空判断
        if (mBitmap == null) {
            // Face rectangles are only drawn over the loaded photo.
            return;
        }
        //脸点不为空，并且脸点列表有值
        if (faces != null && faces.length > 0) {
            //获取每张脸的区域
            Rect[] areas = new Rect[faces.length];

            for (int i = 0; i < faces.length; i++) {
                // Rectangles are in photo pixel coordinates. FaceTipWindow receives the ratio
                // below to map them onto the preview box.
                areas[i] = faces[i].getRect().getRect();
            }
            if (faces.length > 0) {
                // Preview width over photo width. Example: a 990 px box over a 3024 px wide photo
                // gives about 0.327.
                float ratio = (float)mPicWidth / (float)mBitmap.getWidth();
                //设置人脸label的位置
                if (tipWindow == null || !tipWindow.isShowing()) {
                    tipWindow = new FaceTipWindow(this);
                    //传入缩放比例
                    tipWindow.setScale(ratio);
                    tipWindow.setFaceViewArea(mPicWidth,mPicHeight);
                    tipWindow.setFaceArea(areas);
                    tipWindow.setOnFaceChoosedListener(this);
                    tipWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                }
            }

        } else {
            //脸点没有数据
            Toast.makeText(this, "can not find face in the picture", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 素材事件的订阅者
     */
    private Subscriber<FaceMateriaEvent> subscriber = new Subscriber<FaceMateriaEvent>() {
        // Only action 5 changes anything here. Null events, action 0 and all other actions return
        // without effect.
        @Override
        public void onEvent(FaceMateriaEvent event) {

            if (event == null) {
                return;
            }

            if (event.action == 0) {
                return;
            }

            //处理安装结束后的逻辑，刷新动态添加的tab条目
            if (event.action == 5) {
                if (event.action == 5) {
                    // Reloads the type list from the manager and notifies both the pager adapter
                    // and the tab strip, so pages and tab icons keep the same count and order.
                    mFaceTypeList = FaceMaterialMgr.getInstance().getTypeList();
                    mIconAdapter.setData(mFaceTypeList);
                    mIconAdapter.notifyDataSetChanged();
                    mMateriaStrip.notifyDataSetChanged();
                    return;
                }
            }

        }
    };


    /**
     * Only WinkEvent code 1 is passed on to onStatusChanged.
     */
    private Subscriber<WinkEvent> downloadEventSubscriber = new Subscriber<WinkEvent>() {
        @Override
        public void onEvent(WinkEvent winkEvent) {
            if (winkEvent != null && winkEvent.event == 1) {
                onStatusChanged(winkEvent);
            }
        }
    };

    /**
     * Splits the task key with TripleStringUtils and maps its first part to a category: digits are
     * parsed as a number, "chartlet" gives 0, "frame" gives 1, and anything else leaves -1. Only
     * tasks whose category equals FaceMaterialMgr.CATEGORY are handled. Example: a first part of
     * "frame" gives 1 and is processed only if CATEGORY is 1.
     */
    private void onStatusChanged(final WinkEvent result) {

        int category = -1;
        final DownloadTask data = result.entity;
        if (data != null) {
            final int state = data.getState();
            String materialId = data.getKey();
            final String[] array = TripleStringUtils.parseTriple(materialId);
            if (!TextUtils.isEmpty(materialId) && array != null) {
                if (TextUtils.isDigitsOnly(array[0])) {
                    category = Integer.parseInt(array[0]);
                } else if (array[0].equals("chartlet")) {
                    category = 0;
                } else if (array[0].equals("frame")) {
                    category = 1;
                }
                //判断是否是换脸相关的素材，转换记录状态
                if (category == FaceMaterialMgr.CATEGORY) {
                    // A final copy, so the Runnable below can read the category.
                    final int categoryFace = category;
                    // A completed download is unzipped off the main thread using the third key
                    // part. Any other state is republished at once from this thread.
                    if (state == DownloadState.completed.value()) {
                        final File file = new File(data.getFilePath());
                        runOnIoThread(new Runnable() {
                            @Override
                            public void run() {
                                //安装素材，失败时把状态置为停止
                                if (!MaskLoader.unzipMask(SwapFaceActivity.this, file, array[2])) {
                                    // The state is changed before publishing, so subscribers see
                                    // stopped for a failed install rather than completed.
                                    result.entity.setState(DownloadState.stopped);
                                }
                                NotificationCenter.getInstance()
                                        .publish(faceEvent(categoryFace, result.entity));
                                // The download task is deleted only after the event has gone out,
                                // so subscribers still get the task entity.
                                Wink.getInstance().deleteTask(data.getKey(), true);
                            }
                        });
                    } else {
                        NotificationCenter.getInstance().publish(faceEvent(category, result.entity));
                    }
                }
            }
        }
    }

    /**
     * Wraps a download task as a face-material event with action 3. The WinkEvent inside comes
     * from WinkEvent.statusChanged with a null second argument.
     */
    private FaceMateriaEvent faceEvent(int category, DownloadTask entity) {
        FaceMateriaEvent e = new FaceMateriaEvent();
        e.category = category;
        e.action = 3;
        e.winkEvent = WinkEvent.statusChanged(entity, null);
        return e;
    }

}

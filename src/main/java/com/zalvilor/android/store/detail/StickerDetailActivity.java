/*
 * Shows one sticker pack from the store and takes the user from unlocking it to using it.
 * Unlocking is either a paid purchase or a rewarded video; the pack's zip is then downloaded,
 * unpacked into the local mask database, and finally opened in the mask camera. The pack id comes
 * from the launching intent. Three LiveData streams from the view model (product, price details,
 * existing purchase) fill the screen, and the product stream sets the `product` field that the
 * click, download and ad paths all read. The int field downloadStatus drives the single action
 * button: clicks branch on it, while download events, purchase results and ad events move it
 * forward. Download progress and ad lifecycle arrive as notification-center events, subscribed in
 * onCreate and unsubscribed in onDestroy.
 */
package com.zalvilor.android.store.detail;

import android.Manifest;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LifecycleRegistry;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.zalvilor.adlib.reward.RewardAd;
import com.zalvilor.android.ad.RewardAdManager;
import com.zalvilor.android.ad.event.AdEvent;
import com.zalvilor.android.cameralib.analytics.Analytics;
import com.zalvilor.android.cameralib.utils.NetworkUtils;
import com.zalvilor.android.cameralib.utils.CameraUtils;
import com.zalvilor.android.cameralib.utils.ConfirmDialog;
import com.zalvilor.android.common.DialogUtils;
import com.zalvilor.android.hicamera.util.CommonUtil;
import com.zalvilor.android.download.support.WinkTypeEvent;
import com.zalvilor.android.hicamera.R;
import com.zalvilor.android.hicamera.bean.StickerVideoBean;
import com.zalvilor.android.hicamera.camera.mask.DownloadStatus;
import com.zalvilor.android.hicamera.camera.mask.MaskCameraActivity;
import com.zalvilor.android.hicamera.camera.mask.MaskFileUtils;
import com.zalvilor.android.hicamera.camera.mask.MaskLoader;
import com.zalvilor.android.hicamera.camera.mask.data.db.MaterialDao;
import com.zalvilor.android.hicamera.camera.mask.data.db.TypeDao;
import com.zalvilor.android.hicamera.camera.mask.data.model.Material;
import com.zalvilor.android.hicamera.camera.mask.data.model.Type;
import com.zalvilor.android.hicamera.camera.mask.event.MaterialEvent;
import com.zalvilor.android.hicamera.db.camera.RewardVideoDao;
import com.zalvilor.android.hicamera.googlepay.PayHelper;
import com.zalvilor.android.hicamera.googlepay.PayResult;
import com.zalvilor.android.hicamera.googlepay.Purchase;
import com.zalvilor.android.hicamera.googlepay.SkuDetails;
import com.zalvilor.android.hicamera.analytics.FacebookEventLogger;
import com.zalvilor.android.hicamera.util.ResourceUtil;
import com.zalvilor.android.hicamera.view.VideoAdDialog;
import com.zalvilor.android.store.bean.StrickerProduct;
import com.zalvilor.android.store.db.StickerProductDao;
import com.zalvilor.android.store.pay.PayManager;
import com.zalvilor.android.store.record.PurchaseRecorder;
import com.zalvilor.android.store.sticker.StickerStoreState;
import com.zalvilor.android.store.view.HawkBannerView;
import com.zalvilor.android.ui.base.BaseActivity;
import com.ralsadex.framework.log.NLog;
import com.ralsadex.framework.notification.NotificationCenter;
import com.ralsadex.framework.notification.Subscriber;
import com.ralsadex.framework.util.CollectionUtils;
import com.briteria.wink.Wink;
import com.briteria.wink.request.DownloadTask;
import com.briteria.wink.request.DownloadState;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own LifecycleOwner with a private registry whose states are marked by hand (CREATED
 * in onCreate, RESUMED in onResume, DESTROYED in onDestroy), so StickerDetailObserver and the
 * LiveData observers only see those three transitions.
 */
public class StickerDetailActivity extends BaseActivity implements LifecycleOwner, View.OnClickListener {

    /**
     * Intent extra read as an int by loadIntentStickerId; when it is absent, stickerId stays 0.
     */
    public static final String STICKER_ID_KEY = "stickerid";
    /**
     * Used both as the tag of every download task created here and as the event type
     * downloadSubscriber accepts, so download events carrying other tags never reach this screen.
     */
    public static final String STICKER_STORE_DOWNLOAD_TAG = "sticker_store_download";
    /**
     * Passed to the permission check in onResume and matched in onPermissionsChecked, which reads
     * the account name and reloads the reward ad.
     */
    private static final int REQUEST_CODE_GET_ACCOUNT = 7;

    private ImageView backButton;
    private HawkBannerView previewBanner;
    private RelativeLayout bannerLayout;
    private ImageView bannerCloseButton;
    private ImageView bannerImage;
    private ScrollView bodyView;
    private LinearLayout retryLayout;
    private Button retryButton;
    private ProgressBar loadingView;
    private LinearLayout doneLayout;
    private ImageView doneIcon;
    private TextView doneText;
    private TextView nameText;
    private TextView descriptionText;
    private TextView amountText;
    private TextView sizeText;
    private TextView moneyText;
    private RecyclerView stickerList;
    private StickerDetailAdapter stickerAdapter;
    /**
     * Lifecycle returned by getLifecycle; it is the owner passed to every observe(this, …) call in
     * initData.
     */
    private LifecycleRegistry lifecycleRegistry = new LifecycleRegistry(this);
    private StickerDetailObserver lifecycleObserver;
    /**
     * Main-thread handler: unzipAndInstall posts its button update through it from the IO thread,
     * and loadProduct receives it; onDestroy removes everything still queued on it.
     */
    private Handler handler = new Handler();
    private int stickerId;
    /**
     * Non-empty only when PayManager returned an account name, or after unzipAndInstall sets it to
     * "video" for an ad-unlocked pack; while it is empty, purchaseOrWatchAd shows the login dialog
     * instead of buying.
     */
    private String accountId;
    private StickerDetailViewModel viewModel;
    /**
     * Null until onProductLoaded accepts a product with a non-empty zipUrl; once it is set, a
     * later network-error result no longer switches the screen to the retry view.
     */
    private StrickerProduct product;
    /**
     * One rendering URL per material, appended in material order, so the index the adapter passes
     * to showPreview points at the tapped sticker's image.
     */
    private List<String> bannerUrls = new ArrayList<>();
    /**
     * Created lazily and then reused, so pause, resume and the post-unzip delete all use the same
     * task key.
     */
    private DownloadTask downloadTask;
    /**
     * Millisecond timestamps; unzipAndInstall turns their difference into whole seconds for the
     * download-success analytics event.
     */
    private long downloadStartTime;
    private long downloadEndTime;
    /**
     * Set when the user pauses, so the next start reports "continue" instead of "download".
     */
    private boolean paused;
    /**
     * Cached from RewardAdManager and reused while it is unused and its ad is still loaded.
     */
    private RewardAd rewardAd;
    private VideoAdDialog videoAdDialog;
    private boolean hasStarted;

    /**
     * Values held in downloadStatus. The field starts at 0, and onClick treats 0 the same as
     * statusInitial (unlock). statusInitial and statusPurchased are both 1.
     */
    private final int statusInitial = 1;
    private final int statusPurchased = 1;
    private final int statusNeedDownload = 2;
    private final int statusDownloading = 3;
    private final int statusPaused = 4;
    private final int statusUseNow = 5;
    /**
     * 0 or 1 means a tap unlocks, 2, 3 and 4 mean a tap starts or pauses the download, and 5 means
     * a tap opens the camera.
     */
    private int downloadStatus;

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return getLifecycleRegistry();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before the base onCreate, so stickerId is already set when the observer below is
        // built with it.
        loadIntentStickerId();
        super.onCreate(savedInstanceState);
        lifecycleObserver = new StickerDetailObserver(this, stickerId);
        getLifecycleRegistry().addObserver(lifecycleObserver);
        getLifecycleRegistry().markState(Lifecycle.State.CREATED);
        // Both subscriptions stay active until onDestroy removes them; the subscriber fields are
        // initialised before this constructor-time code runs because they are instance
        // initialisers.
        NotificationCenter.getInstance().subscribe(WinkTypeEvent.class, downloadSubscriber);
        NotificationCenter.getInstance().subscribe(AdEvent.class, adEventSubscriber);
        // Tags reward ads requested from here with this screen's type; onDestroy restores
        // "type_default".
        RewardAdManager.getInstance().setAdType("type_store_detail");
    }

    @Override
    protected void setupLayout() {
        super.setupLayout();
        setContentView(R.layout.activity_store_sticker_detail);
    }

    /**
     * Leaves stickerId at 0 when there is no intent or no extra; getIntExtra's default of 0 covers
     * an extra of the wrong type.
     */
    private void loadIntentStickerId() {
        Intent intent = getIntent();
        if(intent == null){
            return;
        }
        if(intent.hasExtra(STICKER_ID_KEY)){
            stickerId = intent.getIntExtra(STICKER_ID_KEY, 0);
        }
    }

    @Override
    protected void bindViews() {
        // The spinner shows and the body is hidden until onProductLoaded decides between the body
        // and the retry layout.
        super.bindViews();
        backButton = findViewById(R.id.iv_goBack);
        bannerImage = findViewById(R.id.iv_banner);
        bodyView = findViewById(com.zalvilor.adlib.R.id.lyt_body);
        retryLayout = findViewById(R.id.lyt_retry);
        retryButton = findViewById(R.id.btn_retry);
        loadingView = findViewById(R.id.view_loading);
        doneLayout = findViewById(R.id.lyt_done);
        doneIcon = findViewById(R.id.iv_done);
        doneText = findViewById(R.id.tv_done);
        nameText = findViewById(R.id.tv_name);
        descriptionText = findViewById(R.id.tv_desc);
        amountText = findViewById(R.id.tv_amount);
        sizeText = findViewById(R.id.tv_size);
        moneyText = findViewById(R.id.tv_money);
        retryButton.setOnClickListener(this);
        doneLayout.setOnClickListener(this);
        amountText.setOnClickListener(this);
        sizeText.setOnClickListener(this);

        loadingView.setVisibility(View.VISIBLE);
        bodyView.setVisibility(View.GONE);
        stickerList = findViewById(R.id.rcv_sticker);
        // Starts with no data; onProductLoaded hands it the product's materials.
        stickerAdapter = new StickerDetailAdapter(this, null, R.layout.item_sticker_detail);
        stickerAdapter.setOnPreviewListener(previewListener);
        // Two-column grid with its own scrolling off, so it scrolls as part of the surrounding
        // ScrollView.
        stickerList.setLayoutManager(new GridLayoutManager(this, 2));
        stickerList.setNestedScrollingEnabled(false);
        stickerList.setAdapter(stickerAdapter);
        backButton.setOnClickListener(this);
        previewBanner = findViewById(R.id.v_banner);
        bannerLayout = findViewById(R.id.lyt_banner);
        bannerLayout.setOnClickListener(this);
        bannerCloseButton = findViewById(R.id.iv_banner_close);
        bannerCloseButton.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        super.initData();
        // Activity-scoped view model. LiveData only delivers to observers whose owner is at least
        // STARTED, and this registry jumps to RESUMED in onResume, so values arrive after the
        // first onResume.
        viewModel = ViewModelProviders.of(this).get(StickerDetailViewModel.class);
        viewModel.getProduct().observe(this, productObserver);
        viewModel.getSkuDetails().observe(this, moneyObserver);
        viewModel.getPurchase().observe(this, purchaseObserver);
    }


    @NonNull
    public LifecycleRegistry getLifecycleRegistry() {
        return lifecycleRegistry;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_goBack:
                finish();
                break;
            case R.id.lyt_done:
                if(product != null){
                    // 0 (never set) and statusInitial both mean "not unlocked yet", so the tap
                    // buys or offers the video.
                    if(downloadStatus == 0 || downloadStatus == statusInitial){
                        purchaseOrWatchAd();
                    }else if(downloadStatus ==statusUseNow){
                        // Returns straight away because nothing else in the switch applies to an
                        // installed pack.
                        openMaskCamera();
                        return;
                    }else {
                        //需要判断Wifi
                        if(NetworkUtils.isWifiConnected(this)){
                            // Reached for states 2, 3 and 4. On Wi-Fi, startDownload starts or
                            // pauses the download. On mobile data, a dialog asks first. With no
                            // connection, only a toast is shown.
                            startDownload();
                        }else if(CameraUtils.isNetworkConnected(this)){
                            showContinueDownloadDialog();
                        }else {
                            Toast.makeText(StickerDetailActivity.this, ResourceUtil.getString(R.string.camera_net_fail),Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;
            case R.id.lyt_banner:
            // The banner background and its close button both dismiss the preview overlay and
            // retry loading the reward ad.
            case R.id.iv_banner_close:
                bannerLayout.setVisibility(View.GONE);
                loadRewardAd();
                break;
            case R.id.btn_retry:
                loadingView.setVisibility(View.VISIBLE);
                retryLayout.setVisibility(View.GONE);
                // The spinner stays up until productObserver receives the new result, which then
                // picks the body or the retry view.
                viewModel.loadProduct(handler, stickerId);
                trackEvent("st_store_details_retry");
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marking RESUMED here is what activates the LiveData observers.
        getLifecycleRegistry().markState(Lifecycle.State.RESUMED);
        checkAndRequestPermissions(this, REQUEST_CODE_GET_ACCOUNT, new String[]{Manifest.permission.GET_ACCOUNTS}, "permission_account_is_first_request", null, null);
        // Called directly after the permission check, so the account lookup and ad load run on
        // every resume.
        onPermissionsChecked(REQUEST_CODE_GET_ACCOUNT, false);
    }

    @Override
    protected void onPermissionsChecked(int requestCode, boolean isRequested) {
        super.onPermissionsChecked(requestCode, isRequested);
        switch (requestCode){
            case REQUEST_CODE_GET_ACCOUNT:
                String account = PayManager.getInstance().getAccountName();
                if(!TextUtils.isEmpty(account)){
                    accountId = account;
                    if(product != null){
                        product.accountId = accountId;
                    }
                }
                // Runs on every pass through this branch; loadRewardAd itself does nothing unless
                // the pack is ad-unlocked.
                loadRewardAd();
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops queued handler work such as a pending button update from unzipAndInstall.
        handler.removeCallbacksAndMessages(null);
        getLifecycleRegistry().markState(Lifecycle.State.DESTROYED);
        if(viewModel != null){
            // Removed explicitly as well as through the DESTROYED state marked just above.
            viewModel.getProduct().removeObserver(productObserver);
            viewModel.getSkuDetails().removeObserver(moneyObserver);
            viewModel.getPurchase().removeObserver(purchaseObserver);
        }
        getLifecycleRegistry().removeObserver(lifecycleObserver);
        if(downloadSubscriber != null){
            NotificationCenter.getInstance().unsubscribe(WinkTypeEvent.class, downloadSubscriber);
        }
        if(adEventSubscriber != null){
            NotificationCenter.getInstance().unsubscribe(AdEvent.class, adEventSubscriber);
        }
        if(videoAdDialog != null){
            // Detaches the dialog's close callback so it no longer calls into this activity.
            videoAdDialog.setOnCloseListener((VideoAdDialog.OnCloseListener)null);
        }
        //重置广告类型
        RewardAdManager.getInstance().setAdType("type_default");
    }

    /**
     * Toggles the pack download and requires a non-null product. Callers reach it only after a
     * product is set, either from onClick's product check or from purchase and ad paths that
     * follow loading. The task key is the product id as a string, which is the same value
     * downloadSubscriber compares event keys against.
     */
    private void startDownload(){
        Wink downloader = Wink.getInstance();
        if(downloader != null){
            if(downloadTask == null){
                downloadTask = new DownloadTask(product.zipUrl, String.valueOf(product.id), STICKER_STORE_DOWNLOAD_TAG);
                downloadTask.setId(product.id);
            }
            // If the downloader can pause the task, it is running, so this tap pauses it. The
            // button then reads "continue", and paused stays true for the next start's analytics.
            if(downloader.canPause(downloadTask)){//可暂停，即为下载中，点击则暂停
                downloader.pause(downloadTask.getKey());
                downloadStatus = statusPaused;
                doneText.setText(ResourceUtil.getString(R.string.store_stricker_continue));
                doneIcon.setVisibility(View.GONE);
                trackEvent("st_store_details_stop");
                paused = true;
            }else {//开始下载
                // The start time is taken on every start, including resumes, so the reported
                // duration covers only the last run.
                downloadStartTime = System.currentTimeMillis();
                downloader.start(downloadTask, -1);
                // The button text is left alone here and changes with the first progress event.
                downloadStatus = statusDownloading;
                trackEvent(paused ? "st_store_details_continue" : "st_store_details_download");
            }
        }
    }

    /**
     * Chooses how to unlock the pack. payType 2 shows the rewarded-video dialog. A missing account
     * shows the login dialog. Otherwise, a non-empty store product id starts a purchase whose
     * result goes to purchaseListener. With no product and an account present, nothing happens.
     */
    public void purchaseOrWatchAd(){
        if(product != null && product.payType == 2){
            // Only an unused ad that is still loaded is shown; otherwise a failure toast appears
            // and a new ad is requested for the next tap.
            if(rewardAd != null && !rewardAd.used && rewardAd.ad.isAdLoaded()){
                // Created once and reused, so the close listener is attached only once.
                if(videoAdDialog == null){
                    videoAdDialog = new VideoAdDialog(this);
                    videoAdDialog.setOnCloseListener(adCloseListener);
                }
                videoAdDialog.setRewardAd(rewardAd);
                videoAdDialog.setButtonText(ResourceUtil.getString(R.string.main_video_free));
                videoAdDialog.setAdType("type_store_sticker");
                videoAdDialog.setProductId(String.valueOf(stickerId));
                DialogUtils.show(videoAdDialog);
            }else{
                Toast.makeText(this, ResourceUtil.getString(R.string.exface_loading_failed), Toast.LENGTH_SHORT).show();
                loadRewardAd();
            }
        }else if(TextUtils.isEmpty(accountId)){//如果没有账号，则提示创建账号
            showLoginDialog();
        }else if(product != null && !TextUtils.isEmpty(product.gpProductId)){
            // The purchase result comes back through purchaseListener; onActivityResult forwards
            // the activity result to PayManager first.
            PayManager.getInstance().purchase(this, product.gpProductId, 1, purchaseListener);
            trackEvent("st_details_getthis");
        }

    }

    /**
     * Opens the camera on this pack, passing the pack id and its default material id as strings,
     * and does nothing if the product has not loaded.
     */
    private void openMaskCamera() {
        if(product != null){
            Intent intent = new Intent(this, MaskCameraActivity.class);
            intent.putExtra("c_page", "1001");
            intent.putExtra("c_list", "01");
            intent.putExtra("c_type", String.valueOf(product.id));
            intent.putExtra("c_id", String.valueOf(product.getDefaultMaterialId()));
            intent.putExtra("intent_type", 4);
            startActivity(intent);
            trackEvent("st_store_details_usenow");
        }
    }

    /**
     * 下载状态更新
     */
    private void onDownloadEvent(WinkTypeEvent event){
        // Event code 2 carries progress; any other code is read as a state change of the download
        // entity.
        if(event.event == 2){
            if(NLog.isDebug()){
                NLog.v(tag, "下载进度,progress=" + event.entity.getProgress());
            }
            showDownloadProgress(event.entity.getProgress());
        }else{
            int state = event.entity.getState();
            // On completion, the end time is recorded and the zip is unpacked off the main thread.
            if(state == DownloadState.completed.value()){
                if(NLog.isDebug()){
                    NLog.v(tag, "下载完成");
                }
                downloadEndTime = System.currentTimeMillis();
                unzipAndInstall(event.entity.getFilePath());
            }else if(state == DownloadState.paused.value()){
                if(NLog.isDebug()){
                    NLog.v(tag, "暂停");
                }
                // Same button state as a user pause, so a tap resumes through startDownload.
                downloadStatus = statusPaused;
                doneText.setText(ResourceUtil.getString(R.string.store_stricker_continue));
                doneIcon.setVisibility(View.GONE);
            }else if(state == DownloadState.stopped.value()){
                //网络中断，点击暂停
                if(NLog.isDebug()){
                    NLog.v(tag, "停止（网络中断等异常");
                }

                // A stopped download is shown like a paused one, plus a network-error toast, so
                // tapping resumes it.
                downloadStatus = statusPaused;
                doneText.setText(ResourceUtil.getString(R.string.store_stricker_continue));
                doneIcon.setVisibility(View.GONE);

                Toast.makeText(this, ResourceUtil.getString(R.string.store_stricker_network_error), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Validates and unpacks the zip on an IO thread, then writes the pack and its materials to the
     * database, reports analytics, and posts the button update to the main thread. It reads
     * product, which both callers guarantee is set: downloadSubscriber checks it, and
     * applyDownloadStatus runs only after a product is loaded.
     */
    private void unzipAndInstall(final String path){
        runOnIoThread(new Runnable() {
            @Override
            public void run() {
                //校验有效性
                final boolean isZipFile = MaskFileUtils.isValidFile(path, new String[]{".zip"})
                        && MaskLoader.unzipMask(StickerDetailActivity.this, new File(path), "");
                if (isZipFile) {
                    //删除下载成功的数据
                    if(downloadTask == null){
                        downloadTask = new DownloadTask(product.zipUrl, String.valueOf(product.id), STICKER_STORE_DOWNLOAD_TAG);
                        downloadTask.setId(product.id);
                    }
                    Wink downloader = Wink.getInstance();
                    if (downloader != null) {
                        downloader.deleteTask(downloadTask.getKey(), true);
                    }
                } else if (path != null) {
                    // A bad download is removed, so the next tap fetches it again.
                    new File(path).delete();
                }

                //插入数据库
                if(isZipFile && product.materials != null && product.materials.size() > 0){
                    Type type = new Type();
                    type.category = 2;
                    type.id = stickerId;
                    type.clickIcon = product.clickIcon;
                    type.unClickIcon = product.unClickIcon;
                    type.name = product.useName;
                    if(!TypeDao.exist(StickerDetailActivity.this, type)){
                        ArrayList<Type> list = new ArrayList<>();
                        list.add(type);
                        TypeDao.insert(StickerDetailActivity.this, list);
                    }
                    for (int i = 0; i < product.materials.size(); i++) {
                        Material material = product.materials.get(i);
                        material.typeId = stickerId;
                        material.category = 2;
                        material.status = DownloadStatus.DOWNLOADED;
                        MaterialDao.insert(StickerDetailActivity.this, material);
                    }
                    // Published after all rows are written, so any subscriber sees the complete
                    // set.
                    MaterialEvent event = new MaterialEvent();
                    event.category = 2;
                    event.action  = 5;
                    NotificationCenter.getInstance().publish(event);//发布消息
                    if(product.payType == 2 && TextUtils.isEmpty(accountId)){
                        //如果使用的是广告，而又没账号，则用"video"作为账号
                        accountId = "video";
                    }
                    // The product record is stored only with an account; the lookup by stickerId
                    // chooses between insert and update. downloadStatus 1 is what
                    // applyDownloadStatus later treats as installed.
                    if(!TextUtils.isEmpty(accountId)){
                        product.downloadStatus = 1;//完成了
                        product.accountId = accountId;
                        if(StickerProductDao.query(StickerDetailActivity.this, stickerId) == null){
                            StickerProductDao.insert(StickerDetailActivity.this, product);
                        }else {
                            StickerProductDao.update(StickerDetailActivity.this, product);
                        }
                    }
                }
                // Example: a start of 10000 and an end of 25500 give (int)15500 / 1000 = 15
                // seconds. When the zip was already on disk (applyDownloadStatus path, start time
                // 0), the guard keeps it at 0.
                int consumeTime = 0;
                if(downloadStartTime > 0 && downloadEndTime > downloadStartTime){
                    consumeTime = (int)(downloadEndTime - downloadStartTime)/1000;
                }
                HashMap<String, String> map = new HashMap<>();
                map.put("goods_id", String.valueOf(stickerId));
                map.put("time_id", String.valueOf(consumeTime));
                // Sent whether or not the unzip succeeded.
                Analytics.getInstance().onEvent(StickerDetailActivity.this, "st_store_details_download_success", map);
                // Views may only be touched on the main thread. On success the button reads "use
                // now"; on failure it returns to "download", and the bad file has already been
                // deleted.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(isZipFile){
                            downloadStatus = statusUseNow;
                            doneText.setText(ResourceUtil.getString(R.string.store_stricker_use_now));
                        }else {
                            downloadStatus = statusNeedDownload;
                            doneText.setText(ResourceUtil.getString(R.string.store_stricker_download));
                        }
                    }
                });
            }
        });
    }
    /**
     * Each progress event also sets statusDownloading, so a tap during download pauses. At 100 the
     * label switches to the unzip text with 99%, because the unpack step still follows; for
     * example, 42 shows the downloading text followed by "42%".
     */
    private void showDownloadProgress(int progress){
        downloadStatus = statusDownloading;//保存状态
        if(progress == 100){
            doneText.setText(getResources().getString(R.string.store_unzip) + "99%");
            doneIcon.setVisibility(View.GONE);
        }else {
            doneText.setText(getResources().getString(R.string.store_stricker_downloading) + progress + "%");
            doneIcon.setVisibility(View.GONE);
        }
    }

    //购买成功的回调
    private void onPurchaseSuccess(boolean hasPurchased, String orderId){
        //只有在登录账号的情况下，才操作数据库
        if(!TextUtils.isEmpty(accountId)){
            product.status = 1;
            product.accountId = accountId;
            product.orderId = orderId;
            StickerProductDao.insert(this, product);
            PurchaseRecorder.record(product);
        }
        StickerStoreState.setChanged(this, true);
        if(NetworkUtils.isWifiConnected(this)){
            startDownload();
        }else {
            downloadStatus = statusNeedDownload;
            doneText.setText(ResourceUtil.getString(R.string.store_stricker_download));
            doneIcon.setVisibility(View.GONE);
            if(CameraUtils.isNetworkConnected(this)){
                showContinueDownloadDialog();
            }
        }
        Toast.makeText(this, ResourceUtil.getString(R.string.store_stricker_purchases_success), Toast.LENGTH_SHORT).show();
        trackEvent("st_store_details_buy_success");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 with RESULT_OK is forwarded to PayManager; every other result is
        // ignored here.
        switch (requestCode){
            case 1:
                if(resultCode == RESULT_OK){
                    PayManager.getInstance().handleActivityResult(requestCode, resultCode, data);
                }
                break;
        }
    }

    /**
     * Maps a stored download status onto the button. For 0, a zip already fully downloaded is
     * unpacked right away (shown as the 99% unzip label); otherwise the button asks to download.
     * For 1, the button reads "use now". Any other value changes nothing.
     */
    private void applyDownloadStatus(int status) {
        if(status == 0){//未下载
            DownloadTask downloadTask = getDownloadTask();
            if(Wink.getInstance().isDownloaded(downloadTask)){//已下载完成
                String zipPath = Wink.getInstance().getFilePath(downloadTask);
                downloadStatus = statusDownloading;
                doneText.setText(getResources().getString(R.string.store_unzip) + "99%");
                doneIcon.setVisibility(View.GONE);
                unzipAndInstall(zipPath);
            }else {//未下载
                downloadStatus = statusNeedDownload;
                doneText.setText(ResourceUtil.getString(R.string.store_stricker_download));
                doneIcon.setVisibility(View.GONE);
            }
        }else if(status == 1){//已下载
            downloadStatus = statusUseNow;
            doneText.setText(ResourceUtil.getString(R.string.store_stricker_use_now));
            doneIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the task keyed by stickerId when none exists yet, for the isDownloaded and
     * getFilePath lookups.
     */
    private DownloadTask getDownloadTask() {
        if(downloadTask == null){
            downloadTask = new DownloadTask(product.zipUrl, String.valueOf(stickerId), STICKER_STORE_DOWNLOAD_TAG);
        }
        return downloadTask;
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open preview overlay and consumes the key; otherwise the activity
        // finishes and the key still goes to the base class.
        if(KeyEvent.KEYCODE_BACK == keyCode){
            if(bannerLayout.getVisibility() == View.VISIBLE){
                bannerLayout.setVisibility(View.GONE);
                return true;
            }else {
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The negative button carries the confirm label and starts the download; the positive button
     * carries cancel and only dismisses. A failure to show is caught and logged only in debug
     * builds.
     */
    private void showContinueDownloadDialog(){
        final ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setExtraViewVisibility(View.GONE);
        dialog.setTitleVisibility(View.GONE);
        dialog.setMessage(getResources().getString(R.string.store_stricker_continue_download));
        dialog.setNegativeButton(getResources().getString(R.string.tools_comfirm), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StickerDetailActivity.this.startDownload();
                dialog.dismiss();
            }
        });
        dialog.setPositiveButton(getResources().getString(R.string.main_cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        try {
            dialog.show();
        } catch (Exception e) {
            if(NLog.isDebug()){
                NLog.printStackTrace(e);
            }
        }
    }

    /**
     * The positive "login now" button opens the system add-account screen; "not now" just
     * dismisses.
     */
    private void showLoginDialog(){
        final ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setExtraViewVisibility(View.GONE);
        dialog.setTitle(getResources().getString(R.string.main_hint));
        dialog.setMessage(getResources().getString(R.string.store_stricker_not_login));
        dialog.setNegativeButton(getResources().getString(R.string.store_stricker_not_now), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setPositiveButton(getResources().getString(R.string.store_stricker_login_now), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StickerDetailActivity.this.openAccountSettings();
                dialog.dismiss();
            }
        });
        try {
            dialog.show();
        } catch (Exception e) {
            if(NLog.isDebug()){
                NLog.printStackTrace(e);
            }
        }
    }

    /**
     * Opens the add-account settings screen; an exception from startActivity, such as no handler,
     * is caught and logged only in debug builds.
     */
    private void openAccountSettings(){
        try {
            Intent intent = new Intent(Settings.ACTION_ADD_ACCOUNT);
            startActivity(intent);
        } catch (Exception e) {
            if(NLog.isDebug()){
                NLog.printStackTrace(e);
            }
        }
    }

    /**
     * Every analytics event from this screen carries the pack id as goods_id.
     */
    private void trackEvent(String event){
        HashMap<String, String> map = new HashMap<>();
        map.put("goods_id", String.valueOf(stickerId));
        Analytics.getInstance().onEvent(this, event, map);

    }

    /**
     * Accepts only events with an entity, this screen's tag and a key equal to the product id
     * (case-insensitive), so events that arrive before the product loads are dropped.
     */
    private Subscriber<WinkTypeEvent> downloadSubscriber = new Subscriber<WinkTypeEvent>() {
        @Override
        public void onEvent(WinkTypeEvent event) {
            if(event != null
                    && event.entity != null
                    && STICKER_STORE_DOWNLOAD_TAG.equals(event.getType())
                    && product != null
                    && String.valueOf(product.id).equalsIgnoreCase(event.entity.getKey())){//多一层productID判断
                onDownloadEvent(event);
            }
        }
    };
    private Observer<StrickerProduct> productObserver = new Observer<StrickerProduct>() {
        @Override
        public void onChanged(@Nullable StrickerProduct strickerProduct) {
            onProductLoaded(strickerProduct);
        }
    };
    /**
     * Decides the screen state. A network error while no product is shown switches to the retry
     * view. A product with a zip URL fills the body. Any other result, such as null or an empty
     * zipUrl, hides the action button.
     */
    private void onProductLoaded(@Nullable StrickerProduct strickerProduct) {
        if(strickerProduct != null && strickerProduct.networkError && product == null){
            loadingView.setVisibility(View.GONE);
            bodyView.setVisibility(View.GONE);
            doneLayout.setVisibility(View.GONE);
            retryLayout.setVisibility(View.VISIBLE);
        }else if(strickerProduct != null && !TextUtils.isEmpty(strickerProduct.zipUrl)){
            loadingView.setVisibility(View.GONE);
            bodyView.setVisibility(View.VISIBLE);
            retryLayout.setVisibility(View.GONE);
            doneLayout.setVisibility(View.VISIBLE);
            product = strickerProduct;
            // For ad-unlocked packs, the ad starts loading and the button reads "free with video";
            // a locally stored record then restores the download state. Paid packs get their
            // button state from onPurchaseChanged instead.
            if(product.payType == 2){
                loadRewardAd();
                doneText.setText(ResourceUtil.getString(R.string.main_video_free));
                StrickerProduct localCacheProduct = StickerProductDao.query(this, stickerId);
                if(localCacheProduct != null){//如果数据库有缓存，根据状态显示
                    applyDownloadStatus(localCacheProduct.downloadStatus);
                }
            }
            if(!TextUtils.isEmpty(accountId)){
                product.accountId = accountId;
            }
            if(!TextUtils.isEmpty(product.banner)){
                Glide.with(this).load(product.banner).into(bannerImage);
            }
            if(!TextUtils.isEmpty(product.name)){
                nameText.setText(product.name);
            }
            if(!TextUtils.isEmpty(product.description)){
                descriptionText.setText(product.description);
            }

            // Fills the grid, the sticker count and the preview URL list from the same materials
            // list, so their order matches.
            if(!CollectionUtils.isEmpty(product.materials)){
                stickerAdapter.setData(product.materials);
                amountText.setText(String.format(ResourceUtil.getString(R.string.store_amount), product.materials.size()));
                for (Material material : product.materials) {
                    bannerUrls.add(material.renderings);
                }
            }
            sizeText.setText(String.format(ResourceUtil.getString(R.string.store_size), CommonUtil.formatFileSize(product.zipSize)));
            // The price arrives later through moneyObserver; a null product id is passed as the
            // text "null".
            viewModel.querySkuDetails(String.valueOf(product.gpProductId));
        }else{
            doneLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Unlocks only when the result is a success and info is present; a missing order id becomes an
     * empty string. Failures and cancellations leave the screen unchanged.
     */
    PayHelper.OnPurchaseFinishedListener purchaseListener = new PayHelper.OnPurchaseFinishedListener() {
        @Override
        public void onPurchaseFinished(PayResult result, Purchase info) {
            if (!result.isFailure() && result.isSuccess() && info != null) {
                String orderId = info.getOrderId() != null ? info.getOrderId() : "";
                onPurchaseSuccess(true, orderId);
            }
        }
    };

    private Observer<SkuDetails> moneyObserver = new Observer<SkuDetails>() {
        @Override
        public void onChanged(@Nullable SkuDetails skuDetails) {
            onMoneyChanged(skuDetails);
        }
    };
    /**
     * A null SkuDetails leaves the previous price text in place.
     */
    private void onMoneyChanged(@Nullable SkuDetails skuDetails) {
        if (skuDetails != null) {
            moneyText.setText(skuDetails.getPrice());
        }
    }

    private Observer<Purchase> purchaseObserver = new Observer<Purchase>() {
        @Override
        public void onChanged(@Nullable Purchase info) {
           onPurchaseChanged(info);
        }
    };

    /**
     * With a purchase token, the pack is owned: a stored status of 1 shows "use now", and a
     * missing record or status 0 goes to applyDownloadStatus(0) to check for a zip on disk.
     * Without a token, the button resets to statusInitial, and any stored record restores its
     * download state.
     */
    private void onPurchaseChanged(@Nullable Purchase info) {
        StrickerProduct strickerProduct = StickerProductDao.query(this, stickerId);
        if(info != null && !TextUtils.isEmpty(info.getToken())){
            //根据使用状态显示
            if(strickerProduct != null && strickerProduct.downloadStatus != 0){
                if(strickerProduct.downloadStatus == 1){
                    applyDownloadStatus(1);
                }
            }else {
                applyDownloadStatus(0);
            }
        }else {
            downloadStatus = statusInitial;
            if(strickerProduct != null){
                applyDownloadStatus(strickerProduct.downloadStatus);
            }
        }
    }

    /**
     * Loads all rendering URLs into the overlay banner, jumps to the tapped index and then shows
     * the overlay.
     */
    public StickerDetailAdapter.OnPreviewListener previewListener = new StickerDetailAdapter.OnPreviewListener() {
        @Override
        public void showPreview(int index) {
            previewBanner.setData(bannerUrls);
            previewBanner.setId(stickerId);
            previewBanner.getBanner().getViewPager().setCurrentItem(index);
            previewBanner.getBanner().notifyDataSetChanged();
            bannerLayout.setVisibility(View.VISIBLE);
            trackEvent("st_store_details_preview");
        }
    };

    /**
     * Ad actions are matched case-insensitively, and events without an action are ignored.
     */
    public Subscriber<AdEvent> adEventSubscriber = new Subscriber<AdEvent>() {
        @Override
        public void onEvent(AdEvent event) {
            if(event != null && !TextUtils.isEmpty(event.action)){
                String action = event.action;
                if(action.equalsIgnoreCase("ad_load")){
                    // A load notice triggers a fresh attempt to take an ad from RewardAdManager.
                    loadRewardAd();
                }else if(action.equalsIgnoreCase("ad_complete")){
                    // Completion is recorded per pack id, and ad_close later checks for that
                    // record before unlocking.
                    if(product != null && product.payType == 2){
                        //将状态保存到数据库,以便于以后免广告
                        RewardVideoDao.insert(StickerDetailActivity.this, new StickerVideoBean("type_store_sticker", String.valueOf(product.id)));
                    }
                    //统计广告观看完成
                    Map<String, String> adMap = new HashMap<>();
                    adMap.put("type", "ad_finish");
                    FacebookEventLogger.logEventWithParams("video_ad_watch", adMap);
                }else if(action.equalsIgnoreCase("ad_show")){
                    // The offer dialog is closed once the video itself is showing.
                    if(videoAdDialog != null && videoAdDialog.isShowing()){
                        videoAdDialog.dismiss();
                    }
                    //统计广告展示曝光
                    Map<String, String> adMap = new HashMap<>();
                    adMap.put("type", "ad_pv");
                    FacebookEventLogger.logEventWithParams("video_ad_watch", adMap);
                }else if(action.equalsIgnoreCase("ad_close")){
                    //检查是否已经看过广告，如果看过，则开始下载
                    if(product != null && RewardVideoDao.isExist(StickerDetailActivity.this, new StickerVideoBean("type_store_sticker", String.valueOf(product.id)))){
                        if(TextUtils.isEmpty(accountId)){
                            product.accountId = "video";
                        }else {
                            product.accountId = accountId;
                        }
                        product.status = 2;
                        product.orderId = "video";//广告解锁
                        StickerProductDao.insert(StickerDetailActivity.this, product);//保存下载记录
                        StickerStoreState.setChanged(StickerDetailActivity.this, true);

                        if(NetworkUtils.isWifiConnected(StickerDetailActivity.this)){
                            startDownload();
                        }else {
                            downloadStatus = statusNeedDownload;
                            doneText.setText(ResourceUtil.getString(R.string.store_stricker_download));
                            doneIcon.setVisibility(View.GONE);
                            if(CameraUtils.isNetworkConnected(StickerDetailActivity.this)){
                                showContinueDownloadDialog();
                            }
                        }
                    }
                    //统计广告关闭
                    Map<String, String> adMap = new HashMap<>();
                    adMap.put("type", "ad_close");
                    FacebookEventLogger.logEventWithParams("video_ad_watch", adMap);
                }
            }
        }
    };

    /**
     * 加载激励视频
     * @return 是否已有可用的激励视频
     */
    private boolean loadRewardAd(){
        // Returns true when the pack is ad-unlocked and a usable ad is cached or was just taken
        // from the manager. Returns false for other packs, or when none was available and a load
        // was requested instead.
        boolean start = true;
        if(product != null && product.payType == 2){
            //广告加载有点耗时，如果已经加载过广告了，则不去加载了
            if(rewardAd == null || rewardAd.used || !rewardAd.ad.isAdLoaded()){
                rewardAd = RewardAdManager.getInstance().getRewardAd();
                if(rewardAd == null){
                    RewardAdManager.getInstance().loadRewardAd(this);
                    start = false;
                }else {
                    if(NLog.isDebug()){
                        Toast.makeText(this,"激励视频获取成功", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }else {
            start = false;
        }
        return start;
    }

    /**
     * After the dialog closes, the ad is removed from the manager and another one is requested for
     * the next unlock.
     */
    private VideoAdDialog.OnCloseListener adCloseListener = new VideoAdDialog.OnCloseListener() {
        @Override
        public void onClose() {
            RewardAdManager.getInstance().removeRewardAd();//移除播放完成的广告
            //重新加载广告
            loadRewardAd();
        }
    };
}

/*
 * Runs the home screen: the camera, face and edit tiles and the settings button start their
 * screens, and an intent action can also start one directly, both at setup and through
 * onNewIntent. When DailyResetChecker.isFirstRunToday() is true, onCreate fetches update info on a
 * background thread and posts it to the handler, which shows the update dialog on the main thread.
 * initData queues analytics, the keep-alive service start and an hourly alarm as a later
 * main-thread task. Home content is synced both in initData and in onStop. Back must be pressed
 * twice within 1.5 seconds to finish, tracked by the exiting flag that a delayed handler task
 * clears.
 */
package com.zalvilor.android.hicamera;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.zalvilor.android.app.HiApplication;
import com.zalvilor.android.cameralib.analytics.Analytics;
import com.zalvilor.android.cameralib.utils.CameraUtils;
import com.zalvilor.android.cameralib.utils.CompatUtils;
import com.zalvilor.android.cameralib.utils.ThreadUtil;
import com.zalvilor.android.device.DailyResetChecker;
import com.zalvilor.android.hicamera.analytics.FacebookEventLogger;
import com.zalvilor.android.hicamera.camera.CameraActivity;
import com.zalvilor.android.hicamera.camera.RecentPhotoManager;
import com.zalvilor.android.hicamera.camera.mask.MaskCameraActivity;
import com.zalvilor.android.hicamera.content.HomeContentManager;
import com.zalvilor.android.hicamera.dialog.UpdateDialog;
import com.zalvilor.android.hicamera.edit.EditImageActivity;
import com.zalvilor.android.hicamera.gallery.GalleryActivity;
import com.zalvilor.android.hicamera.loading.LoadActivity;
import com.zalvilor.android.hicamera.megagame.MaterialMegagameActivity;
import com.zalvilor.android.hicamera.setting.SettingActivity;
import com.zalvilor.android.hicamera.setting.update.UpdateMgmt;
import com.zalvilor.android.hicamera.setting.update.UpdateResponseBean;
import com.zalvilor.android.hicamera.view.IconMenuLyt;
import com.zalvilor.android.service.KeepActiveService;
import com.zalvilor.android.ui.base.BaseActivity;
import com.ralsadex.framework.log.DebugLog;
import com.elviro.USdk;
import com.elviro.config.AConfig;
import loader.adver.UAdid;

import java.util.HashMap;

/**
 * Main activity - home page
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Boolean extra read in the task queued by initData; when it is true, a second page-view event
     * is logged.
     */
    public static final String FIRST_START_EXTRA = "is_first_start";
    /**
     * Actions routed by handleAction: ACTION_GLCAMERA and ACTION_MASKCAMERA both open the mask
     * camera, and ACTION_EDIT and ACTION_GALLERY both open the gallery.
     */
    public static final String ACTION_CAMERA = "action_camera";
    public static final String ACTION_GLCAMERA = "action_glcamera";
    public static final String ACTION_EDIT = "action_edit";
    public static final String ACTION_GALLERY = "action_gallery";
    public static final String ACTION_MASKCAMERA = "action_maskcamera";
    /**
     * Value of Message.what that checkUpdate sends and the handler turns into an update dialog.
     */
    public static final int MSG_SHOW_UPDATE = 101;

    /**
     * onActivityResult handles a result only when its request code equals this value, which stays
     * 0 here.
     */
    private int requestCode = 0;
    private IconMenuLyt cameraMenu;
    private IconMenuLyt faceMenu;
    private IconMenuLyt editMenu;
    private ImageView settingButton;

    /**
     * Written on the background thread in checkUpdate; the dialog gets its values from the message
     * bundle, not from these fields.
     */
    private UpdateResponseBean updateResponse;
    private String updateDescription;
    private String updateUrl;
    private String updateVersion;

    /**
     * True for 1.5 seconds after a first back press; a second press while it is set finishes the
     * activity.
     */
    private boolean exiting = false;

    /**
     * Built with no Looper argument during activity construction, so it runs on the main thread;
     * checkUpdate's background thread reaches the UI through it, and onDestroy clears its queue.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_SHOW_UPDATE) {
                Bundle bundle = msg.getData();
                // These bundle keys must match the ones checkUpdate writes, or the values arrive
                // as null.
                String description = bundle.getString("title");
                String url = bundle.getString("url");
                String version = bundle.getString("version");
                // The message is dropped unless CompatUtils.isSupported() is true.
                if (CompatUtils.isSupported()) {
                    showUpdateDialog(description, url, version);
                }
            }
        }
    };

    /**
     * Opens home in a new task with the given action, which handleAction routes; an action it has
     * no route for just opens home.
     */
    public static void start(Activity from, String action) {
        Intent intent = new Intent(from, MainActivity.class);
        // NEW_TASK together with CLEAR_TASK finishes the activities in the existing task and
        // creates a fresh home instance, so the action arrives through getIntent() rather than
        // onNewIntent.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.setAction(action);
        from.startActivity(intent);
    }

    @Override
    protected void setupLayout() {
        super.setupLayout();
        setContentView(R.layout.activity_main_new);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (DailyResetChecker.isFirstRunToday()) {
            checkUpdate();
        }
        // Recent photos are loaded only when storage read permission is already granted; no
        // permission is requested here.
        if (checkCallingOrSelfPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            RecentPhotoManager.getInstance(this).restartLoader(getSupportLoaderManager());
        }
    }

    private void checkUpdate() {
        // The network request runs off the main thread, and results come back through the handler
        // because Android dialogs must be shown on the UI thread.
        ThreadUtil.runInBackground(new Runnable() {
            @Override
            public void run() {
                if (CameraUtils.isNetworkConnected(MainActivity.this)) {
                    updateResponse = UpdateMgmt.getUpdateContents();
                    // A null response sends no message, so no dialog appears.
                    if (updateResponse != null) {
                        updateDescription = updateResponse.data.description;
                        // Turns each literal backslash-n in the server text into a real line
                        // break, e.g. "Fixes\nSpeed" written with a backslash becomes two lines.
                        updateDescription = updateDescription.replace("\\n", "\n");
                        updateUrl = updateResponse.data.downloadUrl;
                        updateVersion = updateResponse.data.version;
                        // obtainMessage ties the message to handler, so sendToTarget delivers it
                        // to handleMessage.
                        Message m = handler.obtainMessage();
                        Bundle bundle = new Bundle();
                        bundle.putString("title", updateDescription);
                        bundle.putString("url", updateUrl);
                        bundle.putString("version", updateVersion);
                        m.setData(bundle);
                        m.what = MSG_SHOW_UPDATE;
                        m.sendToTarget();
                    }
                }
            }
        });
    }

    private void showUpdateDialog(String description, String url, String version) {
        UpdateDialog dialog = new UpdateDialog(this, description, url, version);
        // If show() throws, the exception is logged only when DebugLog.isDebug() is true and is
        // otherwise swallowed.
        try {
            dialog.show();
        } catch (Exception e) {
            if (DebugLog.isDebug()) {
                DebugLog.logException(e);
            }
        }
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        // The three tiles and the settings button all use this activity as their listener, and
        // onClick tells them apart by view id.
        cameraMenu = (IconMenuLyt) findViewById(R.id.v_camera);
        cameraMenu.setOnClickListener(this);
        faceMenu = (IconMenuLyt) findViewById(R.id.v_face);
        faceMenu.setOnClickListener(this);
        editMenu = (IconMenuLyt) findViewById(R.id.v_edit);
        editMenu.setOnClickListener(this);
        settingButton = (ImageView) findViewById(R.id.iv_setting);
        settingButton.setOnClickListener(this);
        showGameEntries();
    }

    @Override
    protected void initData() {
        super.initData();
        HomeContentManager.syncHomeContent();
        HomeContentManager.retryUnfinishedDownloads();
        // Routes the launching intent's action, such as one set by start().
        handleAction(getIntent());

        // Posted so that the analytics events, service start and alarm run in a later main-thread
        // message, after initData returns.
        handler.post(new Runnable() {
            public void run() {
                Analytics.getInstance().logEvent(MainActivity.this, "mainpage_pv");
                Intent intent = getIntent();
                if (intent != null && intent.getBooleanExtra(FIRST_START_EXTRA, false)) {
                    Analytics.getInstance().logEvent(MainActivity.this, "mainpage_pv_new");
                }
                ActivityManager activityManager = (ActivityManager) getApplicationContext()
                        .getSystemService(Context.ACTIVITY_SERVICE);
                HashMap<String, String> params = new HashMap<String, String>();
                // getMemoryClass is the per-app heap limit in megabytes, sent as a string, e.g.
                // "256".
                params.put("limit_size", "" + activityManager.getMemoryClass());
                Analytics.getInstance().logEvent(MainActivity.this, "app_memory_limit", params);
                KeepActiveService.ensureStarted(getApplicationContext());
                scheduleKeepAlive(MainActivity.this);
            }
        });
    }

    private void showGameEntries() {
        // Both game buttons stay hidden unless CompatUtils.isSupported() is true, and only the
        // join-games button gets a click listener.
        if (CompatUtils.isSupported()) {
            ImageView infosBtn = (ImageView) findViewById(R.id.iv_gameinfos);
            ImageView gamesBtn = (ImageView) findViewById(R.id.iv_joingames);
            infosBtn.setVisibility(View.VISIBLE);
            gamesBtn.setVisibility(View.VISIBLE);
            gamesBtn.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.v_camera:
                startCamera();
                Analytics.getInstance().logEvent(this, "home_beautycam");
                FacebookEventLogger.logEvent("home_beautycam");
                break;
            case R.id.v_edit:
                startGallery();
                Analytics.getInstance().logEvent(this, "home_edit");
                FacebookEventLogger.logEvent("home_edit");
                break;
            case R.id.v_face:
                // The face camera needs the native libraries. Until they are loaded, the loading
                // screen opens instead, with intent_type 0 (no material), which it forwards to the
                // mask camera.
                if (HiApplication.nativeLibsLoaded) {
                    startMaskCamera();
                } else {
                    // native libraries not loaded yet, go to the loading screen
                    startLoadActivity();
                }
                Analytics.getInstance().logEvent(this, "home_funcam");
                FacebookEventLogger.logEvent("home_funcam");
                break;
            case R.id.iv_setting:
                startActivity(new Intent(this, SettingActivity.class));
                Analytics.getInstance().logEvent(this, "home_setting");
                FacebookEventLogger.logEvent("home_setting");
                break;
            // Unlike the other cases, this one logs no analytics event.
            case R.id.iv_joingames:
                Intent intent = new Intent(MainActivity.this, MaterialMegagameActivity.class);
                startActivity(intent);
                break;
        }
    }

    private void startLoadActivity() {
        Intent intent = new Intent(this, LoadActivity.class);
        intent.putExtra("intent_type", 0);
        startActivity(intent);
    }

    private void startMaskCamera() {
        Intent intent = new Intent(MainActivity.this, MaskCameraActivity.class);
        // A direct launch passes intent_type 2.
        intent.putExtra("intent_type", 2);
        startActivity(intent);
    }

    private void startCamera() {
        Intent intent = new Intent(MainActivity.this, CameraActivity.class);
        startActivity(intent);
    }

    private void startGallery() {
        Intent intent = new Intent(MainActivity.this, GalleryActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A picked image URI is used first; otherwise the bitmap in the "data" extra is placed in
        // CameraUtils.cachedBitmap for the editor to read, and the intent keeps source set to
        // "uri".
        if (requestCode == this.requestCode && resultCode == RESULT_OK && null != data) {
            Uri selectedImage = data.getData();
            Intent intent = new Intent(MainActivity.this, EditImageActivity.class);
            intent.putExtra("source", "uri");
            if (selectedImage != null) {
                intent.putExtra("uri", selectedImage.toString());
                startActivity(intent);
            } else {
                Bundle extras = data.getExtras();
                if (extras != null) {
                    // If there is neither a URI nor extras, no editor is opened.
                    CameraUtils.cachedBitmap = (Bitmap) extras.get("data");
                    startActivity(intent);
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Starts the face tile animation 500 ms after onStart unless faceMenu.isStartAnim() is
        // already true, so a return to home does not restart it.
        if (!faceMenu.isStartAnim()) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    faceMenu.startAnimation();
                }
            }, 500);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Repeats the sync from initData, so leaving the screen also retries unfinished downloads.
        HomeContentManager.syncHomeContent();
        HomeContentManager.retryUnfinishedDownloads();
    }

    @Override
    protected void onResume() {
        // The slot id is read from config on every resume, and an interstitial is shown only when
        // it reports ready, before super.onResume() runs.
        String slotId = AConfig.Companion.getInstance(getApplicationContext()).config().homePageID;
        if (USdk.Companion.getIns(getApplicationContext()).isReady(new UAdid(slotId))) {
            USdk.Companion.getIns(getApplicationContext()).showInterstitialAd(this, new UAdid(slotId));
        }
        super.onResume();
    }

    /**
     * Sets an inexact RTC alarm that starts now and repeats every 60*60*1000 = 3,600,000 ms (one
     * hour); RTC does not wake a sleeping device. Request code 12346 with FLAG_UPDATE_CURRENT
     * reuses the same PendingIntent, so each call replaces the alarm instead of adding another.
     */
    public void scheduleKeepAlive(Context context) {
        final AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        final Intent inte = new Intent(context.getString(R.string.action_keep_app_active));
        // FLAG_INCLUDE_STOPPED_PACKAGES lets the broadcast also reach receivers in packages that
        // are in the stopped state.
        inte.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 12346, inte,
                PendingIntent.FLAG_UPDATE_CURRENT);
        am.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis(),
                60 * 60 * 1000, pendingIntent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the pending update message, the delayed face animation and the back-press reset so
        // none of them run after the activity is gone.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleAction(intent);
    }

    private void handleAction(Intent intent) {
        // A null intent or an empty action does nothing, and an unknown action falls through to
        // default, which also does nothing.
        if (intent == null || TextUtils.isEmpty(intent.getAction())) {
            return;
        }

        String action = intent.getAction();
        switch (action) {
            case ACTION_CAMERA:
                startCamera();
                break;
            case ACTION_GLCAMERA:
            case ACTION_MASKCAMERA:
                startMaskCamera();
                break;
            case ACTION_EDIT:
            case ACTION_GALLERY:
                startGallery();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Repeat events from a held key are ignored, so a single long press cannot count as the
        // second press.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            handleBackPress();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    private void handleBackPress() {
        // For example, presses at 0 ms and 1000 ms finish the activity, while presses at 0 ms and
        // 2000 ms just show the hint twice because the flag has been cleared.
        if (!exiting) {
            exiting = true;
            Toast.makeText(HiApplication.getAppContext(),
                    HiApplication.getAppContext().getResources().getText(R.string.main_hint_exit),
                    Toast.LENGTH_SHORT).show();
            handler.postDelayed(new Runnable() {
                public void run() {
                    exiting = false;
                }
            }, 1500);
        } else {
            finish();
        }
    }
}

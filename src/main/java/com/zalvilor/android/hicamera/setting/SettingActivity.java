/*
 * Settings screen that binds its views in bindViews, restores each switch and label from stored
 * preferences, and routes every click through one onClick switch on the view id. Switches write
 * their preference straight from their slide listeners. The photo-size popup and the storage
 * picker store their choice through CameraUtils and then refresh their labels. Share, rate and
 * feedback open dialogs or other activities. The update row either opens the store listing or, on
 * the China channel, fetches update data on a background thread and hands it to messageHandler on
 * the main thread, which shows an UpdateDialog.
 */
package com.zalvilor.android.hicamera.setting;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvilor.android.cameralib.analytics.Analytics;
import com.zalvilor.android.cameralib.utils.CameraUtils;
import com.zalvilor.android.cameralib.utils.CompatUtils;
import com.zalvilor.android.cameralib.utils.ConfirmDialog;
import com.zalvilor.android.cameralib.utils.PrefsUtils;
import com.zalvilor.android.cameralib.utils.ThreadUtil;
import com.zalvilor.android.cameralib.view.RippleView;
import com.zalvilor.android.cameralib.view.SlideSwitch;
import com.zalvilor.android.hicamera.R;
import com.zalvilor.android.hicamera.dialog.RateDialogHelper;
import com.zalvilor.android.hicamera.dialog.UpdateDialog;
import com.zalvilor.android.hicamera.setting.feedback.FeedbackActivity;
import com.zalvilor.android.hicamera.setting.storage.SelectStorageActivity;
import com.zalvilor.android.hicamera.setting.update.UpdateMgmt;
import com.zalvilor.android.hicamera.setting.update.UpdateResponseBean;
import com.zalvilor.android.hicamera.util.ResourceUtil;
import com.zalvilor.android.hicamera.util.ShareUtil;
import com.zalvilor.android.ui.base.BaseActivity;
import com.ralsadex.faext.PrivacyPolicyActivity;
import com.ralsadex.framework.log.DebugLog;

import java.util.HashMap;

/**
 * 设置界面
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Message code set by checkForUpdate's background task and matched in messageHandler; both
     * sides must use this same value.
     */
    public static final int MSG_UPDATE_AVAILABLE = 101;
    /**
     * 返回按钮
     */
    private ImageView backImage;

    private ImageView facebook;

    /**
     * 当前Activity的名字标题
     */
    private TextView titleText;

    /**
     * 拍照尺寸
     */
    private TextView photoSizeText;

    /**
     * 查看隐私按钮
     */
    private TextView termsText;

    /**
     * 关于按钮
     */
    private TextView aboutText;

    /**
     * 反馈按钮
     */
    private TextView feedbackText;

    /**
     * 更新按钮
     */
    private TextView updateText;

    /**
     * 拍照尺寸控制按钮
     */
    private RippleView photoSizeButton;

    /**
     * 控制分享按钮
     */
    private TextView shareLabel;

    /**
     * 评分按钮
     */
    private TextView rateText;

    /**
     * Created on the first showPhotoSizePopup call and reused after that; the three size options
     * in onClick dismiss it.
     */
    private PopupWindow photoSizePopup;

    /**
     * Shows only the last folder of the storage path; it is filled in bindViews and refreshed
     * after SelectStorageActivity returns.
     */
    private TextView storagePathText;

    /**
     * 控制反馈按钮
     */
    private RippleView feedbackButton;

    private RippleView rateButton;

    /**
     * 控制静音
     */
    private SlideSwitch muteSwitch;

    private SlideSwitch shutterSoundSwitch;

    /**
     * 控制声音按键来拍照
     */
    private SlideSwitch volumeKeySwitch;

    private SlideSwitch gridSwitch;

    private SlideSwitch timerSwitch;

    /**
     * watermark
     */
    private String watermark = "";

    /**
     * 默认标识位
     */
    private static final int DEFAULT_FLAG = 1;

    private SlideSwitch cameraSwitch;

    private SlideSwitch locationSwitch;

    /**
     * Request code passed to startActivityForResult and matched again in onActivityResult.
     */
    private static final int REQUEST_SELECT_STORAGE = 0;

    private final int defaultMode = DEFAULT_FLAG;

    /**
     * Holds the formatted share title; it labels the share row and is passed as the title when
     * sharing, separate from the local body text of the same name in onClick.
     */
    private String shareText;

    private Context activityContext = null;

    /**
     * These update fields are written by the background task in checkForUpdate before their values
     * are copied into the message bundle.
     */
    private UpdateResponseBean updateResponse;

    private String updateTitle;
    private String updateUrl;
    private String updateVersion;

    /**
     * Built with the no-argument Handler constructor while the activity is constructed on the main
     * thread, so its messages and posted runnables run there, where dialogs and toasts can be
     * shown.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_UPDATE_AVAILABLE:
                    Bundle bundle = msg.getData();
                    // Reads the keys that checkForUpdate put into the bundle; these locals shadow
                    // the fields of the same names.
                    String updateTitle = bundle.getString("title");
                    String updateUrl = bundle.getString("url");
                    String updateVersion = bundle.getString("version");
                    showUpdateDialog(updateTitle, updateUrl, updateVersion);
                    break;
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so it is already set for anything the base class runs
        // during creation.
        activityContext = this;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setupLayout() {
        super.setupLayout();
        // Sets the inherited tag to the simple class name.
        tag = SettingActivity.class.getSimpleName();
        setContentView(R.layout.activity_setting);

        // Clears the window background so only the layout draws one.
        getWindow().setBackgroundDrawable(null);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Any exception from show is swallowed and logged only in debug builds, so a failed show
     * leaves the screen as it was.
     */
    private void showUpdateDialog(String title, String url, String version) {
        UpdateDialog updateDialog = new UpdateDialog(this, title, url, version);
        try {
            updateDialog.show();
        } catch (Exception e) {
            if (DebugLog.isDebug()) DebugLog.logException(e);
        }

    }

    @Override
    protected void bindViews() {
        super.bindViews();

        aboutText = (TextView) findViewById(R.id.tv_setting_about);
        feedbackText = (TextView) findViewById(R.id.tv_feedBack);

        rateText = (TextView) findViewById(R.id.tv_rate);
        updateText = (TextView) findViewById(R.id.tv_update);

        shareText = ResourceUtil.getFormattedString(R.string.setting_share,
                ResourceUtil.getString(R.string.share_name));
        shareLabel = (TextView) findViewById(R.id.tv_share);
        // The share row shows the same formatted text that is later passed as the share title.
        shareLabel.setText(shareText);

        watermark = PrefsUtils.getString(this, "watermark", "0");

        findViewById(R.id.iv_contact_facebook).setOnClickListener(this);
        findViewById(R.id.iv_contact_instagram).setOnClickListener(this);
        findViewById(R.id.iv_contact_email).setOnClickListener(this);
        backImage = (ImageView) findViewById(R.id.iv_back);
        backImage.setImageResource(R.drawable.icon_goback);
        backImage.setOnClickListener(this);

        titleText = (TextView) findViewById(R.id.tv_title);
        titleText.setText(getResources().getString(R.string.setting));

        photoSizeText = (TextView) findViewById(R.id.tv_photo_size);
        photoSizeButton = (RippleView) findViewById(R.id.ll_photo_size);
        photoSizeButton.setOnClickListener(this);

        feedbackButton = (RippleView) findViewById(R.id.rl_feedBack);
        feedbackButton.setOnClickListener(this);

        // Fills the photo-size label from the stored quality level before any popup is opened.
        updatePhotoSizeText();

        muteSwitch = (SlideSwitch) findViewById(R.id.switch_mute);
        initMuteSwitch();

        volumeKeySwitch = (SlideSwitch) findViewById(R.id.switch_volume_key);
        initVolumeKeySwitch();

        termsText = (TextView) findViewById(R.id.about_terms_text);
        // Underlines the privacy terms text and turns on anti-aliasing for its paint.
        termsText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        termsText.getPaint().setAntiAlias(true);
        termsText.setOnClickListener(this);

        rateButton = (RippleView) findViewById(R.id.ll_rate);
        rateButton.setOnClickListener(this);

        findViewById(R.id.ll_share).setOnClickListener(this);
        findViewById(R.id.ll_update).setOnClickListener(this);

        findViewById(R.id.ll_change_storage).setOnClickListener(this);
        storagePathText = (TextView) findViewById(R.id.tv_storage_path);

        String path = CameraUtils.getStoragePath(this);
        // Trims one trailing slash so lastIndexOf finds the separator before the last folder; for
        // example "/storage/emulated/0/DCIM/" becomes "/storage/emulated/0/DCIM" and the label
        // reads ".../DCIM".
        if (path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }

        storagePathText.setText("..." + path.substring(path.lastIndexOf("/")));
    }

    private void initMuteSwitch() {
        // The state is restored before any listener is attached, so the restore cannot run this
        // method's listener.
        if (CameraUtils.isMute(this)) {
            muteSwitch.setState(true);
        } else {
            muteSwitch.setState(false);
        }

        muteSwitch.setSlideListener(new SlideSwitch.OnSlideListener() {
            @Override
            public void onSwitchedOn() {
                // Switching on stores "2" and tracks an event; switching off stores "1" and tracks
                // nothing.
                CameraUtils.setMute(SettingActivity.this, "2");
                Analytics.getInstance().trackEvent(SettingActivity.this, "switch_mute");
            }

            @Override
            public void onSwitchedOff() {
                CameraUtils.setMute(SettingActivity.this, "1");
            }
        });
    }

    private void initVolumeKeySwitch() {
        // Defaults to true when the key was never written, so volume-key capture starts enabled.
        if (PrefsUtils.getBoolean(this, "volume_key_to_take_picture", true)) {
            volumeKeySwitch.setState(true);
        } else {
            volumeKeySwitch.setState(false);
        }

        volumeKeySwitch.setSlideListener(new SlideSwitch.OnSlideListener() {
            @Override
            public void onSwitchedOn() {
                // Writes the same key that is read above, so the next visit restores this state.
                PrefsUtils.putBoolean(SettingActivity.this, "volume_key_to_take_picture", true);
                Analytics.getInstance().trackEvent(SettingActivity.this, "switch_volume_take_photo");
            }

            @Override
            public void onSwitchedOff() {
                PrefsUtils.putBoolean(SettingActivity.this, "volume_key_to_take_picture", false);
            }
        });
    }

    private void updatePhotoSizeText() {
        // Only "high" and "middle" match exactly; every other value, null included, shows the low
        // label, because equals is called on the constant.
        String qualityLevel = CameraUtils.getPhotoQualityLevel(this);
        if ("high".equals(qualityLevel)) {
            photoSizeText.setText(getResources().getString(R.string.photo_size_high));
        } else if ("middle".equals(qualityLevel)) {
            photoSizeText.setText(getResources().getString(R.string.photo_size_middle));
        } else {
            photoSizeText.setText(getResources().getString(R.string.photo_size_low));
        }
    }

    @Override
    public void onClick(View v) {
        // bundle and map stay null except in the three photo-size cases; bundle serves only as the
        // flag checked after the switch, and map is what analytics receives.
        Bundle bundle = null;
        HashMap<String, String> map = null;
        Intent intent = null;
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_contact_facebook:
                openFacebook();
                break;
            case R.id.iv_contact_instagram:
                openInstagram();
                break;
            case R.id.iv_contact_email:
                sendEmail();
                break;
            case R.id.about_terms_text:
                intent = new Intent(this, PrivacyPolicyActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_photo_size:
                showPhotoSizePopup();
                break;
            case R.id.ll_share:
                PackageManager manager = this.getPackageManager();
                try {
                    Analytics.getInstance().trackEvent(this, "btn_share_alice");
                    // Resolves this app's own package name; if this throws NameNotFoundException
                    // nothing is shared, but the setting_share event below is still tracked.
                    String packageName = manager.getPackageInfo(getPackageName(), 0).packageName;
                    String shareText = ResourceUtil.getFormattedString(R.string.main_camera_down,
                            ResourceUtil
                                    .getString(R.string.share_name));
                    String download = "https://play.google.com/store/apps/details?id=";
                    download = download + packageName;
                    shareText = shareText + download;

                    // On the China channel the body is rebuilt from a different string and store
                    // link rather than extended.
                    if (CompatUtils.isChinaChannel()) {
                        shareText = ResourceUtil.getFormattedString(R.string.share_yingyongbao_text,
                                ResourceUtil
                                        .getString(R.string.share_name));
                        download = "http://sj.qq.com/myapp/detail.htm?apkName=";
                        download = download + packageName;
                        shareText = shareText + download;
                    }

                    // this.shareText is the field holding the formatted title, while the
                    // unqualified shareText is the body built above.
                    ShareUtil.shareContent(this, this.shareText, shareText, null);
                } catch (PackageManager.NameNotFoundException e) {
                    if (DebugLog.isDebug()) {
                        DebugLog.logException(e);
                    }
                }

                // Tracked whether or not the share went through.
                Analytics.getInstance().trackEvent(this, "setting_share");

                break;
            case R.id.ll_rate:
                Analytics.getInstance().trackEvent(this, "btn_rate");
                showRateDialog();

                break;
            case R.id.ll_update:
                // China-channel builds check for updates in the app, and other builds open the
                // store listing for this package; update_apk is tracked in both cases.
                if (CompatUtils.isChinaChannel()) {
                    checkForUpdate();
                } else {
                    CameraUtils.openInPlayStore(this, getPackageName());
                }

                Analytics.getInstance().trackEvent(this, "update_apk");
                break;

            case R.id.rl_feedBack:
                // The feedback row opens FeedbackActivity directly; the decline path of the rate
                // dialog reaches it through showFeedbackDialog.
                intent = new Intent(this, FeedbackActivity.class);
                startActivity(intent);
                Analytics.getInstance().trackEvent(this, "setting_feedback");
                break;
            // Each size option stores a photo ratio, sets the label directly and dismisses the
            // popup: high stores 1, middle 0.8 and low 0.5.
            case R.id.tv_high:
                map = new HashMap<String, String>();
                bundle = new Bundle();
                map.put("type", "high");
                bundle.putString("type", "high");
                CameraUtils.setPhotoRatio(this, 1f);
                photoSizeText.setText(getResources().getString(R.string.photo_size_high));
                // Non-null here because these option views get this listener only inside
                // showPhotoSizePopup, which creates the popup before showing them.
                photoSizePopup.dismiss();
                break;

            case R.id.tv_middle:
                map = new HashMap<String, String>();
                bundle = new Bundle();
                map.put("type", "middle");
                bundle.putString("type", "middle");
                CameraUtils.setPhotoRatio(this, 0.8f);
                photoSizeText.setText(getResources().getString(R.string.photo_size_middle));
                photoSizePopup.dismiss();
                break;

            case R.id.tv_low:
                map = new HashMap<String, String>();
                bundle = new Bundle();
                map.put("type", "");
                bundle.putString("type", "");
                CameraUtils.setPhotoRatio(this, 0.5f);
                photoSizeText.setText(getResources().getString(R.string.photo_size_low));
                photoSizePopup.dismiss();
                break;

            case R.id.ll_change_storage:
                // The result comes back to onActivityResult under REQUEST_SELECT_STORAGE.
                startActivityForResult(new Intent(this, SelectStorageActivity.class), REQUEST_SELECT_STORAGE);
                Analytics.getInstance().trackEvent(this, "change_storage_path");
                break;

        }
        // Runs only after a photo-size choice, since only those cases create bundle.
        if (null != bundle) {
            Analytics.getInstance().trackEvent(this, "btn_takephoto_interval", map);
        }
    }

    private void checkForUpdate() {


        // The fetch runs off the main thread; with no network connection the task ends without any
        // message or toast.
        ThreadUtil.runInBackground(new Runnable() {
            @Override
            public void run() {
                if (CameraUtils.isNetworkConnected(SettingActivity.this)) {
                    updateResponse = UpdateMgmt.getUpdateContents();
                    // A null response or null data posts a toast instead of the update dialog.
                    if (updateResponse != null && updateResponse.data != null) {
                        updateTitle = updateResponse.data.description;
                        // Replaces each two-character backslash-n sequence in the description with
                        // a real newline, so text stored as a\nb shows on two lines.
                        updateTitle = updateTitle.replace("\\n", "\n");
                        updateUrl = updateResponse.data.downloadUrl;
                        updateVersion = updateResponse.data.version;
                        // obtainMessage ties the message to messageHandler, so sendToTarget
                        // delivers it to handleMessage on the main thread with the title, url and
                        // version keys.
                        Message message = messageHandler.obtainMessage();
                        Bundle bundle = new Bundle();
                        bundle.putString("title", updateTitle);
                        bundle.putString("url", updateUrl);
                        bundle.putString("version", updateVersion);
                        message.setData(bundle);
                        message.what = MSG_UPDATE_AVAILABLE;
                        message.sendToTarget();
                    } else {
                        // Posted through the same handler so the toast is made on the main thread.
                        messageHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(SettingActivity.this, getString(R.string.package_version), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            }
        });


    }

    private void sendEmail() {
        try {
            Intent intent = new Intent(Intent.ACTION_SENDTO);

            String uriText = "";
            intent.setData(Uri.parse(uriText));
            intent.putExtra(Intent.EXTRA_SUBJECT, "");
            startActivity(intent);

        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, getResources().getString(R.string.setting_no_email_client), Toast.LENGTH_SHORT).show();
        }
    }

    private void openFacebook() {
        // When the app is installed, the intent is pinned to its package; if that still cannot
        // resolve, the same link is opened without a package so any handler, such as a browser,
        // can take it.
        if (ShareUtil.isPackageInstalled(this, "com.facebook.katana")) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW).setData(
                        Uri.parse("https://www.facebook.com/example-page/"));
                intent.setPackage("com.facebook.katana");
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW).setData(
                        Uri.parse("https://www.facebook.com/example-page/")));
            }
        } else {
            startActivity(new Intent(Intent.ACTION_VIEW).setData(
                    Uri.parse("https://www.facebook.com/example-page/")));
        }

    }

    private void openInstagram() {
        // Same pattern as openFacebook, with a different package name and link.
        if (ShareUtil.isPackageInstalled(this, "com.instagram.android")) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW).setData(
                        Uri.parse("https://www.instagram.com/example-account/"));
                intent.setPackage("com.instagram.android");
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW).setData(
                        Uri.parse("https://www.instagram.com/example-account/")));
            }
        } else {
            startActivity(new Intent(Intent.ACTION_VIEW).setData(
                    Uri.parse("https://www.instagram.com/example-account/")));
        }
    }

    private void showPhotoSizePopup() {
        // The content is inflated fresh on each call, and its three options are routed to this
        // activity's onClick.
        View convertView = getLayoutInflater().inflate(R.layout.ll_photo_size_select, null);
        TextView high = (TextView) convertView.findViewById(R.id.tv_high);
        TextView middle = (TextView) convertView.findViewById(R.id.tv_middle);
        TextView low = (TextView) convertView.findViewById(R.id.tv_low);
        high.setOnClickListener(this);
        middle.setOnClickListener(this);
        low.setOnClickListener(this);
        // The window is built only once; wrap-content sizing, focus, outside-touch dismissal and a
        // transparent background are set on first creation and kept after that.
        if (photoSizePopup == null) {
            photoSizePopup = new PopupWindow(this);
            photoSizePopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            photoSizePopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            photoSizePopup.setFocusable(true);
            photoSizePopup.setOutsideTouchable(true);
            photoSizePopup.setBackgroundDrawable(new ColorDrawable(0));
        }
        // Tapping the content outside the three options also dismisses the popup.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photoSizePopup.dismiss();
            }
        });
        photoSizePopup.setContentView(convertView);
        // Anchored just below the photo-size label.
        photoSizePopup.showAsDropDown(photoSizeText);
    }

    private void showRateDialog() {
        // Declining leads to the feedback dialog; accepting hands off to RateDialogHelper with the
        // "setting" source.
        final ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setTitle(ResourceUtil.getFormattedString(R.string.dialog_first_rate_title,
                ResourceUtil.getString(R.string.share_name)));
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
                new RateDialogHelper(SettingActivity.this).showRateDialog(SettingActivity.this, "setting");
            }
        });
        // As with the update dialog, an exception from show is swallowed and logged only in debug
        // builds.
        try {
            dialog.show();
        } catch (Exception e) {
            if (DebugLog.isDebug()) DebugLog.logException(e);
        }
    }

    private void showFeedbackDialog() {
        // Confirm opens FeedbackActivity, and cancel only closes the dialog.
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
                startActivity(new Intent(SettingActivity.this, FeedbackActivity.class));
            }
        });
        try {
            dialog.show();
        } catch (Exception e) {
            if (DebugLog.isDebug()) DebugLog.logException(e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_SELECT_STORAGE:
                // Only a successful result with data refreshes the label; the path is read again
                // from CameraUtils rather than taken from data, then trimmed the same way as in
                // bindViews.
                if (resultCode == RESULT_OK && data != null) {
                    String path = CameraUtils.getStoragePath(this);
                    if (path.endsWith("/")) {
                        path = path.substring(0, path.length() - 1);
                    }

                    storagePathText.setText("..." + path.substring(path.lastIndexOf("/")));
                }
                break;
        }
    }
}

/*
 * Shows a screen with a back button that closes it and a share button that sends a message
 * promoting the app. The share title is built once in bindViews and reused for each share. On
 * share, the body is a formatted string resource followed by a store-listing link ending in this
 * app's package name. On the China channel, both the string and the link are replaced by an
 * alternate pair.
 */
package com.zalvilor.android.hicamera.megagame;

import android.content.pm.PackageManager;
import android.view.View;

import com.zalvilor.android.cameralib.utils.CompatUtils;
import com.zalvilor.android.hicamera.R;
import com.zalvilor.android.hicamera.util.ResourceUtil;
import com.zalvilor.android.hicamera.util.ShareUtil;
import com.zalvilor.android.ui.base.BaseActivity;
import com.ralsadex.framework.log.DebugLog;

public class MaterialMegagameActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Formatted in bindViews from the setting_share and share_name strings, so it is set before
     * any click can reach onClick.
     */
    private String shareTitle;

    @Override
    protected void setupLayout() {
        super.setupLayout();
        setContentView(R.layout.activity_material_megagame);
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.iv_share).setOnClickListener(this);
        shareTitle = ResourceUtil.getFormattedString(R.string.setting_share, ResourceUtil.getString(R.string.share_name));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_share:
                PackageManager manager = this.getPackageManager();
                try {
                    // Looks up this app's own package through the PackageManager; a
                    // NameNotFoundException from this lookup skips straight to the catch, so
                    // nothing is shared.
                    String packageName = manager.getPackageInfo(getPackageName(), 0).packageName;
                    String shareText = ResourceUtil.getFormattedString(R.string.main_camera_down,
                            ResourceUtil
                                    .getString(R.string.share_name));
                    String download = "https://play.google.com/store/apps/details?id=";
                    download = download + packageName;
                    shareText = shareText + download;

                    // On the China channel the body is rebuilt from scratch rather than extended,
                    // so only the alternate text and link appear.
                    if (CompatUtils.isChinaChannel()) {
                        shareText = ResourceUtil.getFormattedString(R.string.share_yingyongbao_text,
                                ResourceUtil
                                        .getString(R.string.share_name));
                        download = "http://sj.qq.com/myapp/detail.htm?apkName=";
                        download = download + packageName;
                        shareText = shareText + download;
                    }

                    ShareUtil.shareContent(this, shareTitle, shareText, null);
                } catch (PackageManager.NameNotFoundException e) {
                    // A failed lookup shares nothing, and the exception is logged only in debug
                    // builds.
                    if (DebugLog.isDebug()) {
                        DebugLog.logException(e);
                    }
                }
                break;
        }
    }
}

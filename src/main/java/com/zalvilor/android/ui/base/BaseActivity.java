/*
 * Shared base for activities. onCreate runs setupLayout, bindViews and initData in that order. The
 * lifecycle callbacks report page start and end, and resume and pause, to Analytics under tag. A
 * spinner HUD is built lazily and hidden on every pause. It also drives runtime permissions:
 * checkAndRequestPermissions reports that nothing is missing, shows the system dialog, or opens
 * PermissionAccessActivity, and onRequestPermissionsResult routes the answer to two overridable
 * hooks.
 */
package com.zalvilor.android.ui.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;

import com.zalvilor.android.base.LooperCenter;
import com.zalvilor.android.cameralib.analytics.Analytics;
import com.zalvilor.android.cameralib.utils.ConfirmDialog;
import com.zalvilor.android.cameralib.utils.PrefsUtils;
import com.zalvilor.android.cameralib.view.KProgressHUD;
import com.zalvilor.android.cameralib.view.TitleBar;
import com.ralsadex.framework.log.DebugLog;
import com.elviro.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BaseActivity extends AppCompatActivity {
    protected Context activity;
    /**
     * Defaults to the runtime subclass's simple name and is the Analytics page key; subclasses may
     * overwrite it in setupLayout.
     */
    protected String tag = getClass().getSimpleName();
    private KProgressHUD progressHud;
    /**
     * Set to true on a cancelled or denied result and never reset in this class.
     */
    protected boolean permissionDenied = false;
    /**
     * When false, the next denial skips opening the settings page once, and the flag is then set
     * back to true.
     */
    protected boolean permissionPageEnabled = true;

    private TitleBar toolbarHelper = null;

    private ConfirmDialog utilHelper = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupLayout();
        bindViews();
        initData();
        // Assigned only after the three hooks, so code in setupLayout, bindViews or initData sees
        // this field as null.
        activity = this;
    }

    @Override
    protected void onStart() {
        super.onStart();
        Analytics.getInstance().pageStart(tag);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.getInstance().onResume(this);
    }

    @Override protected void onPause() {
        super.onPause();
        // Hiding on pause means the spinner never stays up while the activity is in the
        // background.
        hideProgress();
        Analytics.getInstance().onPause(this);
    }

    @Override protected void onStop() {
        super.onStop();
        Analytics.getInstance().pageEnd(tag);
    }

    protected void setupLayout() {

    }

    protected void bindViews() {

    }

    protected void initData() {

    }

    public void runOnIoThread(Runnable runnable) {
        LooperCenter.getInstance().post("io", runnable);
    }

    public void showProgress() {
        if (progressHud == null) {
            progressHud =
                    KProgressHUD.create(this).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
        }
        progressHud.show();
    }

    public void hideProgress() {
        if (progressHud != null && progressHud.isShowing()) {
            try {
                // Any exception from dismiss is swallowed and only logged when DebugLog reports
                // debug mode.
                progressHud.dismiss();
            } catch (Exception e) {
                if (DebugLog.isDebug()) {
                    DebugLog.logException(e);
                }
            }
        }
    }

    public TitleBar getToolbarHelper() {
        if (toolbarHelper == null) {
            // Looks up R.id.toolbar in the current content view, so call this only after
            // setContentView; the wrapper is then cached.
            toolbarHelper = new TitleBar(this, (ViewGroup) findViewById(R.id.toolbar));
        }
        return toolbarHelper;
    }

    /**
     * Collects the permissions that are not yet granted, checking them against act. A preference
     * keyed by spName records whether this group was asked before. The first time, it is written
     * and the system dialog is shown. On later calls, the settings page opens if any missing
     * permission has no rationale; otherwise the dialog is shown again. Requests and rationale
     * checks use this activity, not act.
     */
    public void checkAndRequestPermissions(Activity act, int requestCode, String[] permissions,
                                           String spName, String firstDialogTitle,
                                           String secondDialogTitle) {
        List<String> permissionsToReq = null;
        for (int i = 0, len = permissions.length; i < len; i++) {
            if (ActivityCompat.checkSelfPermission(act, permissions[i])
                    != PackageManager.PERMISSION_GRANTED) {
                if (permissionsToReq == null) {
                    permissionsToReq = new ArrayList<>();
                }
                permissionsToReq.add(permissions[i]);
            }
        }

        if (permissionsToReq != null) {

            // The empty default means the key was never written, so this branch runs only once per
            // spName.
            if ("".equals(PrefsUtils.getString(act, spName, ""))) {
                PrefsUtils.putString(act, spName, "firstAccessed");

                // SDK_INT above 22 means API 23 or later. On older versions nothing is requested
                // and neither hook is called.
                if (Build.VERSION.SDK_INT > 22) {
                    ActivityCompat.requestPermissions(this,
                            permissionsToReq.toArray(new String[permissionsToReq.size()]),
                            requestCode);
                }
            } else {

                boolean isForever = false;
                // One permission without a rationale is enough to set isForever; the loop doesn't
                // stop early.
                for (int i = 0; i < permissionsToReq.size(); i++) {
                    // 第二次请求权限时，用户选择了拒绝并不在提醒的话，此时shouldShowRequestPermission 返回false;
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                            permissionsToReq.get(i))) {
                        isForever = true;
                    }
                }
                if (isForever) {
                    // 手动打开

                    Intent intent = new Intent(this, PermissionAccessActivity.class);

                    // The cast holds because permissionsToReq is always built as an ArrayList.
                    intent.putStringArrayListExtra(PermissionAccessActivity.EXTRA_PERMISSIONS,
                            (ArrayList<String>) permissionsToReq);
                    this.startActivity(intent);
                } else {
                    if (Build.VERSION.SDK_INT > 22) {
                        ActivityCompat.requestPermissions(this,
                                permissionsToReq.toArray(new String[permissionsToReq.size()]),
                                requestCode);
                    }
                }
            }
        } else {
            // isRequested is false here and true after a granted request, so subclasses can tell
            // the two cases apart.
            onPermissionsChecked(requestCode, false);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array means the request was interrupted; it is handled as a denial,
        // without opening the settings page.
        if (grantResults == null || grantResults.length < 1) {

            // user interaction was cancelled
            onPermissionResult(requestCode);
            permissionDenied = true;
        } else {
            // Becomes true when at least one entry is not granted; for example, {GRANTED, DENIED}
            // gives true.
            boolean result = false;
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    result = true;
                }
            }

            if (result) {
                permissionDenied = true;
                onPermissionResult(requestCode);

                if (permissionPageEnabled) {
                    // 手动打开

                    Intent intent = new Intent(this, PermissionAccessActivity.class);

                    List<String> permissionList = new ArrayList<>();
                    // Passes every requested permission, not only the denied ones;
                    // PermissionAccessActivity checks each one again itself.
                    permissionList.addAll(Arrays.asList(permissions));

                    intent.putStringArrayListExtra(PermissionAccessActivity.EXTRA_PERMISSIONS,
                            (ArrayList<String>) permissionList);
                    this.startActivity(intent);
                } else {
                    permissionPageEnabled = true;
                }
            } else {
                onPermissionsChecked(requestCode, true);
            }
        }
    }

    protected void onPermissionsChecked(int permissionRequestCode, boolean isRequested) {

    }

    /**
     * Called on cancellation and on any denial, before the settings page is opened.
     */
    protected void onPermissionResult(int permissionRequestCode) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}

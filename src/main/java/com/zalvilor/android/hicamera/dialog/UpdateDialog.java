/*
 * Shows a dialog that ignores touches outside it, with update text and two buttons. Cancel closes
 * it; update closes it and starts an APK download through DownloadUtil on a background thread. The
 * constructor only stores the message, URL and file name, and the views are bound in onCreate
 * after the layout is set.
 */
package com.zalvilor.android.hicamera.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalvilor.android.app.HiApplication;
import com.zalvilor.android.hicamera.R;
import com.zalvilor.android.hicamera.setting.update.DownloadUtil;
import com.ralsadex.framework.log.DebugLog;

/**
 * Update dialog
 */

public class UpdateDialog extends Dialog implements View.OnClickListener{

    private String message;
    private TextView infoView;
    private Button cancelButton;
    private Button updateButton;
    private String downloadUrl;
    private String fileName;

    public UpdateDialog(Context context, String message, String downloadUrl, String fileName) {
        super(context, R.style.UpdateDialogTheme);
        this.message = message;
        this.downloadUrl = downloadUrl;
        this.fileName = fileName;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.uodate_dialog);
        this.setCanceledOnTouchOutside(false);
        // initViews must run after setContentView, since findViewById searches the inflated layout
        // and would otherwise return null.
        initViews();
    }

    private void initViews() {
        cancelButton = (Button) findViewById(R.id.cancel_update);
        updateButton = (Button) findViewById(R.id.update_now);
        infoView = (TextView) findViewById(R.id.update_info);
        cancelButton.setOnClickListener(this);
        updateButton.setOnClickListener(this);
        infoView.setText(message);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_update:
                dismiss();
                break;

            case R.id.update_now:
                dismiss();
                // The download gets the application context, which outlives the dismissed dialog,
                // and runs off the main thread so the click handler returns at once.
                com.zalvilor.android.cameralib.utils.ThreadUtil.runInBackground(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            DownloadUtil.downloadAPK(HiApplication.getAppContext(), downloadUrl, fileName);
                        } catch (Exception e) {
                            if (DebugLog.isDebug()) {
                                DebugLog.logException(e);
                            }
                        }
                    }
                });
                break;
        }
    }

}

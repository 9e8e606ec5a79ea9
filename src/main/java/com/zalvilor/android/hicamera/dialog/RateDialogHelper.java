/*
 * Shows a modal rating prompt. Its confirm button sends the user to this app's store page, and its
 * later button just closes it. Each button logs an analytics event whose name depends on whether
 * the prompt came from settings or elsewhere. The layout is inflated with the context passed to
 * showRateDialog, while analytics and the store lookup use the context given to the constructor.
 */
package com.zalvilor.android.hicamera.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zalvilor.android.cameralib.analytics.Analytics;
import com.zalvilor.android.cameralib.utils.CameraUtils;
import com.zalvilor.android.hicamera.R;
import com.ralsadex.framework.log.DebugLog;

public class RateDialogHelper {

    private Dialog dialog = null;

    private Context context = null;

    public static final String SETTING_SOURCE = "setting";
    public static final String CAMERA_SOURCE = "camera";

    public RateDialogHelper(Context context) {
        this.context = context;
    }

    public void showRateDialog(Context context, final String source) {
        final View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_rate, null);
        dialog = new Dialog(context, R.style.Dialog);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(dialogView);
        TextView cancleButton = (TextView) dialog.findViewById(R.id.tv_cancle);
        TextView colButton = (TextView) dialog.findViewById(R.id.tv_cofirm);
        cancleButton.getPaint().setFakeBoldText(true);
        colButton.getPaint().setFakeBoldText(true);

        colButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // SETTING_SOURCE.equals(source) is null-safe: any other source, including
                // CAMERA_SOURCE or null, logs the plain event name.
                if (SETTING_SOURCE.equals(source)) {
                    Analytics.getInstance().logEvent(RateDialogHelper.this.context, "setting_rate_btn_rate");
                } else {
                    Analytics.getInstance().logEvent(RateDialogHelper.this.context, "rate_btn_rate");
                }

                String pkg = null;
                try {
                    // Looks up the package by this app's own name, so pkg equals getPackageName().
                    // The NameNotFoundException branch only prints the trace and still closes the
                    // dialog.
                    PackageInfo packageInfo = RateDialogHelper.this.context.getPackageManager()
                            .getPackageInfo(RateDialogHelper.this.context.getPackageName(), 0);
                    pkg = packageInfo.packageName;
                    CameraUtils.openInPlayStore(RateDialogHelper.this.context, pkg);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                // cancel here and dismiss for "later" both close the dialog; cancel also fires any
                // cancel listener, though none is set.
                dialog.cancel();
            }
        });

        cancleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SETTING_SOURCE.equals(source)) {
                    Analytics.getInstance().logEvent(RateDialogHelper.this.context, "setting_rate_btn_later");
                } else {
                    Analytics.getInstance().logEvent(RateDialogHelper.this.context, "rate_btn_later");
                }
                dialog.dismiss();
            }
        });

        // A failure to show is swallowed and logged only in debug builds, so the caller gets no
        // signal.
        try {
            dialog.show();
        } catch (Exception e) {
            if (DebugLog.isDebug()) {
                DebugLog.logException(e);
            }
        }
    }


}

/*
 * Shows a dialog whose play button runs the RewardAd handed in by setRewardAd and logs a
 * video_ad_play event with the type and id given beforehand. The setters take effect when their
 * values are read: the button text in onStart, the type and id at the tap.
 */
package com.zalvilor.android.hicamera.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalvilor.adlib.reward.RewardAd;
import com.zalvilor.android.hicamera.R;
import com.zalvilor.android.hicamera.analytics.FacebookEventLogger;

import java.util.HashMap;
import java.util.Map;

/**
 * Offers a rewarded video: its button plays the video (once per video), the close button closes. The
 * close listener hears each time the dialog closes.
 */
public class VideoAdDialog extends Dialog implements View.OnClickListener {
    private RewardAd rewardAd;
    private String buttonText;
    private String adType;
    private String productId;
    private OnCloseListener onCloseListener;

    public interface OnCloseListener {
        void onClose();
    }

    public VideoAdDialog(Context context) {
        super(context);
        // The close listener is hooked to dismissal, so the close button, back and any other
        // dismiss all reach it; it is read at dismiss time, so setting it after construction
        // works.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (onCloseListener != null) {
                    onCloseListener.onClose();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_video_ad);
        findViewById(R.id.tv_video_play).setOnClickListener(this);
        findViewById(R.id.iv_close).setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        // onStart runs on each show, so text set between shows appears on the next one.
        super.onStart();
        ((TextView) findViewById(R.id.tv_video_play)).setText(buttonText);
    }

    @Override
    public void onClick(View v) {
        // A tap on play does nothing unless an ad was set, is not yet used and has loaded.
        if (v.getId() == R.id.tv_video_play && rewardAd != null && !rewardAd.used && rewardAd.ad.isAdLoaded()) {
            // Marked used before show, so later taps with the same RewardAd are ignored.
            rewardAd.used = true;
            Map<String, String> params = new HashMap<>();
            params.put("type", adType);
            params.put("id", productId);
            FacebookEventLogger.logEventWithParams("video_ad_play", params);
            rewardAd.ad.show();
        } else if (v.getId() == R.id.iv_close) {
            dismiss();
        }
    }

    public void setOnCloseListener(OnCloseListener onCloseListener) {
        this.onCloseListener = onCloseListener;
    }

    public void setRewardAd(RewardAd rewardAd) {
        this.rewardAd = rewardAd;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public void setAdType(String adType) {
        this.adType = adType;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }
}

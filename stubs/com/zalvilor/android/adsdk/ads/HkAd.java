package com.zalvilor.android.adsdk.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Stand-in for the in-house ad SDK's ad base: loadAd reports loaded on the main thread, or fails with
 * ERROR_INVALID_UNIT for an empty unit id and ERROR_NO_NETWORK while the device is offline; a view
 * registered for the ad reports shown when attached to a window and clicked when tapped.
 */
public abstract class HkAd {
    protected final Context context;
    protected final String unitId;
    protected HkAdListener listener;
    protected boolean loaded;
    protected boolean destroyed;

    protected HkAd(Context context, String unitId) {
        this.context = context.getApplicationContext();
        this.unitId = unitId;
    }

    public void setAdListener(HkAdListener listener) {
        this.listener = listener;
    }

    public String getUnitId() {
        return unitId;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (destroyed || listener == null) {
                    return;
                }
                NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                        .getActiveNetworkInfo();
                if (unitId == null || unitId.isEmpty()) {
                    listener.onAdFailed(HkAdListener.ERROR_INVALID_UNIT);
                } else if (network == null || !network.isConnected()) {
                    listener.onAdFailed(HkAdListener.ERROR_NO_NETWORK);
                } else {
                    loaded = true;
                    listener.onAdLoaded();
                }
            }
        });
    }

    public boolean isLoaded() {
        return loaded && !destroyed;
    }

    /** The ad's view: a tap reports clicked, the first attach to a window reports shown. */
    public void registerView(View view) {
        view.setContentDescription(unitId);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null && !destroyed) {
                    listener.onAdClicked();
                }
            }
        });
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                v.removeOnAttachStateChangeListener(this);
                if (listener != null && !destroyed) {
                    listener.onAdShow();
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }

    protected void release() {
        destroyed = true;
        listener = null;
    }
}

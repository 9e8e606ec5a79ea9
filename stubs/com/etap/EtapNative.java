package com.etap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Stand-in for the Etap ad SDK's native ad: load reports the ad loaded on the main thread (an empty
 * placement id fails with NO_OFFERS); a view registered for it reports clicks.
 */
public class EtapNative {
    public static final int NO_OFFERS = 1;

    public interface AdListener {
        void onAdLoaded(EtapNative ad);

        void onAdError(int errorCode);

        void onAdClicked();
    }

    private final String placementId;
    private AdListener listener;

    public EtapNative(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void load(AdListener adListener) {
        listener = adListener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (placementId == null || placementId.isEmpty()) {
                    listener.onAdError(NO_OFFERS);
                } else {
                    listener.onAdLoaded(EtapNative.this);
                }
            }
        });
    }

    public void registerView(View view) {
        view.setContentDescription(placementId);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAdClicked();
            }
        });
    }
}

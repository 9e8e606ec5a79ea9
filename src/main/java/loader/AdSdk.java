/*
 * Static registration point for ad callbacks. Each method forwards a non-null listener to the
 * instance from AdCallbackDispatcher.getInstance() and ignores null without error.
 */
package loader;

import loader.adver.ad.AdCallbackDispatcher;

public class AdSdk {
    public static final String SDK_NAME = "ultra_adsdk";
    
    /**
     * 广告事件监听器
     */
    public static interface AdEventListener {
        void onShow(String adKey);

        void onClose(String adKey);

        void onError(String adKey, String message);
    }

    /**
     * 广告加载监听器
     */
    public static interface AdLoadListener {
        void onStart(String adKey);

        void onSuccess(String adKey);

        void onFailure(String adKey);
    }

    /**
     * Event listeners go through addAdCallback and load listeners go through
     * addInterstitialCallback, so each must be removed with its matching remove method.
     */
    public static void addEventListener(AdEventListener adEventListener) {
        if (adEventListener != null) {
            AdCallbackDispatcher.getInstance().addAdCallback(adEventListener);
        }
    }

    public static void removeEventListener(AdEventListener adEventListener) {
        if (adEventListener != null) {
            AdCallbackDispatcher.getInstance().removeAdCallback(adEventListener);
        }
    }

    public static void addLoadListener(AdSdk.AdLoadListener adLoadListener) {
        if (adLoadListener != null) {
            AdCallbackDispatcher.getInstance().addInterstitialCallback(adLoadListener);
        }
    }

    /**
     * 取消广告加载监听
     */
    public static void removeLoadListener(AdSdk.AdLoadListener adLoadListener) {
        if (adLoadListener != null) {
            AdCallbackDispatcher.getInstance().removeInterstitialCallback(adLoadListener);
        }
    }


}

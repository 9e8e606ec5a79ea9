/*
 * Requests one MoPub native ad for nativeLoadInfo's ad unit on each execLoad, rendering with the
 * view binders from nativeLoadInfo.style. On load, the ad gets a click listener that reports to
 * AdCallbackDispatcher. It is wrapped in NativeInfo and queued in the inherited cache under the
 * key, and then loadNext, notifyAdLoaded and removeLoaddingMap run in that order. On failure the
 * dispatcher receives notifyAdLoadedWithExtra with the error text, followed by removeLoaddingMap.
 */
package loader.adver.ad

import android.content.Context
import android.view.View
import com.common.log.Logger as LogUtils
import com.mopub.nativeads.FacebookAdRenderer
import com.mopub.nativeads.GooglePlayServicesAdRenderer
import com.mopub.nativeads.InMobiNativeAdRenderer
import com.mopub.nativeads.MoPubNative
import com.mopub.nativeads.MoPubStaticNativeAdRenderer
import com.mopub.nativeads.MoPubVideoNativeAdRenderer
import com.mopub.nativeads.NativeAd
import com.mopub.nativeads.NativeErrorCode
import loader.adver.NativeLoadInfo
import java.util.HashMap

class NativeLoader(con: Context, var nativeLoadInfo: NativeLoadInfo) : BaseLoader(con, nativeLoadInfo.uAdid.adUnitId) {

    private val extras = HashMap<String, Any>()

    companion object {
        var TAG = "NativeLoader"
    }

    /**
     * Locks on this loader, so concurrent execLoad calls on one instance set up their requests one
     * at a time.
     */
    @Synchronized
    override fun execLoad() {
        LogUtils.log(TAG, "Native Load")
        // A null ad unit id ends the call before any request, so no callback or dispatcher
        // notification follows.
        if (nativeLoadInfo.uAdid.adUnitId == null) {
            return
        }
        val key = nativeLoadInfo.uAdid.adUnitId
        val mopubNative = MoPubNative(context, key, object : MoPubNative.MoPubNativeNetworkListener {
            override fun onNativeLoad(nativeAd: NativeAd) {
                LogUtils.log(TAG, "onNativeLoad : $key")
                nativeAd.setMoPubNativeEventListener(object : NativeAd.MoPubNativeEventListener {
                    override fun onClick(view: View?) {
                        AdCallbackDispatcher.getInstance().notifyAdClicked(key)
                    }

                    // Impressions are ignored; only clicks reach the dispatcher.
                    override fun onImpression(view: View?) {}
                })
                val nativeInfo = NativeInfo(nativeAd, key, nativeLoadInfo.style)
                cache.enqueue(key, nativeInfo)
                loadNext(key)
                AdCallbackDispatcher.getInstance().notifyAdLoaded(key)
                removeLoaddingMap()
            }

            override fun onNativeFail(errorCode: NativeErrorCode?) {
                LogUtils.log(TAG, "onNativeFail : $key")
                // A null errorCode passes null as the extra.
                AdCallbackDispatcher.getInstance().notifyAdLoadedWithExtra(key, errorCode?.toString())
                removeLoaddingMap()
            }
        })
        // set view binder
        val style = nativeLoadInfo.style
        mopubNative.setLocalExtras(extras.toMap())
        // Video and Google renderers use mediaViewBinder, InMobi and static use mopubViewBinder,
        // and Facebook uses its own binder.
        mopubNative.registerAdRenderer(MoPubVideoNativeAdRenderer(style.mediaViewBinder))
        mopubNative.registerAdRenderer(GooglePlayServicesAdRenderer(style.mediaViewBinder))
        mopubNative.registerAdRenderer(InMobiNativeAdRenderer(style.mopubViewBinder))
        mopubNative.registerAdRenderer(MoPubStaticNativeAdRenderer(style.mopubViewBinder))
        mopubNative.registerAdRenderer(FacebookAdRenderer(style.facebookViewBinder))
        // Sent last, so extras and all renderers are registered before the request.
        mopubNative.makeRequest()
    }

}

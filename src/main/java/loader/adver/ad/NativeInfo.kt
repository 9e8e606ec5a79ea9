/*
 * Wraps a loaded MoPub NativeAd with its ad unit key and style, builds a rendered view on demand
 * and destroys the ad when released.
 */
package loader.adver.ad

import android.content.Context
import android.view.View
import com.mopub.nativeads.NativeAd
import loader.adver.INativeStyle

class NativeInfo(var mNativeAd: NativeAd, var key: String, var style: INativeStyle) : AdInfo(key) {

    /**
     * Each call creates, prepares and renders a fresh view with no parent layout.
     */
    fun getNativeAdView(context: Context): View? {
        val adView = mNativeAd.createAdView(context, null)
        mNativeAd.prepare(adView)
        mNativeAd.renderAdView(adView)
        return adView
    }

    override fun destoryAd() {
        mNativeAd.destroy()
    }


}

/*
 * Wraps a MoPubInterstitial as an AdInfo so callers can destroy it or show it once it is ready.
 */
package loader.adver.ad

import com.mopub.mobileads.MoPubInterstitial

class InterstitialInfo(moPubInterstitial: MoPubInterstitial, key: String) : AdInfo(key) {
    var moPubInterstitial : MoPubInterstitial = moPubInterstitial
    var key : String = key

    override fun destoryAd() {
        moPubInterstitial.destroy()
    }

    fun showInterstitialAd(): Boolean {
        // When not ready, this returns false without trying to show; otherwise it returns show()'s
        // own result.
        return if (moPubInterstitial.isReady()) {
            moPubInterstitial.show()
        } else {
            false
        }
    }
}

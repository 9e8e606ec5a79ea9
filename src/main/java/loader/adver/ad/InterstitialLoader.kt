/*
 * Requests one MoPub interstitial for the ad unit in uAdid each time execLoad runs, and logs an
 * Answers request event first, with attribution attributes read from AConfig. Results come back
 * through the listener. A successful load wraps the ad in InterstitialInfo and queues it in the
 * inherited cache under the ad unit id. It then registers this loader in BaseLoader.loadingKey,
 * calls loadNext, notifies AdCallbackDispatcher and calls removeLoaddingMap, in that order. A
 * failure only logs and calls removeLoaddingMap. Dismissal notifies the dispatcher, destroys the
 * ad and calls loadNext again.
 */
package loader.adver.ad

import android.app.Activity
import android.os.Build
import android.os.SystemClock
import com.common.log.Logger as LogHelper
import com.common.log.Logger as LogUtils
import com.crashlytics.android.answers.Answers
import com.crashlytics.android.answers.CustomEvent
import com.mopub.mobileads.MoPubErrorCode
import com.mopub.mobileads.MoPubInterstitial
import com.elviro.config.AConfig
import loader.adver.UAdid
import java.util.HashMap

/**
 * Keeps the Activity because MoPubInterstitial is built from it, while the base class receives
 * only the application context.
 */
class InterstitialLoader(act: Activity, var uAdid: UAdid) : BaseLoader(act.applicationContext, uAdid.adUnitId) {

    /**
     * Mutable, so each execLoad builds its interstitial from whichever activity is assigned at
     * that moment.
     */
    var activity: Activity = act

    /**
     * Private and never filled in the shown code, so each request receives an empty read-only copy
     * from toMap().
     */
    private val extras = HashMap<String, Any>()

    companion object {
        var TAG = "InterstitialLoader"
    }

    override fun execLoad() {
        val splash = MoPubInterstitial(activity, uAdid.adUnitId)
        splash.setLocalExtras(extras.toMap())
        // Uptime at request start, used only by the success callback to measure load latency.
        val startTime = SystemClock.uptimeMillis()
        val evt = CustomEvent("RequestInterstitialAd")
        val config = AConfig.getInstance(activity)
        val installer = config.installer
        // Each AConfig attribute is a precondition: if any is null, !! throws before the event is
        // sent or the ad is loaded.
        evt.putCustomAttribute("installer", installer!! + "")
        val afStatus = config.afStatus
        evt.putCustomAttribute("af_status", afStatus!! + "")
        val afAgency = config.afAgency
        evt.putCustomAttribute("af_agency", afAgency!! + "")
        val afMediaSource = config.afMediaSource
        evt.putCustomAttribute("af_media_source", afMediaSource!! + "")
        // Sends the API level as text, for example 28 becomes "v 28".
        evt.putCustomAttribute("SDK_INT", "v " + Build.VERSION.SDK_INT)
        evt.putCustomAttribute("Adkey", uAdid.adUnitId)
        // Logged before load() is called, so every attempt is counted, whatever its outcome.
        Answers.getInstance().logCustom(evt)
        splash.setInterstitialAdListener(object : MoPubInterstitial.InterstitialAdListener {
            override fun onInterstitialLoaded(interstitial: MoPubInterstitial) {
                LogUtils.log(TAG, "load success : " + uAdid.adUnitId)
                val info = InterstitialInfo(interstitial, uAdid.adUnitId)
                cache.enqueue(uAdid.adUnitId, info)
                // keep this loader reachable by its ad unit id
                BaseLoader.loadingKey[uAdid.adUnitId] = this@InterstitialLoader
                // Elapsed uptime with a trailing comma, for example a start of 10000 and a load at
                // 12350 give "2350,".
                val requestInterstitailTime = (SystemClock.uptimeMillis() - startTime).toString() + ","
                LogHelper.log(TAG, "----request interstitail time=$requestInterstitailTime")
                loadNext(uAdid.adUnitId)
                AdCallbackDispatcher.getInstance().notifyInterstitialLoaded(uAdid.adUnitId)
                removeLoaddingMap()
            }

            // Failure sends no dispatcher notification and does not call loadNext, so nothing here
            // starts another request.
            override fun onInterstitialFailed(interstitial: MoPubInterstitial, errorCode: MoPubErrorCode) {
                LogUtils.log(TAG, "load failed : " + uAdid.adUnitId)
                removeLoaddingMap()
            }

            override fun onInterstitialShown(interstitial: MoPubInterstitial) {
                AdCallbackDispatcher.getInstance().notifyInterstitialShown(uAdid.adUnitId)
            }

            override fun onInterstitialClicked(interstitial: MoPubInterstitial) {
                val evt = CustomEvent("InterstitialClicked")
                // Reads AConfig through the activity the interstitial reports at click time, not
                // through this loader's activity field.
                val lastActivity = interstitial.activity
                val clickContext = lastActivity.applicationContext
                val config = AConfig.getInstance(clickContext)
                val installer = config.installer
                evt.putCustomAttribute("installer", installer!! + "")
                val afStatus = config.afStatus
                evt.putCustomAttribute("af_status", afStatus!! + "")
                val afAgency = config.afAgency
                evt.putCustomAttribute("af_agency", afAgency!! + "")
                val afMediaSource = config.afMediaSource
                evt.putCustomAttribute("af_media_source", afMediaSource!! + "")
                evt.putCustomAttribute("SDK_INT", "v " + Build.VERSION.SDK_INT)
                evt.putCustomAttribute("Adkey", uAdid.adUnitId)
                Answers.getInstance().logCustom(evt)
            }

            override fun onInterstitialDismissed(interstitial: MoPubInterstitial) {
                AdCallbackDispatcher.getInstance().notifyInterstitialClosed(uAdid.adUnitId)
                // Destroyed after listeners are told it closed, then loadNext is called for the
                // same ad unit id.
                interstitial.destroy()
                loadNext(uAdid.adUnitId)
            }
        })
        // Called last, so extras and the listener are set before the request starts.
        splash.load()
    }
}

/*
 * Keeps one shared instance that sets up shared preferences, refreshes cloud config, registers a
 * screen-state receiver once per process and starts the ad network SDK at most once at a time.
 * Each load call runs init before starting a native or interstitial loader. The get and show calls
 * take the finished ad from a shared callback queue keyed by the ad key, and can start the next
 * load. State shared across calls: the companion instance, the sdkInitializing flag and the
 * receiverRegistered flag.
 */
package com.elviro

import android.app.Activity
import android.content.Context
import android.content.IntentFilter
import android.text.TextUtils
import android.view.View

import com.common.log.Logger as LogHelper
import com.baron.MPSharedPreferences.SharedPreferencesInitializer
import com.mopub.common.MoPub
import com.mopub.common.SdkConfiguration
import com.mopub.common.SdkInitializationListener
import com.elviro.request.CloudControlInitializer
import com.elviro.config.AConfig
import com.elviro.screen.ScreenReceiver
import com.elviro.screen.receiverRegistered

import loader.adver.NativeLoadInfo
import loader.adver.UAdid
import loader.adver.ad.CallbackQueueManager
import loader.adver.ad.InterstitialLoader
import loader.adver.ad.NativeInfo
import loader.adver.ad.NativeLoader
import loader.adver.ad.InterstitialInfo

class USdk(context: Context) {
    var context: Context = context

    companion object {
        /**
         * Only the context from the first getIns call is kept; later calls return this instance
         * and ignore their argument.
         */
        private var instance: USdk? = null
        private var sdkInitializing = false

        @Synchronized
        fun getIns(context: Context): USdk {
            if (instance == null)
                instance = USdk(context)
            return instance!!
        }

    }

    @Synchronized
    fun init(id: String) {
        LogHelper.log("devtag", "run init")
        // This runs on every init call, and so on every load, before any guard returns.
        SharedPreferencesInitializer.initialize(context, "${context.packageName}.mpconfigprovider")

        refreshConfig()

        // receiverRegistered is a top-level flag, so one receiver is registered per process
        // however many times init runs.
        if (!receiverRegistered) {
            LogHelper.log("devtag", "initScreenReceiver")

            val filter = IntentFilter()
            filter.addAction("android.intent.action.SCREEN_ON")
            filter.addAction("android.intent.action.SCREEN_OFF")
            filter.addAction("android.intent.action.USER_PRESENT")
            context.registerReceiver(ScreenReceiver(), filter)
            receiverRegistered = true
        }

        // sdkInitializing stays true from initializeSdk until the listener fires, so calls in that
        // window return early; after that, isSdkInitialized stops them.
        if (sdkInitializing)
            return
        if (MoPub.isSdkInitialized())
            return

        // The SDK id comes from cached config, not from the id argument; if it is empty, startup
        // is skipped and tried again on the next init call.
        val cloudId = AConfig.getInstance(context).config().initId
        if (TextUtils.isEmpty(cloudId)) {
            LogHelper.log("devtag", "cloudId null")
            return
        }
        val sdkConfiguration = SdkConfiguration.Builder(cloudId)
                .build()
        MoPub.initializeSdk(context, sdkConfiguration, initSdkListener())
        sdkInitializing = true
        LogHelper.log("devtag", "ture init")
    }

    private fun initSdkListener(): SdkInitializationListener {
        return SdkInitializationListener {
            LogHelper.log("devtag", "SdkInitializationListener")
            // Clearing the flag hands the guard over to MoPub.isSdkInitialized.
            sdkInitializing = false
        }
    }

    /**
     * Exceptions are caught and printed here; refreshConfigForce lets them reach its caller.
     */
    fun refreshConfig() {
        try {
            CloudControlInitializer.fetchCloudControl(context, false)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun refreshConfigForce() {
        CloudControlInitializer.fetchCloudControl(context, true)
    }

    /**
     * 加载原生广告
     * */
    fun loadNative(loadInfo: NativeLoadInfo) {
        init("")
        NativeLoader(context, loadInfo).Load()
    }

    /**
     * 获取原生view
     * */
    fun getNativeView(uAdid: UAdid): View? {
        var nativeView: View? = null
        // A missing entry or one that is not a NativeInfo gives null.
        val adInfo = CallbackQueueManager.getInstance().pollCallback(uAdid.adKey())
        if (adInfo != null && adInfo is NativeInfo) {
            nativeView = adInfo.getNativeAdView(context)
            if (uAdid.autoReload()) {
                // The reload uses the same ad id and the style of the ad just taken.
                loadNative(NativeLoadInfo(uAdid, adInfo.style))
            }
        }
        return nativeView
    }

    fun loadInterstitialAd(activity: Activity, uAdid: UAdid) {
        init("")
        InterstitialLoader(activity, uAdid).Load()
    }

    /**
     * Returns true only when a queued interstitial was found and its show call was made.
     */
    fun showInterstitialAd(activity: Activity, uAdid: UAdid): Boolean {
        val adInfo = CallbackQueueManager.getInstance().pollCallback(uAdid.adKey())
        if (adInfo != null && adInfo is InterstitialInfo) {
            adInfo.showInterstitialAd()
            if (uAdid.autoReload()) {
                loadInterstitialAd(activity, uAdid)
            }
            return true
        }
        return false
    }

    fun isReady(uAdid: UAdid): Boolean {
        // Checks the queue size for the key without polling it.
        return CallbackQueueManager.getInstance().queueSize(uAdid.adKey()) > 0

    }
}

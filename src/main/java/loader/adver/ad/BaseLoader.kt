package loader.adver.ad

import android.content.Context
import android.text.TextUtils
import com.common.log.Logger
import com.mopub.common.MoPub
import com.mopub.mobileads.MoPubErrorCode
import com.mopub.nativeads.NativeErrorCode
import com.elviro.USdk
import java.util.HashMap

/**
 * Shared load flow where subclasses supply execLoad. The companion map tracks loading ids across
 * all instances.
 */
abstract class BaseLoader(con: Context, id: String) {

    val cache: CallbackQueueManager = CallbackQueueManager.getInstance()
    var id : String = ""
    var context: Context
    init {
        this.id = id
        this.context = con
    }

    /**
     * load flow
     * check can load
     * check is in loading
     * start load
     */
    fun Load() {
        USdk.getIns(context).refreshConfig()
        // An empty id is reported to callbacks with a message and nothing is loaded.
        if (TextUtils.isEmpty(this.id)) {
            AdCallbackDispatcher.getInstance().notifyAdLoadedWithExtra(this.id, "key is null!!!")
            return
        }
        // When an expired cached ad is found, it is destroyed and a new fetch goes ahead.
        if (!checkUpperLimit(this.id)) {
            AdCallbackDispatcher.getInstance().notifyAdLoaded(this.id)
            return
        }
        if (MoPub.isSdkInitialized()) {
            TaskScheduler.getInstance().post {
                // load after init finished
                startLoad()
            }
        } else {
            Logger.log("BaseLoader", "not inited : " + this.id)
            // Until MoPub finishes init, Load re-runs itself after a delay of 10, with no cap on
            // retries.
            TaskScheduler.getInstance().postDelayed ({
                // not inited, try again later
                this@BaseLoader.Load()
            }, 10)
        }
    }

    /**
     * real load
     */
    @Synchronized
    fun startLoad() {
        // check is loading used same id
        if (checkIsInLoading(id)) {
            Logger.log("BaseLoader", "inloading return : " + this.id)
            return
        }
        // start load
        Logger.log("BaseLoader", "startLoad : " + this.id)
        // execLoad runs before the id is registered, so the in-loading check blocks only later
        // calls. The entry stays until removeLoaddingMap.
        execLoad()
        addToLoaddingMap()
    }

    /**
     * add to loading map
     */
    fun addToLoaddingMap() {
        // LOCK guards the shared map. @Synchronized locks only this instance.
        synchronized(LOCK) {
            Logger.log("BaseLoader", "addToLoaddingMap")
            loadingKey.put(id, this@BaseLoader)
        }
    }

    /**
     * remove from loading map
     */
    fun removeLoaddingMap() {
        synchronized(LOCK) {
            Logger.log("BaseLoader", "removeLoaddingMap")
            loadingKey.remove(id)
        }
    }

    abstract fun execLoad()

    /**
     * check is in loading
     * @param key
     * @return
     */
    fun checkIsInLoading(key: String): Boolean {
        synchronized(LOCK) {
            return loadingKey[key] != null
        }
    }


    /**
     * convert MoPub error code
     * @param errorCode
     */
    fun convertMoPubErrorCode(errorCode: MoPubErrorCode): Int {
        // Codes are 1, 2 or 3 by group, and unlisted codes stay -1. For example, NO_CONNECTION
        // gives 2.
        var result = -1
        when (errorCode) {

            MoPubErrorCode.NETWORK_INVALID_STATE, MoPubErrorCode.NETWORK_TIMEOUT, MoPubErrorCode.NETWORK_NO_FILL, MoPubErrorCode.NO_CONNECTION -> result = 2

            MoPubErrorCode.UNSPECIFIED -> result = 3

            MoPubErrorCode.WARMUP, MoPubErrorCode.EXPIRED, MoPubErrorCode.NO_FILL, MoPubErrorCode.CANCELLED, MoPubErrorCode.SERVER_ERROR, MoPubErrorCode.INTERNAL_ERROR -> result = 1

            else -> {}
        }

        return result
    }

    /**
     * convert native error code
     * @param errorCode
     */
    fun convertNativeErrorCode(errorCode: NativeErrorCode): Int {
        // Uses the same scale as convertMoPubErrorCode, so CONNECTION_ERROR gives 2.
        var result = -1
        when (errorCode) {
            NativeErrorCode.EMPTY_AD_RESPONSE, NativeErrorCode.INVALID_RESPONSE, NativeErrorCode.IMAGE_DOWNLOAD_FAILURE, NativeErrorCode.INVALID_REQUEST_URL, NativeErrorCode.UNEXPECTED_RESPONSE_CODE, NativeErrorCode.SERVER_ERROR_RESPONSE_CODE -> result = 1
            NativeErrorCode.CONNECTION_ERROR, NativeErrorCode.NETWORK_NO_FILL, NativeErrorCode.NETWORK_TIMEOUT, NativeErrorCode.NETWORK_INVALID_STATE, NativeErrorCode.NETWORK_INVALID_REQUEST -> result = 2
            NativeErrorCode.UNSPECIFIED -> result = 3
            else -> {}
        }

        return result
    }

    /**
     * check can load
     * @param id
     * @return
     */
    @Synchronized
    fun checkUpperLimit(id: String): Boolean {
        val ad = cache.peekCallback(id)
        if (ad != null && ad.isExpired()) {
            // Takes the peeked entry out of the cache before destroying it.
            val expiredAd = cache.pollCallback(id)
            expiredAd!!.destoryAd()
        }
        return true
    }

    /**
     * load next
     * without error code
     * @param id
     */
    fun loadNext(id: String) {
    }
    companion object {
        val LOCK = Any()
        /**
         * Keyed by ad id, so there is at most one loading entry per id.
         */
        var loadingKey: HashMap<String, BaseLoader> = HashMap()
    }
}

/*
 * Keeps local settings in step with Firebase remote config. fetchCloudControl starts a
 * remote-config fetch, either forced or only when the last successful one is over two hours old,
 * and the completion listener activates the values and records the time. It then compares the
 * remote "version" with the local config. When the remote one is newer, it posts a runnable that
 * loads a control result and applies it to AConfig.
 */
package com.elviro.request

import android.content.Context
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.common.log.Logger
import com.elviro.config.AConfig

class CloudControlInitializer {


    /**
     * Tries ControlLoader.fetchResult at most twice; if both calls return null, the local config
     * is left unchanged.
     */
    private fun syncCloudControl(context: Context) {
        val aconfig = AConfig.getInstance(context)
        var result = ControlLoader.fetchResult(context)
        if (null == result) {
            // one retry
            result = ControlLoader.fetchResult(context);
        }
        if (null != result) {
            aconfig.applyResult(result)
        }

    }


    /**
     * Declared inner so run can call the outer syncCloudControl; where it runs is decided by
     * ControlLoader.post.
     */
    private inner class FetchRunnable internal constructor(private val context: Context) : Runnable {

        override fun run() {
            syncCloudControl(context)
        }
    }


    private fun fetchIfStale(context: Context) {
        try {
            val aconfig = AConfig.getInstance(context)
            val currentTime = System.currentTimeMillis()
            // Milliseconds since the last successful fetch. Only FetchCompleteListener writes that
            // stamp, so after a failed fetch the gap keeps growing and the next call tries again.
            val fetchGap = currentTime - aconfig.lastFetchTime()

            // Example: if the last fetch was 3 hours ago, 10,800,000 > 7,200,000 and a fetch
            // starts; if it was 1 hour ago, nothing happens.
            if (fetchGap > MIN_FETCH_GAP) {
                val firebaseConfig = FirebaseRemoteConfig.getInstance()
                // fetch takes seconds, so 3,600,000 ms becomes a 3600-second cache expiry.
                firebaseConfig.fetch(FIREBASE_CACHE_EXPIRY_MILLIS / 1000).addOnCompleteListener(FetchCompleteListener(firebaseConfig, context))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }


    private inner class FetchCompleteListener(private val firebaseRemoteConfig: FirebaseRemoteConfig, private val context: Context) : OnCompleteListener<Void> {
        override fun onComplete(task: Task<Void>) {
            // Only a successful task activates the fetched values and stamps the fetch time.
            if (task.isSuccessful()) {
                firebaseRemoteConfig.activateFetched()
                val aconfig = AConfig.getInstance(context)
                aconfig.setLastFetchTime(System.currentTimeMillis())
            }
        }
    }


    companion object {

        private val MIN_FETCH_GAP = (1000 * 60 * 60 * 2).toLong()
        private val FIREBASE_CACHE_EXPIRY_MILLIS = (1000 * 60 * 60).toLong()

        fun fetchCloudControl(context: Context, force: Boolean) {
            val c = CloudControlInitializer()
            if (force) {
                val forcedConfig = FirebaseRemoteConfig.getInstance()
                // A cache expiry of 0 asks for fresh values and skips the two-hour gap check.
                forcedConfig.fetch(0).addOnCompleteListener(c.FetchCompleteListener(forcedConfig, context))
            } else {
                c.fetchIfStale(context)
            }
            val aconfig = AConfig.getInstance(context)
            val firebaseConfig = FirebaseRemoteConfig.getInstance()
            // The fetch started above completes asynchronously, so this reads the values active
            // now, not the ones being fetched.
            val firebaseVersion = firebaseConfig.getLong("version")
            Logger.log("tag_dev","firebase version : $firebaseVersion" )
            // Only a strictly newer remote version triggers a sync; an equal or lower one skips
            // it.
            if (firebaseVersion > aconfig.config().version) {
                Logger.log("tag_dev","fetchCloudControl exec featch")
                ControlLoader.post(c.FetchRunnable(context))
            }else{
                Logger.log("tag_dev","fetchCloudControl skip featch ")
            }
        }

    }




}

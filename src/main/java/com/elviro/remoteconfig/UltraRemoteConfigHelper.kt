/*
 * Wraps the Firebase Remote Config singleton in static typed getters for string, boolean, long,
 * double and byte values. ConfigKey holds the parameter names passed to those getters.
 */
package com.elviro.remoteconfig

import android.content.Context
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

class UltraRemoteConfigHelper {
    companion object {
        val TAG = "UltraRemoteConfigHelper"
        /**
         * 7,200,000 ms is two hours.
         */
        val REMOTE_CONFIG_FETCH_TIME: Long = 7200000L
        /**
         * Taken when the companion object is first loaded, so Firebase must be ready before any
         * member here is used.
         */
        val firebaseRemoteConfig = FirebaseRemoteConfig.getInstance()


        fun init() {
        }

        fun getString(key: String) = firebaseRemoteConfig.getString(key)

        fun getBoolean(key: String): Boolean {
            return firebaseRemoteConfig.getBoolean(key)
        }

        fun getLong(key: String): Long {
            return firebaseRemoteConfig.getLong(key)
        }

        fun getDouble(key: String): Double {
            return firebaseRemoteConfig.getDouble(key)
        }


        fun getByteArray(key: String) = firebaseRemoteConfig.getByteArray(key)


        fun fetchRemoteConfig(context: Context) {
        }

        inline fun fetch(cacheExpiration: Long, crossinline action: () -> Unit) {
        }
    }


    /**
     * The thr_ keys hold notification thresholds for junk size, junk percentage, CPU temperature,
     * memory and running apps. The adc_ keys hold interstitial counts for before and after
     * results.
     */
    object ConfigKey {
        val NOTIFY_JUNKSIZE_LIMIT = "thr_notify_junk_size_mb"
        val NOTIFY_JUNK_PERCENT_LIMIT = "thr_notify_junk_percentage"
        val NOTIFY_CPU_LIMIT = "thr_notify_cpu_temp_c"
        val NOTIFY_MEMORY_LIMIT = "thr_notify_memory_percentage"
        val NOTIFY_RUNNING_APPS_LIMIT = "thr_notify_running_apps"
        val NO_RESULT_PRE_IAD_COUNT = "adc_iad_pre_results_after"
        val NO_RESULT_POST_IAD_COUNT = "adc_iad_posts_results_after"
        val RESULT_PAGE_HEAD_CLICK = "result_page_head_click" // result page header click

    }
}

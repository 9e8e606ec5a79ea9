/*
 * One instance per process holds the config in memory and in private preferences; applyResult
 * replaces both. The attribution values come from preferences and fall back to empty strings.
 */
package com.elviro.config

import android.content.Context
import com.google.gson.Gson

/**
 * The cloud-control config (its version and ad ids), the time of the last remote-config fetch and the install
 * attribution values the ad events carry, kept in the app's shared preferences.
 */
class AConfig private constructor(context: Context) {

    class Config {
        @JvmField var version: Long = 0
        @JvmField var initId: String? = null
        @JvmField var homePageID: String? = null
    }

    private val appContext = context.applicationContext
    private val prefs = appContext.getSharedPreferences("elviro_config", Context.MODE_PRIVATE)

    /**
     * The stored JSON is parsed once at construction; with no saved config the string is null,
     * Gson returns null, and a default Config is used.
     */
    @Volatile
    private var current: Config = Gson().fromJson(prefs.getString(KEY_CONFIG, null), Config::class.java) ?: Config()

    val installer: String?
        get() = appContext.packageManager.getInstallerPackageName(appContext.packageName) ?: ""
    val afStatus: String?
        get() = prefs.getString("af_status", "")
    val afAgency: String?
        get() = prefs.getString("af_agency", "")
    val afMediaSource: String?
        get() = prefs.getString("af_media_source", "")

    fun config(): Config = current

    fun applyResult(result: Config) {
        // The memory copy changes first, so config() sees the result at once while apply writes to
        // disk in the background.
        current = result
        prefs.edit().putString(KEY_CONFIG, Gson().toJson(result)).apply()
    }

    fun lastFetchTime(): Long = prefs.getLong("last_fetch_time", 0)

    fun setLastFetchTime(time: Long) {
        prefs.edit().putLong("last_fetch_time", time).apply()
    }

    companion object {
        private const val KEY_CONFIG = "config"
        private var instance: AConfig? = null

        @Synchronized
        fun getInstance(context: Context): AConfig {
            // The first caller's context is used to build the instance; contexts passed in later
            // calls are ignored.
            if (instance == null)
                instance = AConfig(context)
            return instance!!
        }
    }
}

package com.elviro.request

import android.content.Context
import com.common.log.Logger
import com.elviro.config.AConfig
import com.google.gson.Gson
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Executors

/**
 * Fetches the app's cloud-control config from the cloud-control server, whose base URL is the system property
 * "elviro.control.url", on its own thread.
 */
object ControlLoader {
    private const val BASE_URL = "https://control.cloudhost.example"
    private val executor = Executors.newSingleThreadExecutor()

    /** The config, or null when the server can't be reached or answers no config. */
    fun fetchResult(context: Context): AConfig.Config? {
        try {
            val url = URL(System.getProperty("elviro.control.url", BASE_URL) + "/cloudcontrol/" + context.packageName + ".json")
            val connection = url.openConnection() as HttpURLConnection
            try {
                connection.connectTimeout = 15000
                connection.readTimeout = 15000
                if (connection.responseCode != HttpURLConnection.HTTP_OK)
                    return null
                val body = connection.inputStream.bufferedReader().use { it.readText() }
                return Gson().fromJson(body, AConfig.Config::class.java)
            } finally {
                connection.disconnect()
            }
        } catch (e: Exception) {
            Logger.log("tag_dev", "fetchResult failed : $e")
            return null
        }
    }

    fun post(runnable: Runnable) {
        executor.execute(runnable)
    }
}

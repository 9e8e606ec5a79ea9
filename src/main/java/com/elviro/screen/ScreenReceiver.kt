package com.elviro.screen

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.elviro.USdk

/**
 * Registered once by the SDK for screen on, screen off and unlock: on unlock it brings the cloud-control config
 * up to date.
 */
class ScreenReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (Intent.ACTION_USER_PRESENT == intent.action)
            USdk.getIns(context).refreshConfig()
    }
}

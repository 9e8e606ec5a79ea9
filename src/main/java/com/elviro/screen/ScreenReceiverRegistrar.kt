/*
 * Registers one ScreenReceiver for screen-on, screen-off and user-present broadcasts, using a flag
 * so that repeated calls register nothing more.
 */
package com.elviro.screen

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.common.log.Logger

var receiverRegistered = false

/**
 * Makes the check and set of receiverRegistered a single step across threads.
 */
@Synchronized
fun registerScreenReceiver(context: Context) {
    if (!receiverRegistered) {
        Logger.log("tag_dev", "initScreenReceiver")
        val screenReceiverIntentFilter = IntentFilter().apply {
            addAction(Intent.ACTION_SCREEN_ON)
            addAction(Intent.ACTION_SCREEN_OFF)
            addAction(Intent.ACTION_USER_PRESENT)
        }
        context.registerReceiver(ScreenReceiver(), screenReceiverIntentFilter)
        receiverRegistered = true
    }
}

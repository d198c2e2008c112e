/*
 * onBind's null means it cannot be bound; under START_STICKY the system recreates it after a kill,
 * possibly with a null intent.
 */
package com.jalvadex.zhichat

import android.app.Service
import android.content.Intent

/** Started by the wake-up receivers; asks the system to keep it running. */
class RestartService : Service() {
    override fun onBind(intent: Intent?) = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int) = START_STICKY
}

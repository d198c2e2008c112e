/*
 * Binds default-EventBus registration to a lifecycle: registers at once, and an observer
 * unregisters on ON_DESTROY, so callers need no unregister of their own.
 */
package com.jalvadex.zhichat.util

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import de.greenrobot.event.EventBus

object EventBusHelper {
    /** Registers the screen's subscribers until the screen is destroyed. */
    fun register(owner: LifecycleOwner) {
        EventBus.getDefault().register(owner)
        owner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) EventBus.getDefault().unregister(owner)
        })
    }
}

/*
 * Checks the launcher and the receivers woken by system broadcasts: the launcher screen's button
 * opens recharge, a boot broadcast opens MainActivity and starts RestartService when no push
 * service runs, and a broadcast does nothing while one runs. Broadcasts reach their receivers when
 * the main looper is idled.
 */
package com.jalvadex.zhichat

import android.app.Activity
import android.app.ActivityManager
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.view.ViewGroup
import android.widget.Button
import com.jalvadex.zhichat.ui.MainActivity
import com.jalvadex.zhichat.ui.me.BankRechargeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The launcher and the wake-up receivers. */
class StartTest : ServerTest() {
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Robolectric delivers broadcasts on the main looper, so idling runs the receivers before the
     * asserts.
     */
    private fun broadcast(action: String) {
        app.sendBroadcast(Intent(action))
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun launcherOpensMainWhoseEntryOpensRecharge() {
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val main = start(Class.forName(launch.component!!.className) as Class<Activity>, launch)
        // The layout's root view is the entry button.
        val entry = main.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as Button
        assertEquals("充值", entry.text)
        entry.performClick()
        assertEquals(BankRechargeActivity::class.java.name, main.next().component!!.className)
    }

    @Test
    fun bootWithoutPushServiceOpensMainAndStartsRestartService() {
        broadcast(Intent.ACTION_BOOT_COMPLETED)
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, opened.component!!.className)
        // Exactly NEW_TASK: an activity started from a receiver's context needs it.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, opened.flags)
        assertEquals(RestartService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        // The receiver's log line reaches the server in the background, so it is awaited.
        await { "rererere: onReceive: 1" in server.log }
    }

    @Test
    fun runningPushServiceLeavesTheAppAlone() {
        // Faking a running push service through the activity manager makes a USER_PRESENT
        // broadcast start nothing.
        val push = ActivityManager.RunningServiceInfo()
        push.service = ComponentName("com.ruralall.im", "com.ruralall.im.PushService")
        push.process = "com.ruralall.im:PushService"
        shadowOf(app.getSystemService(ActivityManager::class.java)).setServices(listOf(push))
        broadcast(Intent.ACTION_USER_PRESENT)
        assertNull(shadowOf(app).nextStartedActivity)
        assertNull(shadowOf(app).nextStartedService)
    }

    @Test
    fun customActionStartsRestartServiceAndOthersDoNot() {
        // Called directly with BOOT_COMPLETED, MyBroadcastReceiver starts no service; only the
        // custom action makes it start RestartService, and despite its name that action opens no
        // activity.
        MyBroadcastReceiver().onReceive(app, Intent(Intent.ACTION_BOOT_COMPLETED))
        assertNull(shadowOf(app).nextStartedService)
        broadcast("com.ruralall.im.action.broadcasttest.startActivity")
        assertEquals(RestartService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        assertNull(shadowOf(app).nextStartedActivity)
    }
}

/*
 * Each test gets its own PayServer and sign-in: @Before sets both up before any screen exists,
 * start() builds screens through resume and records their controllers, and @After destroys those
 * screens, leaves the bus if the test joined it, and only then stops the server.
 */
package com.jalvadex.zhichat

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.jalvadex.zhichat.util.BusEvent
import de.greenrobot.event.EventBus
import de.greenrobot.event.Subscribe
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import server.PayServer

/** Runs the server stand-in on a free port, points the app at it and signs in as sign-in would. */
@RunWith(RobolectricTestRunner::class)
abstract class ServerTest {
    /**
     * Also the key of server.users, so addCard and the balance check reach the signed-in user.
     */
    protected val token = "token-1"
    protected lateinit var server: PayServer
    private val screens = ArrayList<ActivityController<*>>()
    /** The codes of the BusEvents posted while the test is registered on the bus. */
    protected val events = ArrayList<Int>()

    @Subscribe
    fun onEvent(event: BusEvent<Any>) {
        events.add(event.eventCode)
    }

    @Before
    fun startServer() {
        server = PayServer(0)
        // Must precede any screen: AppConfig instances read API when built. The trailing slash
        // matters because paths are appended directly.
        System.setProperty("zhichat.server", "http://localhost:${server.port()}/")
        RuntimeEnvironment.getApplication().getSharedPreferences("user", 0).edit().putString("access_token", token).commit()
    }

    @After
    fun stopServer() {
        screens.forEach { it.destroy() }
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this)
        server.stop()
    }

    protected inline fun <reified T : Activity> start(intent: Intent? = null): T = start(T::class.java, intent)

    protected fun <T : Activity> start(type: Class<T>, intent: Intent?): T =
        Robolectric.buildActivity(type, intent).also { screens.add(it) }.setup().get()

    /** Runs the main looper until the condition holds: the replies come on okhttp's threads. */
    protected fun await(condition: () -> Boolean) {
        // Gives up after ten seconds, checking every 5 ms; each idle runs whatever those threads
        // posted to the main looper meanwhile.
        val end = System.currentTimeMillis() + 10000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out; last toast: ${toast()}" }
            Thread.sleep(5)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    /**
     * Null until a toast is shown, and again after ShadowToast.reset.
     */
    protected fun toast(): String? = ShadowToast.getTextOfLatestToast()

    /**
     * Returns the card id, card- followed by the number; the user entry is created on first use.
     */
    protected fun addCard(acctNo: String) = "card-$acctNo".also {
        server.users.computeIfAbsent(token) { PayServer.User() }.cards.add(hashMapOf("id" to it, "acctNo" to acctNo, "mobile" to "13800000000"))
    }

    protected fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Goes through setText, so the field's input filters and text watchers run as for typing.
     */
    protected fun Activity.type(id: Int, text: String) = findViewById<TextView>(id).setText(text)

    protected fun Activity.click(id: Int) = findViewById<View>(id).performClick()

    protected fun Activity.next(): Intent = shadowOf(this).nextStartedActivity
}

/*
 * Unlike ServerTest it starts no server and asserts nothing; the token is written to the same
 * "user" preferences CoreManager reads, and the screen's texts are printed at once, without
 * waiting for replies.
 */
package com.jalvadex.zhichat

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * Starts the app in Robolectric, its host here: signs in with -Dtoken (as sign-in would), opens the
 * manifest's launcher activity against -Dzhichat.server and prints the texts of the screen.
 * Run by name only: mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner::class)
class Launch {
    @Test
    fun launch() {
        val app = RuntimeEnvironment.getApplication()
        // Without -Dtoken the value demo is stored.
        app.getSharedPreferences("user", 0).edit().putString("access_token", System.getProperty("token", "demo")).commit()
        // !! fails if the manifest declares no launcher activity.
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val screen = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
        println("${screen.javaClass.name}:")
        printTexts(screen.window.decorView)
    }

    /**
     * Depth first in child order; buttons and edit fields count as TextViews too.
     */
    private fun printTexts(view: View) {
        if (view is TextView) println("  " + view.text)
        if (view is ViewGroup) (0 until view.childCount).forEach { printTexts(view.getChildAt(it)) }
    }
}

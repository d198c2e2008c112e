/*
 * Reads the token once, when built; a missing token becomes the empty string, and later sign-ins
 * are unseen by this instance.
 */
package com.jalvadex.zhichat.ui.base

import android.content.Context
import com.jalvadex.zhichat.AppConfig

/** The signed-in user and the server's addresses. Sign-in keeps the token in the "user" preferences. */
class CoreManager(context: Context) {
    val selfStatus = SelfStatus(context.getSharedPreferences("user", Context.MODE_PRIVATE).getString("access_token", null) ?: "")
    val config = AppConfig()

    class SelfStatus(val accessToken: String)
}

/*
 * A single OkHttpClient is shared; each Log call starts its own thread and posts tag and msg as
 * form fields to API plus log, reading the server base at that moment.
 */
package com.jalvadex.zhichat.util

import com.jalvadex.zhichat.AppConfig
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request

object HttpUtils {
    private val client = OkHttpClient()

    /** Sends the line to the server's log in the background; a failure is dropped. */
    @JvmStatic
    fun Log(tag: String?, msg: String?) {
        Thread {
            runCatching {
                // String templates turn a null tag or msg into the text null.
                val form = FormBody.Builder().add("tag", "$tag").add("msg", "$msg").build()
                client.newCall(Request.Builder().url(AppConfig.API + "log").post(form).build()).execute().close()
            }
        }.start()
    }
}

/*
 * start is the way in: it builds the intent carrying the url extra, which onCreate reads once and
 * loads into the layout's WebView.
 */
package com.jalvadex.zhichat.ui.tool

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import com.jalvadex.zhichat.R
import com.jalvadex.zhichat.ui.base.BaseActivity

/** Shows the page of the "url" extra. */
class WebViewActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)
        // A missing or null url leaves the page blank; start passes a null url through unchanged.
        intent.getStringExtra("url")?.let { findViewById<WebView>(R.id.web_view).loadUrl(it) }
    }

    companion object {
        fun start(context: Context, url: String?) {
            context.startActivity(Intent(context, WebViewActivity::class.java).putExtra("url", url))
        }
    }
}

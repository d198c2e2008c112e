/*
 * Short toasts; showErrorNet's fixed text reports a network error and asks to retry later.
 */
package com.jalvadex.zhichat.util

import android.content.Context
import android.widget.Toast

object ToastUtil {
    fun showToast(context: Context, text: String?) = Toast.makeText(context, text, Toast.LENGTH_SHORT).show()

    fun showErrorNet(context: Context) = showToast(context, "网络错误，请稍后重试")
}

/*
 * Keeps at most one progress dialog in the whole app: showing dismisses any previous one first,
 * and dismissing clears the reference so repeated dismisses do nothing.
 */
package com.jalvadex.zhichat.helper

import android.app.Activity
import android.app.ProgressDialog

/** The one progress dialog shown while a request runs. */
object DialogHelper {
    private var dialog: ProgressDialog? = null

    fun showDefaulteMessageProgressDialog(activity: Activity) {
        dismissProgressDialog()
        dialog = ProgressDialog.show(activity, null, "加载中…")
    }

    fun dismissProgressDialog() {
        dialog?.dismiss()
        dialog = null
    }
}

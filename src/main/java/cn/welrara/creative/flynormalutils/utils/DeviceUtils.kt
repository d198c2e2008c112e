/*
 * Screen width and height in pixels, read from the display metrics on every call.
 */
package cn.welrara.creative.flynormalutils.utils

import android.content.Context

object DeviceUtils {
    fun getScreenWidth(context: Context) = context.resources.displayMetrics.widthPixels

    fun getScreenHeight(context: Context) = context.resources.displayMetrics.heightPixels
}

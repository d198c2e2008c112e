/*
 * Reads a whole asset as UTF-8 text and closes the stream; a missing file throws.
 */
package com.jalvadex.zhichat.util

import android.content.res.Resources

object FileUtil {
    fun readAssetsText(resources: Resources, fileName: String) =
        resources.assets.open(fileName).bufferedReader().use { it.readText() }
}

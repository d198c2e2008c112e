/*
 * getTextSpan is the entry point: one span from index 0 to the string's length, so a tap anywhere
 * in that text runs the action.
 */
package com.jalvadex.zhichat.util

import android.text.SpannableString
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

/** A link in the given colour that runs the action when tapped. */
class TextColorSpan(private val color: Int, private val action: () -> Unit) : ClickableSpan() {
    override fun onClick(widget: View) = action()

    /**
     * Without the super call, ClickableSpan's default underline and link colour are not applied.
     */
    override fun updateDrawState(ds: TextPaint) {
        ds.color = color
    }

    companion object {
        fun getTextSpan(text: String, color: Int, action: () -> Unit) =
            SpannableString(text).apply { setSpan(TextColorSpan(color, action), 0, length, 0) }
    }
}

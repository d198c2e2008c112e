package com.jalvadex.zhichat.view

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout

/** The title bar's container. */
class MergerStatus(context: Context, attrs: AttributeSet?) : RelativeLayout(context, attrs)

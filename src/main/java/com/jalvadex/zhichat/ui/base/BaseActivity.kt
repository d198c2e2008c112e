/*
 * coreManager is created on first access and reads the token then; BaseActivity itself calls
 * neither hook.
 */
package com.jalvadex.zhichat.ui.base

import android.content.Context
import androidx.appcompat.app.AppCompatActivity

open class BaseActivity : AppCompatActivity() {
    val mContext: Context get() = this
    val coreManager by lazy { CoreManager(this) }

    open fun initView() {}

    open fun initData() {}
}

/*
 * Launcher screen; its button opens BankRechargeActivity.
 */
package com.jalvadex.zhichat.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.jalvadex.zhichat.R
import com.jalvadex.zhichat.ui.base.BaseActivity
import com.jalvadex.zhichat.ui.me.BankRechargeActivity

class MainActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
    }

    /**
     * Takes the tapped View, the signature a layout's android:onClick handler needs, so it stays
     * public with this parameter.
     */
    fun recharge(view: View) {
        startActivity(Intent(this, BankRechargeActivity::class.java))
    }
}

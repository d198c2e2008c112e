/*
 * Loads the supported banks once in onCreate, synchronously on the main thread, and shows them in
 * a vertical list; each row binds the bank's name and an icon looked up from its bankCode. Nothing
 * refreshes the list afterwards.
 */
package com.jalvadex.zhichat.ui.me

import android.os.Bundle
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jalvadex.zhichat.R
import com.jalvadex.zhichat.bean.BankBean
import com.jalvadex.zhichat.ui.base.BaseActivity
import com.jalvadex.zhichat.util.BankUtil
import com.jalvadex.zhichat.util.CardUtils

/** The banks whose cards can be bound. */
class SupportPayBankActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_support_pay_bank)
        val rvList = findViewById<RecyclerView>(R.id.rv_list)
        rvList.layoutManager = LinearLayoutManager(this)
        // convert runs each time a row is bound; rows are recycled, so it sets both views every
        // time.
        rvList.adapter = object : BaseQuickAdapter<BankBean, BaseViewHolder>(R.layout.item_support_bank, BankUtil.getBankList(resources)) {
            override fun convert(helper: BaseViewHolder, item: BankBean) {
                helper.setText(R.id.tv_bank, item.bankName)
                helper.getView<ImageView>(R.id.iv_bank).setImageResource(CardUtils.getBankIconResId(item.bankCode))
            }
        }
    }
}

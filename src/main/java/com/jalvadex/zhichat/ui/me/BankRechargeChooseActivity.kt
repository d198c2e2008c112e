/*
 * Lists the user's bound bank cards for recharge, marks the one whose id matches the caller's
 * "selectedId" extra, and returns the tapped card to the caller. onCreate sets up the title bar,
 * the list and its footer, then loads the cards from the server. Tapping a card puts it in the
 * result intent under "bean" and closes the screen. The footer opens the add-card screen without
 * waiting for a result; a bus event later triggers a reload, so the activity registers with
 * EventBusHelper at the end of onCreate.
 */
package com.jalvadex.zhichat.ui.me

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.xuan.xuanhttplibrary.okhttp.HttpUtils
import com.xuan.xuanhttplibrary.okhttp.callback.ListCallback
import com.xuan.xuanhttplibrary.okhttp.result.ArrayResult
import com.jalvadex.zhichat.R
import com.jalvadex.zhichat.bean.BindBankBean
import com.jalvadex.zhichat.helper.DialogHelper
import com.jalvadex.zhichat.ui.base.BaseActivity
import com.jalvadex.zhichat.util.BusEvent
import com.jalvadex.zhichat.util.EventBusHelper
import com.jalvadex.zhichat.util.ToastUtil

import de.greenrobot.event.Subscribe
import de.greenrobot.event.ThreadMode

import java.io.Serializable

import okhttp3.Call

class BankRechargeChooseActivity : BaseActivity() {
    private val rvList by lazy { findViewById<RecyclerView>(R.id.rv_list) }
    /**
     * The id of the card the caller treats as current; each loaded card's id is compared with it
     * to set the check mark.
     */
    private val selectedId by lazy { intent.getStringExtra("selectedId") }
    private val adapter by lazy {
        object : BaseQuickAdapter<BindBankBean, BaseViewHolder>(R.layout.item_bank_list) {
            override fun convert(helper: BaseViewHolder, item: BindBankBean) {
                helper.setText(R.id.tv_bank, item.acctNo)
                val view = helper.getView<View>(R.id.iv_selector)
                // Only cards flagged in getBindBankList show the marker; GONE also frees the
                // marker's space in the row.
                if (item.isSelected) {
                    view.visibility = View.VISIBLE
                } else {
                    view.visibility = View.GONE
                }
            }
        }
    }
    private val footer by lazy {
        layoutInflater.inflate(R.layout.footer_bank_list, null)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_back_recharge_choose)
        initActionBar()
        initView()
        initData()
        EventBusHelper.register(this)
    }

    override fun initData() {
        super.initData()
        getBindBankList()
    }

    private fun getBindBankList() {
        // The dialog is dismissed in both onResponse and onError, so every finished request closes
        // it.
        DialogHelper.showDefaulteMessageProgressDialog(this)
        val params = HashMap<String, String>()
        params["access_token"] = coreManager.selfStatus.accessToken
        HttpUtils.get().url(coreManager.config.BIND_PAY_BANK_LIST).params(params).build()
            .execute(object : ListCallback<BindBankBean>(BindBankBean::class.java) {
                override fun onResponse(result: ArrayResult<BindBankBean>) {
                    DialogHelper.dismissProgressDialog()
                    if (result.resultCode == 1) {
                        // An empty list leaves the adapter's current rows unchanged, so a reload
                        // that returns no cards still shows the old ones.
                        if (result.data.isNotEmpty()) {
                            for (data in result.data) {
                                // Every card's flag is reset on each load, so with selectedId "5"
                                // only the card with id "5" is marked and any earlier marks are
                                // cleared.
                                if (data.id == selectedId) {
                                    data.isSelected = true
                                } else {
                                    data.isSelected = false
                                }
                            }
                            adapter.setNewData(result.data)
                        }
                    } else {
                        // Any result code other than 1 shows the server's message and keeps the
                        // current rows.
                        ToastUtil.showToast(this@BankRechargeChooseActivity, result.resultMsg)
                    }
                }

                override fun onError(call: Call, e: Exception) {
                    //网络错误
                    DialogHelper.dismissProgressDialog()
                    ToastUtil.showErrorNet(mContext)
                }
            })
    }

    override fun initView() {
        super.initView()
        rvList.adapter = adapter
        rvList.layoutManager = LinearLayoutManager(this)
        // No header is added and the footer comes after the data rows, so the click position
        // indexes adapter.data directly.
        adapter.addFooterView(footer)
        // The add screen is started without expecting a result; the list reloads when onAddBank
        // sees EVENT_BIND_PAY_BANK.
        footer.setOnClickListener {
            startActivity(Intent(this, BankRechargeAddActivity::class.java))
        }
        adapter.setOnItemClickListener { adapter, view, position ->
            var intent = Intent()
            // The card must be Serializable to go into the intent; the caller reads it back under
            // the key "bean".
            intent.putExtra("bean", adapter.data[position] as Serializable)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    private fun initActionBar() {
        supportActionBar?.hide()
        findViewById<View>(R.id.iv_title_left).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_title_center).text = "选择充值银行"
        // ARGB value: translucent black behind the status bar area.
        findViewById<View>(R.id.mergerStatus).setBackgroundColor(0x60000000)
        findViewById<View>(R.id.rel_top).setBackgroundResource(R.drawable.shape_top_fff_12)
    }

    /**
     * Runs on the main thread because it shows a dialog and updates the adapter. Only
     * EVENT_BIND_PAY_BANK reloads the list.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    fun onAddBank(event: BusEvent<Any>) {
        //新增银行卡成功
        if (event.eventCode == BusEvent.EVENT_BIND_PAY_BANK) {
            // A reload marks cards again from the original selectedId, not from the newly added
            // card.
            getBindBankList()
        }
    }
}

/*
 * Lets the user top up their balance from a bound bank card in two network steps. First it loads
 * the bound cards and keeps one selected card, either the first loaded or one picked in a chooser
 * screen. Next, sendCode posts the amount and the card to request an SMS code and keeps the
 * returned order. Last, recharge posts that order with the typed code. The steps share
 * selectedBankBean, bindBankList and rechargeSendCodeResultBean, so recharge can only go ahead
 * after sendCode has stored a result. A bus event reloads the card list when cards change
 * elsewhere.
 */
package com.jalvadex.zhichat.ui.me

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.xuan.xuanhttplibrary.okhttp.HttpUtils
import com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback
import com.xuan.xuanhttplibrary.okhttp.callback.ListCallback
import com.xuan.xuanhttplibrary.okhttp.result.ArrayResult
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult
import com.jalvadex.zhichat.R
import com.jalvadex.zhichat.bean.BindBankBean
import com.jalvadex.zhichat.helper.DialogHelper
import com.jalvadex.zhichat.ui.base.BaseActivity
import com.jalvadex.zhichat.ui.base.RechargeSendCodeResultBean
import com.jalvadex.zhichat.util.BusEvent
import com.jalvadex.zhichat.util.EventBusHelper
import com.jalvadex.zhichat.util.ToastUtil
import com.jalvadex.zhichat.view.MergerStatus

import de.greenrobot.event.EventBus
import de.greenrobot.event.Subscribe
import de.greenrobot.event.ThreadMode

import okhttp3.Call

/**
 * Subscribes to the event bus in onCreate, after the views and the first list request are set up,
 * so onAddBank can reload cards while the screen is open.
 */
class BankRechargeActivity : BaseActivity() {

    /**
     * Card the amount is charged to. It stays null until a load returns at least one card or the
     * chooser returns one. A reload keeps an existing selection instead of resetting it to the
     * first card.
     */
    private var selectedBankBean: BindBankBean? = null

    private val ivBank: ImageView by lazy { findViewById(R.id.iv_bank) }
    private val llChoose: LinearLayout by lazy { findViewById(R.id.ll_choose) }
    private val tvBank: TextView by lazy { findViewById(R.id.tv_bank) }
    private val tvTip: TextView by lazy { findViewById(com.ruralall.im.R.id.tv_tip) }
    private val etInput: EditText by lazy { findViewById(R.id.et_input) }
    private val inputCode: EditText by lazy { findViewById(R.id.input_code) }
    private val sendAgainBtn: Button by lazy { findViewById(R.id.send_again_btn) }
    private val btnBind: Button by lazy { findViewById(R.id.btn_bind) }

    /**
     * Copy of the server's card list, cleared and refilled on each successful load. Whether it is
     * empty decides if the choose row opens the add-card screen or the chooser.
     */
    private val bindBankList = ArrayList<BindBankBean>()

    /**
     * Request code that onActivityResult checks to recognise the chooser's result.
     */
    private val choose_code = 1001

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_back_recharge)
        initActionBar()
        initView()
        initData()
        EventBusHelper.register(this)
    }

    override fun initView() {
        super.initView()
        llChoose.setOnClickListener {
            if (bindBankList.isEmpty()) {
                // 跳转到绑卡页面
                startActivity(Intent(this@BankRechargeActivity, BankRechargeAddActivity::class.java))
            } else {
                // 跳转到选择银行卡页面
                val intent = Intent(this@BankRechargeActivity, BankRechargeChooseActivity::class.java)
                // Passes the current card id so the chooser can tell which card is selected. With
                // no selection the extra is left out.
                selectedBankBean?.let {
                    intent.putExtra("selectedId", it.id)
                }
                startActivityForResult(intent, choose_code)
            }
        }

        etInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }
            // Worked trace: "007" finds its first non-zero at index 2, and delete(0, 2) leaves
            // "7". "000" has no non-zero, so index stays at the length 3 and everything is
            // deleted. "0.5" becomes ".5". The delete fires this watcher again, and that pass
            // finds index 0 and changes nothing.
            override fun afterTextChanged(s: Editable) {
                // 去掉开头的 0
                var index = s.length
                for (i in s.indices) {
                    if (s[i] != '0') {
                        index = i
                        break
                    }
                }
                if (index > 0) {
                    s.delete(0, index)
                }
            }
        })
    }

    override fun initData() {
        super.initData()
        getBindBankList()
    }

    /**
     * 获取绑定的银行卡列表
     */
    private fun getBindBankList() {
        // The progress dialog is dismissed in both onResponse and onError, so every outcome of the
        // request closes it.
        DialogHelper.showDefaulteMessageProgressDialog(this)
        val params = HashMap<String, String>()
        params["access_token"] = coreManager.selfStatus.accessToken
        HttpUtils.get().url(coreManager.config.BIND_PAY_BANK_LIST).params(params)
            .build()
            .execute(object : ListCallback<BindBankBean>(BindBankBean::class.java) {
                override fun onResponse(result: ArrayResult<BindBankBean>) {
                    DialogHelper.dismissProgressDialog()
                    result.apply {
                        // A resultCode of 1 is the success case. Any other code shows the server
                        // message and leaves the list and the selection unchanged.
                        if (resultCode == 1) {
                            bindBankList.clear()
                            if (data.isNotEmpty()) {
                                bindBankList.addAll(result.data)
                                // 默认选择第一个
                                if (selectedBankBean == null) {
                                    selectedBankBean = result.data[0]
                                }
                            }
                            // 处理一下显示的问题，如果是没有绑卡，默认显示绑定银行卡，如果是绑过卡了，显示卡号，且判空
                            checkBindList()
                        } else {
                            ToastUtil.showToast(this@BankRechargeActivity, resultMsg)
                        }
                    }
                }

                override fun onError(call: Call?, e: java.lang.Exception?) {
                    DialogHelper.dismissProgressDialog()
                    ToastUtil.showErrorNet(mContext)
                }
            })
    }

    /**
     * Updates the card row from selectedBankBean only. With no card, the number is hidden and the
     * bind prompt is shown. Otherwise acctNo is shown and the tip is cleared.
     */
    private fun checkBindList() {
        if (selectedBankBean == null) {
            tvBank.visibility = View.GONE
            tvTip.text = "绑定银行卡"
        } else {
            tvBank.visibility = View.VISIBLE
            tvBank.text = selectedBankBean!!.acctNo
            tvTip.text = ""
        }
    }

    private fun initActionBar() {
        supportActionBar?.hide()
        findViewById<View>(R.id.iv_title_left).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.tv_title_center).text = getString(R.string.recharge)

        findViewById<MergerStatus>(R.id.mergerStatus).setBackgroundResource(R.color.normal_bg)
    }

    /**
     * Only an OK result from the chooser that carries data replaces the selection. Cancelled or
     * unrelated results keep the current card.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != RESULT_OK) {
            return
        }
        if (requestCode == choose_code && data != null) {
            val bean = data.getSerializableExtra("bean") as BindBankBean
            selectedBankBean = bean
            checkBindList()
        }
    }

    /**
     * Cancels the countdown so its tick and finish callbacks stop touching the button once the
     * screen is destroyed.
     */
    override fun onDestroy() {
        codeTimer?.cancel()
        super.onDestroy()
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    fun onAddBank(event: BusEvent<Any>) {
        // EVENT_BIND_PAY_BANK means the bound card list changed and is reloaded; other codes are
        // ignored here.
        when (event.eventCode) {
            // 刷新绑卡列表
            BusEvent.EVENT_BIND_PAY_BANK -> getBindBankList()
        }
    }

    // 获取验证码
    fun getCode(view: View) {
        sendCode()
    }

    private var rechargeSendCodeResultBean: RechargeSendCodeResultBean? = null
    private var codeTimer: CountDownTimer? = null

    /**
     * The checks run in order: bound card, non-empty amount, amount at least 1. The first one that
     * fails shows a toast and returns before any request or progress dialog.
     */
    private fun sendCode() {
        if (selectedBankBean == null) {
            ToastUtil.showToast(this, "请先绑定银行卡")
            return
        }
        val value = etInput.text.toString()
        if (value.isEmpty()) {
            ToastUtil.showToast(this, "请输入充值金额")
            return
        }
        // The price is sent as the typed string, not the parsed number; this check only enforces a
        // minimum of 1, and text that is no number, such as ".", counts as below it.
        if ((value.toDoubleOrNull() ?: 0.0) < 1) {
            ToastUtil.showToast(this, "充值金额至少为1元")
            return
        }
        DialogHelper.showDefaulteMessageProgressDialog(this)
        val params = HashMap<String, String>()
        params["access_token"] = coreManager.selfStatus.accessToken
        params["payType"] = "5"
        params["price"] = value
        // The card id here comes from the selected card. The later recharge call instead sends the
        // qpayId returned in the send-code result.
        params["qpayId"] = selectedBankBean!!.id
        HttpUtils.post().url(coreManager.config.RECHARGE_BANK_SEND_CODE).params(params)
            .build()
            .execute(object : BaseCallback<RechargeSendCodeResultBean>(RechargeSendCodeResultBean::class.java) {
                override fun onResponse(result: ObjectResult<RechargeSendCodeResultBean>) {
                    DialogHelper.dismissProgressDialog()
                    result.apply {
                        // On success the amount field is disabled, so the amount can no longer be
                        // edited. The returned order is stored for recharge, focus moves to the
                        // code field and the resend countdown starts.
                        if (resultCode == 1) {
                            // 禁止输入
                            etInput.isEnabled = false
                            rechargeSendCodeResultBean = result.data
                            ToastUtil.showToast(mContext, "获取验证码成功")
                            inputCode.requestFocus()
                            startCountDown()
                        } else {
                            ToastUtil.showToast(mContext, resultMsg)
                        }
                    }
                }

                override fun onError(call: Call?, e: java.lang.Exception?) {
                    DialogHelper.dismissProgressDialog()
                    ToastUtil.showErrorNet(mContext)
                }
            })
    }

    /**
     * Cancelling any earlier timer first means only one countdown drives the button. The timer
     * runs 60 s and ticks each second, showing the remaining whole seconds. For example, 42500 ms
     * left gives "(42s)". onFinish makes the button clickable again and restores its label.
     */
    private fun startCountDown() {
        codeTimer?.cancel()
        sendAgainBtn.isClickable = false
        codeTimer = object : CountDownTimer(60000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                runOnUiThread {
                    sendAgainBtn.text = ("(" + millisUntilFinished / 1000 + "s)")
                }
            }

            override fun onFinish() {
                runOnUiThread {
                    sendAgainBtn.isClickable = true
                    sendAgainBtn.text = "获取验证码"
                }
            }
        }
        codeTimer?.start()
    }


    /**
     * Relies on a successful sendCode, because orderNo and qpayId come from its stored result.
     * Without that result, or with an empty code, a toast is shown and nothing is sent.
     */
    fun recharge(view: View) {
        if (rechargeSendCodeResultBean == null) {
            ToastUtil.showToast(this, "请先获取短信验证码")
            return
        }
        val smsCode = inputCode.text.toString()
        if (smsCode.isEmpty()) {
            ToastUtil.showToast(this, "请输入短信验证码")
            return
        }
        DialogHelper.showDefaulteMessageProgressDialog(this)
        val params = HashMap<String, String>()
        params["access_token"] = coreManager.selfStatus.accessToken
        params["orderNo"] = rechargeSendCodeResultBean!!.orderNo
        params["qpayId"] = rechargeSendCodeResultBean!!.qpayId
        params["smsCode"] = smsCode
        HttpUtils.post().url(coreManager.config.RECHARGE_BANK).params(params)
            .build()
            .execute(object : BaseCallback<String>(String::class.java) {
                override fun onResponse(result: ObjectResult<String>) {
                    DialogHelper.dismissProgressDialog()
                    result.apply {
                        // The screen closes only on success. A failed response keeps the stored
                        // order and the locked amount, so the user can retry with the same order.
                        if (resultCode == 1) {
                            ToastUtil.showToast(mContext, "充值成功")
                            // EVENT_RECHARGE_SUCCESS tells other screens a recharge succeeded
                            // before this one closes.
                            EventBus.getDefault().post(BusEvent<Any>(BusEvent.EVENT_RECHARGE_SUCCESS))
                            finish()
                        } else {
                            ToastUtil.showToast(mContext, resultMsg)
                        }
                    }
                }

                // A network error only closes the dialog and shows a toast. The order and the code
                // stay as they were, so the user can retry.
                override fun onError(call: Call?, e: java.lang.Exception?) {
                    DialogHelper.dismissProgressDialog()
                    ToastUtil.showErrorNet(mContext)
                }
            })
    }
}

/*
 * Binds a bank card to the account in two server round trips. The card type and expiry come from
 * picker dialogs and are stored in bankType and endTime. sendCode validates the form and posts it
 * to BIND_PAY_BANK_SEND_CODE. On success it stores the returned qpayId and starts a 60 second
 * resend countdown. bind then posts that qpayId with the typed SMS code to BIND_PAY_BANK, so it
 * only proceeds after a successful sendCode. On success it broadcasts EVENT_BIND_PAY_BANK and
 * closes the screen.
 */
package com.jalvadex.zhichat.ui.me

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.xuan.xuanhttplibrary.okhttp.HttpUtils
import com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult
import com.jalvadex.zhichat.AppConfig
import com.jalvadex.zhichat.R
import com.jalvadex.zhichat.helper.DialogHelper
import com.jalvadex.zhichat.ui.base.BaseActivity
import com.jalvadex.zhichat.ui.tool.WebViewActivity
import com.jalvadex.zhichat.util.BusEvent
import com.jalvadex.zhichat.util.TextColorSpan
import com.jalvadex.zhichat.util.ToastUtil
import de.greenrobot.event.EventBus
import java.text.SimpleDateFormat
import okhttp3.Call

/**
 * 绑定银行卡
 */

class BankRechargeAddActivity : BaseActivity() {
    /**
     * Each view is looked up lazily on first access, so these fields must not be read before
     * setContentView runs in onCreate.
     */
    private val inputBankId: EditText by lazy { findViewById(R.id.input_bank_id) }  // 银行卡号
    private val inputBankType: TextView by lazy { findViewById(R.id.input_bank_type) }  // 银行卡类型

    /**
     * Holds the CVV2 and expiry inputs; chooseBankType shows it only for the second card type.
     */
    private val llCredit: LinearLayout by lazy { findViewById(R.id.ll_credit) }  // 信用卡相关
    private val inputCvv2: EditText by lazy { findViewById(R.id.input_cvv2) }  // CVV2
    private val inputCardEndTime: TextView by lazy { findViewById(R.id.input_card_end_time) }  // 有效期

    private val inputUserName: EditText by lazy { findViewById(R.id.input_user_name) }  // 姓名
    private val inputUserId: EditText by lazy { findViewById(R.id.input_user_id) }  // 持卡人身份证
    private val inputPhone: EditText by lazy { findViewById(R.id.input_phone) }
    private val inputCode: EditText by lazy { findViewById(R.id.input_code) }  // 验证码

    private val sendAgainBtn: Button by lazy { findViewById(R.id.send_again_btn) }  // 验证码获取
    private val cbAgreement: CheckBox by lazy { findViewById(R.id.cb_agreement) }
    private val tvAgreement: TextView by lazy { findViewById(R.id.tv_agreement) }

    /**
     * -1 means no type has been picked, and sendCode rejects that. chooseBankType sets 0 for the
     * first picker entry or 2 for the second, and the value is sent as "accttype".
     */
    private var bankType = -1
    /**
     * Set only by the expiry picker; sendCode requires it when bankType is 2 and sends it as
     * "validdate".
     */
    private var endTime: String? = null
    /**
     * Filled from the data of a successful send-code response; bind refuses to run while it is
     * null or empty.
     */
    private var qPayId: String? = null
    /**
     * Kept so a new countdown, or destroying the screen, can cancel the running one.
     */
    private var codeTimer: CountDownTimer? = null

    override fun onDestroy() {
        // Cancelling stops onTick/onFinish from updating sendAgainBtn after the activity is gone.
        codeTimer?.cancel()
        super.onDestroy()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_back_recharge_add)
        initActionBar()
        initView()
    }

    override fun initView() {
        super.initView()
        tvAgreement.text="请同意"
        tvAgreement.append(TextColorSpan.getTextSpan("《用户协议》", Color.parseColor("#6CA3E7")
        ) {
            val intent = Intent(mContext, WebViewActivity::class.java)
            intent.putExtra("url", AppConfig.XIEYI_URL)
            startActivity(intent)
        })
        // Without LinkMovementMethod the clickable span does not receive taps, so the agreement
        // link would not open the WebViewActivity.
        tvAgreement.movementMethod = LinkMovementMethod()
    }

    private fun initActionBar() {
        supportActionBar?.hide()
        findViewById<View>(R.id.iv_title_left).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.tv_title_center).text = "绑定银行卡"
    }

    /**
     * Second step of binding: it takes a View like a click handler and sends the SMS code together
     * with the qpayId from the first step.
     */
    fun bind(view: View) {
        if (TextUtils.isEmpty(qPayId)) {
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
        // qPayId is non-null here because the isEmpty check above returns early for null or empty
        // values.
        params["qpayId"] = qPayId!!
        params["smscode"] = smsCode
        HttpUtils.post().url(coreManager.config.BIND_PAY_BANK)
                .params(params)
                .build()
                .execute(object : BaseCallback<String>(String::class.java) {
                    override fun onResponse(result: ObjectResult<String>) {
                        DialogHelper.dismissProgressDialog()
                        // A resultCode of 1 counts as success; any other code shows the server's
                        // resultMsg and leaves the form open.
                        if (result.resultCode==1) {
                            ToastUtil.showToast(this@BankRechargeAddActivity, "绑定成功")
                            // Subscribers on the bus receive EVENT_BIND_PAY_BANK before this
                            // screen closes.
                            EventBus.getDefault().post(BusEvent<Any>(BusEvent.EVENT_BIND_PAY_BANK))
                            finish()
                        } else {
                            ToastUtil.showToast(this@BankRechargeAddActivity, result.resultMsg)
                        }
                    }

                    override fun onError(call: Call, e: Exception) {
                        DialogHelper.dismissProgressDialog()
                        ToastUtil.showErrorNet(mContext)
                    }
                })
    }

    fun getCode(view: View) {
        sendCode()
    }

    /**
     * Validates the fields in a fixed order and stops at the first problem with a toast. That
     * order is card number, type, the credit-only CVV2 and expiry, name, ID number, phone, and
     * finally the agreement checkbox.
     */
    private fun sendCode() {
        val bankId = inputBankId.text.toString()
        if (bankId.isEmpty()) {
            ToastUtil.showToast(this, "请输入银行卡号")
            return
        }
        // 判断银行卡类型, 根据类型判断信用卡相关是否有填写
        if (bankType == -1) {
            ToastUtil.showToast(this, "请选择银行卡类型")
            return
        }
        val cvv2 = inputCvv2.text.toString()
        // CVV2 and expiry are required only for type 2; type 0 skips both checks.
        if (bankType == 2) {
            if (TextUtils.isEmpty(cvv2)) {
                ToastUtil.showToast(this, "请输入信用卡背面CVV2密码")
                return
            }
            if (TextUtils.isEmpty(endTime)) {
                ToastUtil.showToast(this, "请选择信用卡有效期")
                return
            }
        }
        val acctName = inputUserName.text.toString()
        if (acctName.isEmpty()) {
            ToastUtil.showToast(this, "请输入持卡人姓名")
            return
        }
        val idNo = inputUserId.text.toString()
        if (idNo.isEmpty()) {
            ToastUtil.showToast(this, "请输入持卡人身份证号")
            return
        }
        val mobile = inputPhone.text.toString()
        if (mobile.isEmpty()) {
            ToastUtil.showToast(this, "请输入银行预留手机号")
            return
        }
        if (!cbAgreement.isChecked) {
            ToastUtil.showToast(this, "请阅读并同意用户协议")
            return
        }
        DialogHelper.showDefaulteMessageProgressDialog(this)
        val params = HashMap<String, String>()
        params["access_token"] = coreManager.selfStatus.accessToken
        params["acctno"] = bankId
        params["idno"] = idNo
        params["acctname"] = acctName
        params["mobile"] = mobile
        params["accttype"] = bankType.toString()
        // cvv2 is sent even when empty, which is the case for type 0.
        params["cvv2"] = cvv2
        // "validdate" is always present in the request and is an empty string when no expiry was
        // chosen.
        if (!TextUtils.isEmpty(endTime)) {
            params["validdate"] = endTime!!
        } else {
            params["validdate"] = ""
        }
        HttpUtils.post().url(coreManager.config.BIND_PAY_BANK_SEND_CODE)
                .params(params)
                .build()
                .execute(object : BaseCallback<String>(String::class.java) {
                    override fun onResponse(result: ObjectResult<String>) {
                        DialogHelper.dismissProgressDialog()
                        if (result.resultCode==1) {
                            // Calling sendCode again replaces any earlier qPayId, so bind always
                            // uses the latest one.
                            qPayId = result.data
                            ToastUtil.showToast(this@BankRechargeAddActivity, "获取验证码成功")
                            inputCode.requestFocus()
                            startCountDown()
                        } else {
                            ToastUtil.showToast(this@BankRechargeAddActivity, result.resultMsg)
                        }
                    }

                    override fun onError(call: Call, e: Exception) {
                        DialogHelper.dismissProgressDialog()
                        ToastUtil.showErrorNet(mContext)
                    }
                })
    }

    private fun startCountDown() {
        // Cancelling any earlier timer keeps two countdowns from writing to the same button.
        codeTimer?.cancel()
        // The button stays unclickable until onFinish, 60000 ms later, so resends are throttled to
        // one per minute.
        sendAgainBtn.isClickable = false
        codeTimer = object : CountDownTimer(60000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Integer division truncates, e.g. 58999 ms left shows "(58s)".
                runOnUiThread { sendAgainBtn.text = "(${(millisUntilFinished / 1000)}s)" }
            }

            override fun onFinish() {
                runOnUiThread {
                    sendAgainBtn.isClickable = true
                    sendAgainBtn.text="获取验证码"
                }
            }
        }
        codeTimer?.start()
    }

    fun checkBankSupport(view: View) {
        startActivity(Intent(this, SupportPayBankActivity::class.java))
    }

    /**
     * Hides the keyboard first so it does not cover the picker dialog.
     */
    fun chooseBankType(view: View) {
        // 选择银行卡类型
        val imm: InputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
        val bankList: MutableList<String> = ArrayList()
        bankList.add("银行卡（借记卡/储蓄卡）")
        bankList.add("信用卡（准贷记卡/贷记卡）")
        val bankTypePicker = OptionsPickerBuilder(this, OnOptionsSelectListener { options1, _, _, _ ->
            if (options1==0) {
                bankType = 0
                llCredit.visibility = View.GONE
            } else {
                bankType = 2
                llCredit.visibility = View.VISIBLE
            }
            // The label shown is the same list entry that was picked, so the text always matches
            // bankType.
            inputBankType.text = bankList[options1]
        }).build<String>()
        bankTypePicker.setPicker(bankList)
        bankTypePicker.show()
    }

    fun chooseEndTime(view: View) {
        // 选择银行卡有效期
        val imm: InputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
        val timePicker = TimePickerBuilder(this, OnTimeSelectListener { date, _ ->
            endTime = SimpleDateFormat("yy/MM").format(date)
            inputCardEndTime.text = endTime
        }).setType(booleanArrayOf(true, true, false, false, false, false)).build()
        timePicker.show()
    }
}

/*
 * Drives BankRechargeAddActivity against the PayServer set up by ServerTest: the order of the form
 * checks before a code request, a full bind with a wrong then a right SMS code and how already
 * open screens follow it, the agreement link and the supported-bank list. SMS codes are read from
 * server.outbox, and each check reports through a toast.
 */
package com.jalvadex.zhichat

import android.app.AlertDialog
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.NumberPicker
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jalvadex.zhichat.ui.me.BankRechargeActivity
import com.jalvadex.zhichat.ui.me.BankRechargeAddActivity
import com.jalvadex.zhichat.ui.me.BankRechargeChooseActivity
import com.jalvadex.zhichat.ui.me.SupportPayBankActivity
import com.jalvadex.zhichat.ui.tool.WebViewActivity
import com.jalvadex.zhichat.util.BusEvent
import de.greenrobot.event.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import java.util.Calendar

/** Binding a bank card. */
class BindTest : ServerTest() {
    /**
     * Opens the card-type list dialog and taps an item: 0 gives the debit type, which hides the
     * credit section, and 1 the credit type, which shows it.
     */
    private fun BankRechargeAddActivity.pickType(index: Int) {
        click(R.id.input_bank_type)
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index)
    }

    /**
     * Only what a debit card needs, so no CVV2 or expiry; the box is ticked directly, not tapped.
     */
    private fun BankRechargeAddActivity.fillDebitForm() {
        type(R.id.input_bank_id, "6222000011112222")
        pickType(0)
        type(R.id.input_user_name, "张三")
        type(R.id.input_user_id, "110101199001011234")
        type(R.id.input_phone, "13800000000")
        findViewById<CheckBox>(R.id.cb_agreement).isChecked = true
    }

    @Test
    fun codeRequestChecksTheFormInOrder() {
        val screen = start<BankRechargeAddActivity>()
        // Three years ahead keeps the expiry in the future whenever this runs; the field later
        // shows year % 100 with two digits, a slash and the month.
        val year = Calendar.getInstance().get(Calendar.YEAR) + 3
        // Each pair is the toast expected when a code is asked for with the form as it stands,
        // then the step that fills that field, so the loop proves the checks run in this order and
        // stop at the first gap.
        val steps = listOf<Pair<String, () -> Unit>>(
            "请输入银行卡号" to { screen.type(R.id.input_bank_id, "6222000011112222") },
            "请选择银行卡类型" to { screen.pickType(1) },
            "请输入信用卡背面CVV2密码" to { screen.type(R.id.input_cvv2, "123") },
            "请选择信用卡有效期" to {
                // The expiry picker is an AlertDialog of two NumberPickers, year then month.
                screen.click(R.id.input_card_end_time)
                val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
                val wheels = shadowOf(dialog).view as ViewGroup
                assertEquals(2, wheels.childCount)
                (wheels.getChildAt(0) as NumberPicker).value = year
                (wheels.getChildAt(1) as NumberPicker).value = 7
                // Idling runs what the confirm queued on the main looper, so the field is set
                // before the next request.
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
                shadowOf(Looper.getMainLooper()).idle()
            },
            "请输入持卡人姓名" to { screen.type(R.id.input_user_name, "张三") },
            "请输入持卡人身份证号" to { screen.type(R.id.input_user_id, "110101199001011234") },
            "请输入银行预留手机号" to { screen.type(R.id.input_phone, "13800000000") },
            "请阅读并同意用户协议" to { screen.findViewById<CheckBox>(R.id.cb_agreement).isChecked = true })
        for ((message, mend) in steps) {
            screen.click(R.id.send_again_btn)
            assertEquals(message, toast())
            mend()
        }
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.ll_credit).visibility)
        assertEquals("信用卡（准贷记卡/贷记卡）", screen.text(R.id.input_bank_type))
        assertEquals("%02d/07".format(year % 100), screen.text(R.id.input_card_end_time))
        screen.click(R.id.send_again_btn)
        // The request goes to the server, so its toast is awaited; the button then counts down as
        // digits and s in brackets.
        await { toast() == "获取验证码成功" }
        assertTrue(screen.text(R.id.send_again_btn).matches(Regex("\\(\\d+s\\)")))
    }

    @Test
    fun bindWithTheSmsCodeShowsTheCardOnOpenScreens() {
        val recharge = start<BankRechargeActivity>()
        await { recharge.text(R.id.tv_tip) == "绑定银行卡" }
        // Both screens are opened before binding, so the end can check that they refresh on their
        // own.
        val list = start<BankRechargeChooseActivity>().findViewById<RecyclerView>(R.id.rv_list)
        val screen = start<BankRechargeAddActivity>()
        screen.click(R.id.btn_bind)
        assertEquals("请先获取短信验证码", toast())
        screen.fillDebitForm()
        assertEquals(View.GONE, screen.findViewById<View>(R.id.ll_credit).visibility)
        screen.click(R.id.send_again_btn)
        await { toast() == "获取验证码成功" }
        screen.click(R.id.btn_bind)
        assertEquals("请输入短信验证码", toast())
        // A leading x makes the code wrong whatever outbox.last() holds, so the server's rejection
        // is awaited.
        screen.type(R.id.input_code, "x" + server.outbox.last())
        screen.click(R.id.btn_bind)
        await { toast() == "短信验证码错误" }
        // Registered only now, so events holds just what the successful bind posts.
        EventBus.getDefault().register(this)
        screen.type(R.id.input_code, server.outbox.last())
        screen.click(R.id.btn_bind)
        await { toast() == "绑定成功" }
        assertEquals(listOf(BusEvent.EVENT_BIND_PAY_BANK), events)
        assertTrue(screen.isFinishing)
        // The chooser list counts two children: the one new card and its trailing add row.
        await { recharge.text(R.id.tv_bank) == "6222000011112222" && list.childCount == 2 }
    }

    @Test
    fun agreementLinkOpensTheAgreementPage() {
        val screen = start<BankRechargeAddActivity>()
        val agreement = screen.findViewById<TextView>(R.id.tv_agreement)
        // single() fails unless the text carries exactly one ClickableSpan; tapping it starts
        // WebViewActivity with the agreement address.
        assertEquals("请同意《用户协议》", agreement.text.toString())
        (agreement.text as Spanned).getSpans(0, agreement.length(), ClickableSpan::class.java).single().onClick(agreement)
        val page = screen.next()
        assertEquals(AppConfig.XIEYI_URL, page.getStringExtra("url"))
        val web = start<WebViewActivity>(page).findViewById<WebView>(R.id.web_view)
        assertEquals(AppConfig.XIEYI_URL, shadowOf(web).lastLoadedUrl)
    }

    /**
     * h800dp gives room for all six rows, since RecyclerView only creates views for rows that fit.
     */
    @Test
    @Config(qualifiers = "h800dp")
    fun supportedBanksAreListedWithTheirIcons() {
        val screen = start<BankRechargeAddActivity>()
        screen.click(R.id.tv_support)
        val list = start<SupportPayBankActivity>(screen.next()).findViewById<RecyclerView>(R.id.rv_list)
        val shown = (0 until list.childCount).map { list.getChildAt(it) }.map {
            it.findViewById<TextView>(R.id.tv_bank).text to shadowOf(it.findViewById<ImageView>(R.id.iv_bank).drawable).createdFromResId
        }
        assertEquals(listOf("中国银行" to R.drawable.ic_card_boc, "中国建设银行" to R.drawable.ic_card_ccb,
            "中国工商银行" to R.drawable.ic_card_icbc, "中国农业银行" to R.drawable.ic_card_abc,
            "交通银行" to R.drawable.ic_card_comm, "中国邮政储蓄银行" to R.drawable.ic_card_psbc), shown)
    }
}

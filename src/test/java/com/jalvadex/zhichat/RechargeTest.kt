/*
 * Drives BankRechargeActivity and BankRechargeChooseActivity against the PayServer: the card row
 * with and without cards, the signed-out reply, the amount checks and code countdown, a paid
 * recharge and the chooser's selection. Cards go straight into the server through addCard; codes
 * come from server.outbox.
 */
package com.jalvadex.zhichat

import android.app.Activity
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.jalvadex.zhichat.ui.me.BankRechargeActivity
import com.jalvadex.zhichat.ui.me.BankRechargeAddActivity
import com.jalvadex.zhichat.ui.me.BankRechargeChooseActivity
import com.jalvadex.zhichat.util.BusEvent
import de.greenrobot.event.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Recharge by a bound card. */
class RechargeTest : ServerTest() {
    /**
     * Ready once the first card-list reply is shown: the bind tip for no cards, or a card number.
     */
    private fun rechargeScreen() = start<BankRechargeActivity>().also { s -> await { s.text(R.id.tv_tip) == "绑定银行卡" || s.text(R.id.tv_bank).isNotEmpty() } }

    /**
     * Returns the code the server just sent for this amount.
     */
    private fun askCode(screen: BankRechargeActivity, amount: String): String {
        screen.type(R.id.et_input, amount)
        screen.click(R.id.send_again_btn)
        await { toast() == "获取验证码成功" }
        return server.outbox.last()
    }

    @Test
    fun withoutCardsTheRowOpensTheBindScreen() {
        val screen = rechargeScreen()
        assertEquals("绑定银行卡", screen.text(R.id.tv_tip))
        screen.click(R.id.ll_choose)
        assertEquals(BankRechargeAddActivity::class.java.name, screen.next().component!!.className)
    }

    @Test
    fun withCardsTheFirstIsShownAndTheRowOpensTheChooser() {
        val first = addCard("6222000011112222")
        addCard("6222000033334444")
        val screen = rechargeScreen()
        assertEquals("6222000011112222", screen.text(R.id.tv_bank))
        // Leading zeros are dropped while typing: 007 becomes 7.
        screen.type(R.id.et_input, "007")
        assertEquals("7", screen.text(R.id.et_input))
        screen.click(R.id.ll_choose)
        val chooser = screen.next()
        assertEquals(BankRechargeChooseActivity::class.java.name, chooser.component!!.className)
        // The chooser gets the shown card's id, the value addCard returned.
        assertEquals(first, chooser.getStringExtra("selectedId"))
    }

    @Test
    fun signedOutBothCardListsShowTheServersReason() {
        // Cleared before the screen starts, so CoreManager gets an empty token and each list
        // request toasts the server's sign-in message.
        RuntimeEnvironment.getApplication().getSharedPreferences("user", 0).edit().clear().commit()
        start<BankRechargeActivity>()
        await { toast() != null }
        assertEquals("请先登录", toast())
        // Reset so the second await waits for the chooser's own toast.
        ShadowToast.reset()
        start<BankRechargeChooseActivity>()
        await { toast() != null }
        assertEquals("请先登录", toast())
    }

    @Test
    fun codeRequestChecksCardAndAmountThenCountsDown() {
        // The card is checked first: its absence is reported even with an amount entered.
        val noCard = rechargeScreen()
        noCard.type(R.id.et_input, "100")
        noCard.click(R.id.send_again_btn)
        assertEquals("请先绑定银行卡", toast())
        addCard("6222000011112222")
        val screen = rechargeScreen()
        screen.click(R.id.send_again_btn)
        assertEquals("请输入充值金额", toast())
        // 0. is cut to the point alone, which still counts as below the minimum of 1.
        screen.type(R.id.et_input, "0.")
        screen.click(R.id.send_again_btn)
        assertEquals(".", screen.text(R.id.et_input))
        assertEquals("充值金额至少为1元", toast())
        // The same text comes next, so the reset makes toast() null until a new toast appears.
        ShadowToast.reset()
        screen.type(R.id.et_input, "0.5")
        screen.click(R.id.send_again_btn)
        assertEquals("充值金额至少为1元", toast())
        askCode(screen, "100")
        assertFalse(screen.findViewById<View>(R.id.et_input).isEnabled)
        assertTrue(screen.text(R.id.send_again_btn).matches(Regex("\\(\\d+s\\)")))
        // Sixty seconds of looper time end the countdown and return the button to its get-code
        // text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60))
        assertEquals("获取验证码", screen.text(R.id.send_again_btn))
    }

    @Test
    fun rechargeNeedsTheCodeAndAddsToTheBalance() {
        addCard("6222000011112222")
        val screen = rechargeScreen()
        screen.click(R.id.btn_bind)
        assertEquals("请先获取短信验证码", toast())
        val code = askCode(screen, "100")
        screen.click(R.id.btn_bind)
        assertEquals("请输入短信验证码", toast())
        // A leading x makes the code wrong, so the server's rejection is awaited.
        screen.type(R.id.input_code, "x$code")
        screen.click(R.id.btn_bind)
        await { toast() == "短信验证码错误" }
        // Registered only now, so events holds just what the successful payment posts.
        EventBus.getDefault().register(this)
        screen.type(R.id.input_code, code)
        screen.click(R.id.btn_bind)
        await { toast() == "充值成功" }
        assertEquals(listOf(BusEvent.EVENT_RECHARGE_SUCCESS), events)
        assertTrue(screen.isFinishing)
        assertEquals(100.0, server.users[token]!!.balance, 0.0)
    }

    @Test
    fun chooserMarksTheSelectedCardAndReturnsTheTappedOne() {
        addCard("6222000011112222")
        addCard("6222000033334444")
        val recharge = rechargeScreen()
        recharge.click(R.id.ll_choose)
        val request = recharge.next()
        val chooser = start<BankRechargeChooseActivity>(request)
        val list = chooser.findViewById<RecyclerView>(R.id.rv_list)
        // Two cards plus the add row, which comes last.
        await { list.childCount == 3 }
        val marks = (0..1).map { list.getChildAt(it).findViewById<View>(R.id.iv_selector).visibility }
        assertEquals(listOf(View.VISIBLE, View.GONE), marks)
        list.getChildAt(2).performClick()
        assertEquals(BankRechargeAddActivity::class.java.name, chooser.next().component!!.className)
        addCard("6222000055556666")
        // The bind event makes the open chooser reload, now with three cards.
        EventBus.getDefault().post(BusEvent<Any>(BusEvent.EVENT_BIND_PAY_BANK))
        await { list.childCount == 4 }
        list.getChildAt(1).performClick()
        val result = shadowOf(chooser)
        assertEquals(Activity.RESULT_OK, result.resultCode)
        // The chooser finished with RESULT_OK; replaying its result on the recharge screen under
        // the original request shows the tapped second card.
        shadowOf(recharge).receiveResult(request, result.resultCode, result.resultIntent)
        assertEquals("6222000033334444", recharge.text(R.id.tv_bank))
    }
}

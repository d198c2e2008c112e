/*
 * Checks CardsAdapter, FindItemsAdapter and CameraSurfaceView on a bare Activity; rows() mounts an
 * adapter as the activity's content and returns the rows that layout created.
 */
package com.jalvadex.zhichat

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.welrara.creative.flynormalutils.view.CameraSurfaceView
import com.jalvadex.zhichat.adapter.CardsAdapter
import com.jalvadex.zhichat.adapter.FindItemsAdapter
import com.jalvadex.zhichat.bean.circle.FindItem
import com.jalvadex.zhichat.bean.redpacket.CardBean
import com.jalvadex.zhichat.ui.tool.WebViewActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The two adapters and the camera preview view. */
@RunWith(RobolectricTestRunner::class)
class LibraryPartsTest {
    /**
     * Built anew for each test, as JUnit creates a new instance per test method.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    private fun rows(adapter: RecyclerView.Adapter<*>): List<View> {
        val list = RecyclerView(activity)
        list.layoutManager = LinearLayoutManager(activity)
        list.adapter = adapter
        activity.setContentView(list)
        // Idling runs the pending layout pass; only rows that fit become children.
        shadowOf(Looper.getMainLooper()).idle()
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun View.resId(id: Int) = shadowOf(findViewById<View>(id).background).createdFromResId

    @Test
    fun cardsShowTheirNumberOnTheirBanksBackground() {
        // Ids 101 and 104 are expected to give ic_cardbg_boc and ic_cardbg_abc.
        val cards = listOf(CardBean(101, "中国银行", "6217 0001"), CardBean(104, "中国农业银行", "6228 0002"))
        val rows = rows(CardsAdapter(R.layout.item_card, activity, cards))
        assertEquals(listOf("6217 0001", "6228 0002"), rows.map { it.findViewById<TextView>(R.id.tv_number).text })
        assertEquals(listOf(R.drawable.ic_cardbg_boc, R.drawable.ic_cardbg_abc), rows.map { it.resId(R.id.rel_card) })
    }

    @Test
    fun findItemsShowTitleAndIconAndOpenTheirUrl() {
        val items = listOf(FindItem(null, "游戏", "http://localhost/game"), FindItem(null, "商城", "http://localhost/shop"))
        val rows = rows(FindItemsAdapter(R.layout.item_find, activity, items))
        assertEquals(listOf("游戏", "商城"), rows.map { it.findViewById<TextView>(R.id.tv_title).text })
        // With a null icon the row keeps the default_error image.
        val icon = rows[0].findViewById<ImageView>(R.id.icon).drawable
        assertEquals(R.mipmap.default_error, shadowOf(icon).createdFromResId)
        rows[1].performClick()
        val page = shadowOf(activity).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, page.component!!.className)
        assertEquals("http://localhost/shop", page.getStringExtra("url"))
    }

    /**
     * xxhdpi is 3 px per dp, so the 360 × 640 dp screen is 1080 × 1920 px.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    fun previewTakesTheAspectAndIsCentredOnTheScreen() {
        val view = CameraSurfaceView(activity)
        // At 4:3 the view takes the full 1920 px height and 1920 × 4 / 3 = 2560 px width, then
        // sits at (1080 − 2560) / 2 = −740 to overflow both sides equally, ignoring the bounds
        // given to layout.
        view.setAspectSize(4, 3)
        // Specs of 0 are UNSPECIFIED with size 0, so the result comes from aspect and screen
        // alone.
        view.measure(0, 0)
        view.layout(0, 0, 100, 100)
        assertEquals(listOf(2560, 1920, -740, 0), listOf(view.measuredWidth, view.measuredHeight, view.left, view.top))
        // A 0:0 aspect falls back to the whole screen.
        view.setAspectSize(0, 0)
        view.measure(0, 0)
        assertEquals(listOf(1080, 1920), listOf(view.measuredWidth, view.measuredHeight))
    }
}

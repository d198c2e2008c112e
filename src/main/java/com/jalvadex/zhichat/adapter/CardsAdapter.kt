/*
 * Fills one list row per CardBean. Every branch writes cardNo into tv_number in the same way, so
 * the branches differ only in which drawable they give rel_card as its background. The choice
 * depends on the value of bankBrandId.
 */
package com.jalvadex.zhichat.adapter

import android.content.Context
import android.widget.RelativeLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jalvadex.zhichat.R
import com.jalvadex.zhichat.bean.redpacket.CardBean

class CardsAdapter(layoutResId: Int, val context: Context, cards: List<CardBean>) : BaseQuickAdapter<CardBean, BaseViewHolder>(layoutResId, cards) {

    override fun convert(helper: BaseViewHolder?, item: CardBean?) {
       // A null item leaves bankId null, which equals none of the Int literals, so the row falls
       // through to the final branch.
       val bankId = item?.bankBrandId
        val cardId = item?.cardNo


        // If helper is null, both views are null and every ?. call below does nothing.
        val rel_card = helper?.getView<RelativeLayout>(R.id.rel_card)
        val tv_number = helper?.getView<TextView>(R.id.tv_number)

        // Ids 100 to 107 get their bank's background; any other id, or a null item, gets none.
        if (bankId == 100) {

            tv_number?.text = cardId

            rel_card?.setBackgroundResource(R.drawable.play_treasure)

        } else if (bankId == 101) {

            tv_number?.text =cardId

            rel_card?.setBackgroundResource(R.drawable.ic_cardbg_boc)

        } else if (bankId == 102) {

            tv_number?.text = cardId

            rel_card?.setBackgroundResource(R.drawable.ic_cardbg_ccb)

        } else if (bankId == 103) {

            tv_number?.text = cardId

            rel_card?.setBackgroundResource(R.drawable.ic_cardbg_icbc)

        } else if (bankId == 104) {

            tv_number?.text = cardId

            rel_card?.setBackgroundResource(R.drawable.ic_cardbg_abc)

        } else if (bankId == 105) {

            tv_number?.text = cardId

            rel_card?.setBackgroundResource(R.drawable.ic_cardbg_comm)

        } else if(bankId == 106){

            tv_number?.text = cardId

            rel_card?.setBackgroundResource(R.drawable.ic_cardbg_psbc)

        }else if(bankId == 107){

            tv_number?.text = cardId

            rel_card?.setBackgroundResource(R.drawable.card_treasure)

        } else {

            tv_number?.text = cardId

            // Passing 0 removes the background. This matters because recycled rows would otherwise
            // keep the previous card's drawable.
            rel_card?.setBackgroundResource(0)

        }
    }
}

/*
 * Fills one list row per FindItem. The title goes into tv_title and Glide loads the icon
 * centre-cropped, using default_error if loading fails. Tapping the row opens WebViewActivity with
 * the item's url.
 */
package com.jalvadex.zhichat.adapter

import android.content.Context
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jalvadex.zhichat.R
import com.jalvadex.zhichat.bean.circle.FindItem
import com.jalvadex.zhichat.ui.tool.WebViewActivity

class FindItemsAdapter(layoutResId: Int, val context: Context, items: List<FindItem>) : BaseQuickAdapter<FindItem, BaseViewHolder>(layoutResId, items) {
    //图标 标题 连接地址

    override fun convert(helper: BaseViewHolder?, item: FindItem?) {
        val icon = item?.icon
        val title = item?.title
        val url = item?.url


        val rel_find = helper?.getView<RelativeLayout>(R.id.rel_find)
        val iv_icon = helper?.getView<ImageView>(R.id.icon)
        val tv_title = helper?.getView<TextView>(R.id.tv_title)

        tv_title?.text = title

        // The !! throws a NullPointerException when helper is null, unlike the ?. calls around it.
        Glide.with(mContext)
                .load(icon)
                .error(R.mipmap.default_error)
                .centerCrop().into(iv_icon!!)

        // Each bind replaces the listener, so a recycled row opens the url of its current item.
        rel_find?.setOnClickListener{
            WebViewActivity.start(mContext,url)
        }

    }
}

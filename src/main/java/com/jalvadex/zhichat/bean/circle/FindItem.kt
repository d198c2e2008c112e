/*
 * FindItemsAdapter row: tapping it opens url in WebViewActivity.
 */
package com.jalvadex.zhichat.bean.circle

class FindItem(val icon: String?, val title: String?, val url: String?)

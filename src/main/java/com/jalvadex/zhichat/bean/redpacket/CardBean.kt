/*
 * CardsAdapter row: shows cardNo on a background chosen for its bank.
 */
package com.jalvadex.zhichat.bean.redpacket

class CardBean(val bankBrandId: Int, val bankBrandName: String?, val cardNo: String?)

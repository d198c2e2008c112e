/*
 * Reads the supported-bank list from the asset bank_list.json once and keeps it for later calls.
 * getBankList uses double-checked locking on the volatile field, so concurrent first calls parse
 * the file only once. Every later call returns the same list instance.
 */
package com.jalvadex.zhichat.util

import android.content.res.Resources

import com.alibaba.fastjson.JSON
import com.jalvadex.zhichat.bean.BankBean

class BankUtil {
    companion object {
        @Volatile
        private var supportBankList: ArrayList<BankBean>? = null
        fun getBankList(resources: Resources): ArrayList<BankBean> {
            if (supportBankList == null) {
                synchronized(this) {
                    if (supportBankList == null) {
                        supportBankList = JSON.parseArray(
                            FileUtil.readAssetsText(resources, "bank_list.json"),
                            BankBean::class.java
                        ) as ArrayList<BankBean>
                    }
                }
            }
            return supportBankList!!
        }
    }
}

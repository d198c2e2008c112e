/*
 * Every address is API plus a path; API rereads the property on each access, so the companion's
 * values follow later changes while an instance's fields keep the base read when it was built.
 */
package com.jalvadex.zhichat

/**
 * The server's addresses, all under one setting: the system property "zhichat.server", which
 * points at this machine unless it is set.
 */
class AppConfig {
    val BIND_PAY_BANK_SEND_CODE = API + "pay/bank/bind/sendCode"
    val BIND_PAY_BANK = API + "pay/bank/bind"
    val BIND_PAY_BANK_LIST = API + "pay/bank/list"
    val RECHARGE_BANK_SEND_CODE = API + "pay/recharge/sendCode"
    val RECHARGE_BANK = API + "pay/recharge"

    companion object {
        val API: String get() = System.getProperty("zhichat.server", "http://localhost:8092/")
        val XIEYI_URL get() = API + "xieyi"
    }
}

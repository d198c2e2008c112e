/*
 * Filled from the reply; qpayId matches a BindBankBean's id.
 */
package com.jalvadex.zhichat.ui.base;

/** The server's answer to a recharge code request: the order to confirm and the card it charges. */
public class RechargeSendCodeResultBean {
    public String orderNo;
    public String qpayId;
}

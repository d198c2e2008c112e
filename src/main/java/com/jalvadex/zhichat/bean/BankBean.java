/*
 * bankCode picks the row's icon in SupportPayBankActivity; bankName is its shown text.
 */
package com.jalvadex.zhichat.bean;

/** A bank that cards can be bound from, as assets/bank_list.json lists it. */
public class BankBean {
    public int bankCode;
    public String bankName;
}

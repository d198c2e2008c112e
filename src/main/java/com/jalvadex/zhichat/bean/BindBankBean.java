/*
 * Serializable, so it fits in an Intent extra; acctNo is the card number.
 */
package com.jalvadex.zhichat.bean;

import java.io.Serializable;

/** A bound bank card: id is its qpayId. */
public class BindBankBean implements Serializable {
    public String id;
    public String acctNo;
    public boolean isSelected;
}

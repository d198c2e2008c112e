/*
 * Maps a numeric bank code to the drawable resource shown as that card's icon.
 */
package com.jalvadex.zhichat.util;

import com.jalvadex.zhichat.R;

public class CardUtils {

    /**
     * Codes 100 and 102 to 107 each get their own icon; any other value, including 101, falls
     * through to ic_card_boc.
     */
    public static int getBankIconResId(int bankCode) {
        switch (bankCode) {
            case 100:
                return R.drawable.treasure;
            case 102:
                return R.drawable.ic_card_ccb;
            case 103:
                return R.drawable.ic_card_icbc;
            case 104:
                return R.drawable.ic_card_abc;
            case 105:
                return R.drawable.ic_card_comm;
            case 106:
                return R.drawable.ic_card_psbc;
            case 107:
                return R.drawable.card_icon;
        }
        return R.drawable.ic_card_boc;
    }
}

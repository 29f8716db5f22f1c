package com.weldatra.paysdk.utils;

/**
 * Amounts in yuan, as the SDK's screens and the server write them.
 */
public class MoneyUtil {

    /**
     * The amount, or 0 when there is none ("" before a balance has arrived).
     */
    public static float parse(String amount) {
        if (amount == null || amount.trim().isEmpty()) {
            return 0f;
        }
        return Float.parseFloat(amount.trim());
    }

    /**
     * The amount typed in yuan, kept to the fen.
     */
    public static float toYuan(String amount) {
        return Math.round(parse(amount) * 100) / 100f;
    }
}

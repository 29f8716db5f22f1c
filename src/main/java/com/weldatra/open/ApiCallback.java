package com.weldatra.open;

import com.weldatra.paysdk.callback.WftPayCallback;

/**
 * Holds the game's current order, and the callback that the WeChat pay screens report to.
 */
public class ApiCallback {

    private static OrderInfo orderInfo = new OrderInfo();

    /**
     * Set by the pay chooser before a WeChat payment; the WeChat screens report "0" or "1" to it.
     */
    public static WftPayCallback mWFTWapPayCallback;

    public static OrderInfo order() {
        return orderInfo;
    }

    static void setOrder(OrderInfo order) {
        orderInfo = order;
    }

    public static void setWFTWapPayCallback(WftPayCallback callback) {
        mWFTWapPayCallback = callback;
    }
}

/*
 * Immutable pair of flags that PayMethodRequest.parse builds from the answer's "alipay" and "wx"
 * fields, each true only when that field is the string "1".
 */
package com.weldatra.paysdk.entity;

/**
 * Which pay methods the server has open.
 */
public class PayStatus {

    private final boolean alipayOpen;
    private final boolean wxOpen;

    public PayStatus(boolean alipayOpen, boolean wxOpen) {
        this.alipayOpen = alipayOpen;
        this.wxOpen = wxOpen;
    }

    public boolean isAlipayOpen() {
        return alipayOpen;
    }

    public boolean isWxOpen() {
        return wxOpen;
    }

    @Override
    public String toString() {
        return "PayStatus{alipay=" + alipayOpen + ", wx=" + wxOpen + "}";
    }
}

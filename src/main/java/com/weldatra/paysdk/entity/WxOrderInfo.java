/*
 * Immutable WeChat order that WftWxPayRequest.parse fills from the answer's trade_no, order_id,
 * pay_type, url and referer fields, with any field missing from the answer becoming an empty
 * string. Being Serializable, it can be put into an Intent extra or a Bundle as one object.
 */
package com.weldatra.paysdk.entity;

import java.io.Serializable;

/**
 * A WeChat order: its page, and the Referer that page wants when the pay type is "wx".
 */
public class WxOrderInfo implements Serializable {

    private final String tradeNo;
    private final String orderId;
    private final String payType;
    private final String url;
    private final String referer;

    public WxOrderInfo(String tradeNo, String orderId, String payType, String url, String referer) {
        this.tradeNo = tradeNo;
        this.orderId = orderId;
        this.payType = payType;
        this.url = url;
        this.referer = referer;
    }

    public String getTradeNo() {
        return tradeNo;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPayType() {
        return payType;
    }

    public String getUrl() {
        return url;
    }

    public String getReferer() {
        return referer;
    }
}

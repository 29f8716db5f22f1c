package com.weldatra.paysdk.bean;

/**
 * The server's answer to an Alipay order.
 */
public class PayParams {

    private final String payOrderInfo;
    private final String errorMessage;
    private final String orderNo;

    public PayParams(String payOrderInfo, String errorMessage, String orderNo) {
        this.payOrderInfo = payOrderInfo;
        this.errorMessage = errorMessage;
        this.orderNo = orderNo;
    }

    /**
     * Alipay's order string, or for a "direct" order the pay page to show.
     */
    public String getPayOrderInfo() {
        return payOrderInfo;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getOrderNo() {
        return orderNo;
    }
}

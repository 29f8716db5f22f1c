/*
 * Holds three values set once by the constructor; no setters exist, so a changed result needs a
 * new object.
 */
package com.weldatra.paysdk.entity;

/**
 * A coin payment's result: status "1" paid.
 */
public class PayResult {

    private final String status;
    private final String message;
    private final String tradeNo;

    /**
     * Takes the values as given; nothing checks status or tradeNo.
     */
    public PayResult(String status, String message, String tradeNo) {
        this.status = status;
        this.message = message;
        this.tradeNo = tradeNo;
    }

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getTradeNo() {
        return tradeNo;
    }
}

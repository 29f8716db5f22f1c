package com.weldatra.paysdk.entity;

/**
 * An order's price before and after the discount, in yuan.
 */
public class PriceRecord {

    private String originalPrice;
    private String payAmount;

    public void setOriginalPrice(String originalPrice) {
        this.originalPrice = originalPrice;
    }

    public void setPayAmount(String payAmount) {
        this.payAmount = payAmount;
    }
}

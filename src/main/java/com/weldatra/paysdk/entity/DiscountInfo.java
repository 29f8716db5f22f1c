package com.weldatra.paysdk.entity;

/**
 * The user's discount: type 0 none, 1 first recharge, 2 later recharges; rate in tenths, 10 none.
 */
public class DiscountInfo {

    private final int type;
    private final float rate;

    public DiscountInfo(int type, float rate) {
        this.type = type;
        this.rate = rate;
    }

    public int getType() {
        return type;
    }

    public float getRate() {
        return rate;
    }
}

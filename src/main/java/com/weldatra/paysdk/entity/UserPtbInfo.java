/*
 * Immutable balances that PtbBalanceRequest.parse builds from the answer's "ptb" and "bind"
 * numbers, each 0 when the field is missing.
 */
package com.weldatra.paysdk.entity;

/**
 * The user's platform-coin and bound-coin balances.
 */
public class UserPtbInfo {

    private final float ptbMoney;
    private final float bindBalance;

    public UserPtbInfo(float ptbMoney, float bindBalance) {
        this.ptbMoney = ptbMoney;
        this.bindBalance = bindBalance;
    }

    public float getPtbMoney() {
        return ptbMoney;
    }

    public float getBindBalance() {
        return bindBalance;
    }
}

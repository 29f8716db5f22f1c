package com.weldatra.paysdk.core.pay;

/**
 * A coin recharge's result.
 */
public interface BuyCoinCallback {

    void onResult(boolean success);
}

package com.weldatra.open;

import android.app.Activity;
import android.content.Intent;

import com.weldatra.paysdk.activity.MCPayActivity;
import com.weldatra.paysdk.core.CallbackManager;

/**
 * The game's pay start.
 */
public class PayApi {

    /**
     * Keeps the order and the callback for the pay screens and opens the pay chooser.
     */
    public static void pay(Activity activity, OrderInfo order, PayCallback callback) {
        ApiCallback.setOrder(order);
        CallbackManager.getInstance().setCallback(callback);
        activity.startActivity(new Intent(activity, MCPayActivity.class));
    }
}

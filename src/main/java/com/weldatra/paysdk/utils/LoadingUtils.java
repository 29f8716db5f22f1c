package com.weldatra.paysdk.utils;

import android.app.Activity;
import android.content.Context;

/**
 * The loading box of the pay screens, and the payments' record in the log.
 */
public class LoadingUtils {

    public static void show(Context context) {
        LoadingDialog.create(context).setType(0).setMessage("正在处理...").show();
    }

    public static void close(Context context) {
        LoadingDialog.getInstance(context).dismiss();
    }

    /**
     * A screen that starts clears any loading box left by the one before it.
     */
    public static void init(Activity activity) {
        close(activity);
    }

    /**
     * Records a payment: its order, its channel ("ZFBPay", "WxPay", "PtbPay") and its amount.
     */
    public static void recordPayment(String orderNo, String channel, float amount) {
        Logger.info("LoadingUtils", "payment " + orderNo + " " + channel + " " + amount);
    }
}

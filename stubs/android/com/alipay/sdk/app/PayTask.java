/*
 * Stand-in for Alipay's client SDK (billing, not served by any registry): pay() answers in
 * Alipay's result format, resultStatus={...};memo={...};result={...}. Unpaid by default: the
 * user cancels (6001). Only a test's own call to setResultStatus makes it answer otherwise.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    private static String resultStatus = "6001";

    public PayTask(Activity activity) {
    }

    /**
     * For tests only: the status the next payments answer with ("9000" paid, "6001" cancelled).
     */
    public static void setResultStatus(String status) {
        resultStatus = status;
    }

    public String pay(String orderInfo, boolean isShowPayLoading) {
        String status = resultStatus;
        String memo = "9000".equals(status) ? "" : "6001".equals(status) ? "用户中途取消" : "支付未完成";
        String result = "9000".equals(status) ? orderInfo + "&success=\"true\"" : "";
        return "resultStatus={" + status + "};memo={" + memo + "};result={" + result + "}";
    }
}

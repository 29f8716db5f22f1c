/*
 * Runs one Alipay payment, either a coin recharge through payWithCallback or a game order through
 * payOrder and payWithDjj. Each builds a RechargeRequest whose reply comes to handler; on success
 * the order string goes to PayTask on a worker thread, whose raw result comes back as message 9,
 * and handlePayResult turns it into a short result code. For a recharge that code becomes a
 * boolean for the BuyCoinCallback; otherwise it goes to the callback from CallbackManager and the
 * activity is finished. The "direct" pay way routes the reply to resultHandler, which shows the
 * order in an SmDialog instead of calling PayTask.
 */
package com.weldatra.paysdk.core.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.alipay.sdk.app.PayTask;
import com.weldatra.open.ApiCallback;
import com.weldatra.open.FlagControl;
import com.weldatra.paysdk.bean.AlipayResult;
import com.weldatra.paysdk.bean.PayParams;
import com.weldatra.paysdk.core.CallbackManager;
import com.weldatra.paysdk.core.UserManager;
import com.weldatra.paysdk.dialog.SmDialog;
import com.weldatra.paysdk.net.request.RechargeRequest;
import com.weldatra.paysdk.utils.LoadingUtils;
import com.weldatra.paysdk.utils.Logger;
import com.weldatra.paysdk.utils.MoneyUtil;

public class AlipayPayer {

    private PayParams payParams;

    private Activity activity;

    private BuyCoinCallback callback;

    private String djjId;
    private String qq;
    private String wx;

    /**
     * Message codes: 7 means the order was created (obj is PayParams), 8 means failure (logged and
     * reported as "-1"), 9 carries the raw PayTask result string.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 7:
                    startAlipay(msg.obj);
                    break;
                case 8:
                    // 支付失败
                    Logger.error("ZfbPay", "支付宝支付失败" + msg.obj);
                    handlePayResult(null);
                    break; // 支付结果
                case 9:
                    handlePayResult(msg.obj);
                    break;
            }
        }
    };

    /**
     * Used only for the "direct" pay way: 7 stores the params and opens a non-cancelable SmDialog
     * with the order info rather than calling PayTask; 8 and 9 behave as in handler.
     */
    private Handler resultHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 7:
                    payParams = (PayParams) msg.obj;
                    String orderInfo = payParams.getPayOrderInfo();
                    Log.e("ZfbPay", "handleMessage: "+orderInfo );
                    new SmDialog.SmDialogBuilder().setMoney("1")
                        .setGoodsName(ApiCallback.order().getProductName()).setTradeWay("测试").setInfo(orderInfo)
                        .show(activity, activity.getFragmentManager()).setCancelable(false);
                    break;
                case 8:
                    // 支付失败
                    Logger.error("ZfbPay", "支付宝支付失败" + msg.obj);
                    handlePayResult(null);
                    break; // 支付结果
                case 9:
                    handlePayResult(msg.obj);
                    break;
            }
        }
    };

    /**
     * Set by payWithCallback and never reset, so later payOrder calls on the same instance are
     * also reported as recharges.
     */
    private boolean fromRecharge = false;

    /**
     * The recharge's price in yuan, recorded when it is paid.
     */
    private String rechargePrice;

    public AlipayPayer(Activity activity) {
        super();
        // A null activity stays null; startAlipay then stops with a log instead of paying.
        if (activity != null) {
            this.activity = activity;
        }
    }

    /**
     * @fun 开始支付宝支付
     */
    private void startAlipay(Object obj) {
        if (this.activity == null) {
            Logger.error("ZfbPay", "支付页面已销毁");
            return;
        }
        payParams = (PayParams) obj;

        if (payParams == null) {
            Logger.error("ZfbPay", "支付宝支付参数为空");
            handlePayResult(null);
            return;
        }
        if (TextUtils.isEmpty(payParams.getPayOrderInfo())) {
            String errorMessage = payParams.getErrorMessage();
            Logger.error("ZfbPay", "error:" + (TextUtils.isEmpty(errorMessage) ? "验证订单失败,请重试" : errorMessage));
            handlePayResult(null);
            return;
        }
        final String orderInfo = payParams.getPayOrderInfo();
        Log.e("ZfbPay", "handlerZfbPayResult: " + orderInfo);
        // PayTask.pay blocks until the Alipay flow ends, so it runs on a new thread and posts its
        // result string to handler as message 9, which hands control back to the handler's thread.
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(activity);
                String result = alipay.pay(orderInfo, true);
                Message msg = new Message();
                msg.what = 9;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();

    }

    private void handlePayResult(Object obj) {

        // Example mappings: 9000 gives "0" and records the payment, 8000 and 4001 give "1", 6004
        // gives "2", any other non-empty code passes through unchanged, and an empty code gives
        // "-1".
        String result = "";
        AlipayResult alipayResult = new AlipayResult((String) obj);
        if (!TextUtils.isEmpty(alipayResult.getResultCode())) {
            result = alipayResult.getResultCode();
        } else {
            result = "-1";
        }
        Logger.error("ZfbPay", "fun#handlerZfbSDKResult " + result);
        if (TextUtils.equals(result, "9000")) {
            // Records the recharge price for a recharge, otherwise the current game order's price
            // in yuan.
            LoadingUtils.recordPayment(payParams.getOrderNo(), "ZFBPay",
                    fromRecharge ? MoneyUtil.parse(rechargePrice) : ApiCallback.order().getFloatGoodsPriceYuan());
            result = "0";
        } else {
            if (TextUtils.equals(result, "8000") || TextUtils.equals(result, "4001")) {
                result = "1";
            } else if (TextUtils.equals(result, "6004")) {
                result = "2";
            }
        }

        if (fromRecharge) {
            if (callback != null) {
                // Only "0" (9000) is success; 8000 and 4001 ("1") are not confirmed paid.
                boolean success = "0".equals(result);
                callback.onResult(success);
            }
        } else {
            CallbackManager.getInstance().getCallback().callback(result);
            activity.finish();
        }
        // Set after every result, success or failure, on both paths.
        FlagControl.flag = true;
    }

    public void payWithCallback(String productName, String goodsPriceYuan, String productDesc, BuyCoinCallback callback) {
        fromRecharge = true;
        if (callback != null) {
            // A null callback keeps any callback set by an earlier call.
            this.callback = callback;
        }
        RechargeRequest request = new RechargeRequest();
        request.setProductName(productName);
        request.setGoodsPriceYuan(goodsPriceYuan);
        rechargePrice = goodsPriceYuan;
        request.setProductDesc(productDesc);
        // Pay type "0" marks a coin recharge; payOrder sends "1".
        request.setPayType("0");
        request.setExtendInfo("平台币充值");
        request.send(handler);
    }

    /**
     * The game's order with the chosen voucher and the player's QQ and WeChat ids, for the
     * session's user.
     */
    public void payWithDjj(String djjId, String qq, String wx, String payWay) {
        // Voucher and contact ids stay on this instance and are also sent by any later payOrder
        // call.
        this.djjId = djjId;
        this.qq = qq;
        this.wx = wx;
        payOrder(UserManager.getInstance().getUserId(), null, null, payWay);
    }

    // payWay 为 direct 时结果交给 resultHandler 处理
    public void payOrder(String userId, String serverId, String roleId,String payWay) {
        // Product, price, server and role names come from the current ApiCallback order, not from
        // the parameters.
        RechargeRequest request = new RechargeRequest();
        request.setUserId(userId);
        request.setServerId(serverId);
        request.setRoleId(roleId);
        request.setProductName(ApiCallback.order().getProductName());
        request.setGoodsPriceYuan(ApiCallback.order().getGoodsPriceYuan());
        request.setProductDesc(ApiCallback.order().getProductDesc());
        request.setServerName(ApiCallback.order().getServerName());
        request.setRoleName(ApiCallback.order().getRoleName());
        request.setPayType("1");
        request.setPayWay(payWay);
        request.setExtendInfo(ApiCallback.order().getExtendInfo());
        request.setDjjId(djjId);
        request.setQq(qq);
        request.setWx(wx);
        request.send("direct".equals(payWay) ? resultHandler:handler);
    }
}

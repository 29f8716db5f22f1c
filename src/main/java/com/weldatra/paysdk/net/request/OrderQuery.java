package com.weldatra.paysdk.net.request;

import android.os.Handler;

import com.weldatra.paysdk.config.UrlConfig;
import com.weldatra.paysdk.net.client.ServerRequest;

import java.util.Map;

/**
 * Asks whether an order, by its order id or trade no, is paid. Codes: 104 paid, 105 not paid.
 */
public class OrderQuery extends ServerRequest {

    private String orderId;
    private String tradeNo;

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setTradeNo(String tradeNo) {
        this.tradeNo = tradeNo;
    }

    public void post(Handler handler) {
        Map<String, String> params = sessionParams();
        params.put("order_id", orderId);
        params.put("trade_no", tradeNo);
        post(UrlConfig.getInstance().getOrderQueryUrl(), params, handler, 104, 105);
    }
}

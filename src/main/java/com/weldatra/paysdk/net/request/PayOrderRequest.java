package com.weldatra.paysdk.net.request;

import android.os.Handler;

import com.weldatra.paysdk.config.UrlConfig;
import com.weldatra.paysdk.entity.PayResult;

import org.json.JSONObject;

import java.util.Map;

/**
 * Pays the game's order with coins: type "1" platform coins, "2" bound coins. Codes: 22 with
 * PayResult, 23 with the reason (a short balance, say).
 */
public class PayOrderRequest extends OrderRequest {

    private String price;
    private String type;

    public void setPrice(String price) {
        this.price = price;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void send(Handler handler) {
        Map<String, String> params = orderParams();
        params.put("price", price);
        params.put("type", type);
        post(UrlConfig.getInstance().getPayOrderUrl(), params, handler, 22, 23);
    }

    @Override
    protected Object parse(JSONObject answer) {
        return new PayResult(answer.optString("status"), answer.optString("msg"), answer.optString("trade_no"));
    }
}

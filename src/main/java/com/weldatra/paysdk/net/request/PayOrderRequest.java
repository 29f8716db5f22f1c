package com.weldatra.paysdk.net.request;

import android.os.Handler;

import com.weldatra.paysdk.config.UrlConfig;
import com.weldatra.paysdk.entity.PayResult;
import com.weldatra.paysdk.net.client.ServerRequest;

import org.json.JSONObject;

import java.util.Map;

/**
 * Pays the game's order with coins: type "1" platform coins, "2" bound coins. Codes: 22 with
 * PayResult, 23 with the reason (a short balance, say).
 */
public class PayOrderRequest extends ServerRequest {

    private String productName;
    private String price;
    private String productDesc;
    private String extendInfo;
    private String type;
    private String qq;
    private String wx;

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public void setExtendInfo(String extendInfo) {
        this.extendInfo = extendInfo;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public void setWx(String wx) {
        this.wx = wx;
    }

    public void send(Handler handler) {
        Map<String, String> params = sessionParams();
        params.put("product_name", productName);
        params.put("price", price);
        params.put("product_desc", productDesc);
        params.put("extend", extendInfo);
        params.put("type", type);
        params.put("qq", qq);
        params.put("wx", wx);
        post(UrlConfig.getInstance().getPayOrderUrl(), params, handler, 22, 23);
    }

    @Override
    protected Object parse(JSONObject answer) {
        return new PayResult(answer.optString("status"), answer.optString("msg"), answer.optString("trade_no"));
    }
}

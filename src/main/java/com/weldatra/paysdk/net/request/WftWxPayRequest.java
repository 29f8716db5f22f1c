package com.weldatra.paysdk.net.request;

import android.os.Handler;

import com.weldatra.paysdk.config.UrlConfig;
import com.weldatra.paysdk.entity.WxOrderInfo;
import com.weldatra.paysdk.net.client.ServerRequest;

import org.json.JSONObject;

import java.util.Map;

/**
 * Places a WeChat order: source "app" for the H5 page, "sm" for the QR page. Codes: 34 with
 * WxOrderInfo, 35 with the reason.
 */
public class WftWxPayRequest extends ServerRequest {

    private String productName;
    private String price;
    private String djjId;
    private String qq;
    private String wx;
    private String productDesc;
    private String extendInfo;
    private String payType;
    private String source;
    private String roleName;
    private String serverName;

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setDjjId(String djjId) {
        this.djjId = djjId;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public void setWx(String wx) {
        this.wx = wx;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public void setExtendInfo(String extendInfo) {
        this.extendInfo = extendInfo;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void send(Handler handler) {
        Map<String, String> params = sessionParams();
        params.put("product_name", productName);
        params.put("price", price);
        params.put("djj_id", djjId);
        params.put("qq", qq);
        params.put("wx", wx);
        params.put("product_desc", productDesc);
        params.put("extend", extendInfo);
        params.put("pay_type", payType);
        params.put("source", source);
        params.put("role_name", roleName);
        params.put("server_name", serverName);
        post(UrlConfig.getInstance().getWxPayUrl(), params, handler, 34, 35);
    }

    @Override
    protected Object parse(JSONObject answer) {
        return new WxOrderInfo(answer.optString("trade_no"), answer.optString("order_id"),
                answer.optString("pay_type"), answer.optString("url"), answer.optString("referer"));
    }
}

/*
 * Adds price, voucher id, pay type, source, role name and server name to OrderRequest's params and
 * posts them to the WeChat pay URL. On status 1, parse copies five fields of the answer into
 * WxOrderInfo, whose url and referer the caller uses to open the pay page.
 */
package com.weldatra.paysdk.net.request;

import android.os.Handler;

import com.weldatra.paysdk.config.UrlConfig;
import com.weldatra.paysdk.entity.WxOrderInfo;

import org.json.JSONObject;

import java.util.Map;

/**
 * Places a WeChat order: source "app" for the H5 page, "sm" for the QR page. Codes: 34 with
 * WxOrderInfo, 35 with the reason.
 */
public class WftWxPayRequest extends OrderRequest {

    private String price;
    private String djjId;
    private String payType;
    private String source;
    private String roleName;
    private String serverName;

    public void setPrice(String price) {
        this.price = price;
    }

    public void setDjjId(String djjId) {
        this.djjId = djjId;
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

    /**
     * Values are read at send time, and unset ones are null and dropped by ParamEncoder, so the
     * body names only the fields that were set.
     */
    public void send(Handler handler) {
        Map<String, String> params = orderParams();
        params.put("price", price);
        params.put("djj_id", djjId);
        params.put("pay_type", payType);
        params.put("source", source);
        params.put("role_name", roleName);
        params.put("server_name", serverName);
        post(UrlConfig.getInstance().getWxPayUrl(), params, handler, 34, 35);
    }

    @Override
    protected Object parse(JSONObject answer) {
        // optString turns missing fields into empty strings, so callers should test url and
        // referer for empty rather than null.
        return new WxOrderInfo(answer.optString("trade_no"), answer.optString("order_id"),
                answer.optString("pay_type"), answer.optString("url"), answer.optString("referer"));
    }
}

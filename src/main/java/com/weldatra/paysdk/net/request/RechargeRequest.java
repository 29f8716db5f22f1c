/*
 * Builds the Alipay order body from OrderRequest's session and goods params plus role, server,
 * price, pay type, pay way and voucher id, and posts it to the recharge URL. The setters only
 * store values and send reads them, so values must be set before send, and they stay in place for
 * a later send. On status 1, parse packs order_info, msg and order_no into PayParams.
 */
package com.weldatra.paysdk.net.request;

import android.os.Handler;

import com.weldatra.paysdk.bean.PayParams;
import com.weldatra.paysdk.config.UrlConfig;

import org.json.JSONObject;

import java.util.Map;

/**
 * Places an Alipay order: payType "1" the game's order, "0" a platform-coin recharge. Codes: 7
 * with PayParams (Alipay's order string, or for payWay "direct" the pay page to show), 8 with
 * the reason.
 */
public class RechargeRequest extends OrderRequest {

    private String userId;
    private String serverId;
    private String roleId;
    private String goodsPriceYuan;
    private String serverName;
    private String roleName;
    private String payType;
    private String payWay;
    private String djjId;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setGoodsPriceYuan(String goodsPriceYuan) {
        this.goodsPriceYuan = goodsPriceYuan;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public void setPayWay(String payWay) {
        this.payWay = payWay;
    }

    public void setDjjId(String djjId) {
        this.djjId = djjId;
    }

    public void send(Handler handler) {
        Map<String, String> params = orderParams();
        // sessionParams already put the session's user_id, and an explicit id replaces it only
        // when one was set.
        if (userId != null) {
            params.put("user_id", userId);
        }
        params.put("server_id", serverId);
        params.put("role_id", roleId);
        params.put("price", goodsPriceYuan);
        params.put("server_name", serverName);
        params.put("role_name", roleName);
        params.put("pay_type", payType);
        params.put("pay_way", payWay);
        // Unset fields stay null and ParamEncoder drops them from the body, so an order without a
        // voucher sends no djj_id key.
        params.put("djj_id", djjId);
        post(UrlConfig.getInstance().getRechargeUrl(), params, handler, 7, 8);
    }

    @Override
    protected Object parse(JSONObject answer) {
        return new PayParams(answer.optString("order_info"), answer.optString("msg"), answer.optString("order_no"));
    }
}

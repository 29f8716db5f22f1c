package com.weldatra.paysdk.net.request;

import android.os.Handler;

import com.weldatra.paysdk.bean.PayParams;
import com.weldatra.paysdk.config.UrlConfig;
import com.weldatra.paysdk.net.client.ServerRequest;

import org.json.JSONObject;

import java.util.Map;

/**
 * Places an Alipay order: payType "1" the game's order, "0" a platform-coin recharge. Codes: 7
 * with PayParams (Alipay's order string, or for payWay "direct" the pay page to show), 8 with
 * the reason.
 */
public class RechargeRequest extends ServerRequest {

    private String userId;
    private String serverId;
    private String roleId;
    private String productName;
    private String goodsPriceYuan;
    private String productDesc;
    private String serverName;
    private String roleName;
    private String payType;
    private String payWay;
    private String extendInfo;
    private String djjId;
    private String qq;
    private String wx;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setGoodsPriceYuan(String goodsPriceYuan) {
        this.goodsPriceYuan = goodsPriceYuan;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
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

    public void setExtendInfo(String extendInfo) {
        this.extendInfo = extendInfo;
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

    public void send(Handler handler) {
        Map<String, String> params = sessionParams();
        if (userId != null) {
            params.put("user_id", userId);
        }
        params.put("server_id", serverId);
        params.put("role_id", roleId);
        params.put("product_name", productName);
        params.put("price", goodsPriceYuan);
        params.put("product_desc", productDesc);
        params.put("server_name", serverName);
        params.put("role_name", roleName);
        params.put("pay_type", payType);
        params.put("pay_way", payWay);
        params.put("extend", extendInfo);
        params.put("djj_id", djjId);
        params.put("qq", qq);
        params.put("wx", wx);
        post(UrlConfig.getInstance().getRechargeUrl(), params, handler, 7, 8);
    }

    @Override
    protected Object parse(JSONObject answer) {
        return new PayParams(answer.optString("order_info"), answer.optString("msg"), answer.optString("order_no"));
    }
}

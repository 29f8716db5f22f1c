package com.weldatra.paysdk.net.request;

import com.weldatra.paysdk.net.client.ServerRequest;

import java.util.Map;

/**
 * What every order of the game's goods carries: the goods and the player's QQ and WeChat ids.
 */
public abstract class OrderRequest extends ServerRequest {

    private String productName;
    private String productDesc;
    private String extendInfo;
    private String qq;
    private String wx;

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public void setExtendInfo(String extendInfo) {
        this.extendInfo = extendInfo;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public void setWx(String wx) {
        this.wx = wx;
    }

    /**
     * The session's params with the order's.
     */
    protected Map<String, String> orderParams() {
        Map<String, String> params = sessionParams();
        params.put("product_name", productName);
        params.put("product_desc", productDesc);
        params.put("extend", extendInfo);
        params.put("qq", qq);
        params.put("wx", wx);
        return params;
    }
}

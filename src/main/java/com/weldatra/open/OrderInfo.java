package com.weldatra.open;

import com.weldatra.paysdk.utils.MoneyUtil;

/**
 * The game's order: what the player buys, its price in yuan and the role that buys it.
 */
public class OrderInfo {

    private String productName;
    private String productDesc;
    private String goodsPriceYuan;
    private String serverName;
    private String roleName;
    private String extendInfo;

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    /**
     * 商品金额，单位：元，如 "30.00"
     */
    public String getGoodsPriceYuan() {
        return goodsPriceYuan;
    }

    public void setGoodsPriceYuan(String goodsPriceYuan) {
        this.goodsPriceYuan = goodsPriceYuan;
    }

    public float getFloatGoodsPriceYuan() {
        return MoneyUtil.parse(goodsPriceYuan);
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    /**
     * The game's own data, handed back to its server with the payment.
     */
    public String getExtendInfo() {
        return extendInfo;
    }

    public void setExtendInfo(String extendInfo) {
        this.extendInfo = extendInfo;
    }
}

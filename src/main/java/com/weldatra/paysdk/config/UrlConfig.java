/*
 * Builds each platform address by appending a fixed path to serverUrl, which SdkInitializer sets
 * from its settings. The address is rebuilt on every call, so a later setServerUrl changes all
 * later requests; before it is set, string joining gives e.g. "null/sdk/init".
 */
package com.weldatra.paysdk.config;

/**
 * The platform server's addresses, all under the server address of the SDK's settings.
 */
public class UrlConfig {

    private static UrlConfig instance;

    private String serverUrl;

    /**
     * Synchronized, so concurrent first calls still share one instance.
     */
    public static synchronized UrlConfig getInstance() {
        if (instance == null) {
            instance = new UrlConfig();
        }
        return instance;
    }

    /**
     * No slash is trimmed, so a value ending in "/" gives paths such as "...//sdk/init".
     */
    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public String getInitUrl() {
        return serverUrl + "/sdk/init";
    }

    public String getLoginUrl() {
        return serverUrl + "/sdk/login";
    }

    public String getUploadRoleUrl() {
        return serverUrl + "/sdk/role";
    }

    /**
     * The path here is the Alipay order one.
     */
    public String getRechargeUrl() {
        return serverUrl + "/sdk/order/alipay";
    }

    public String getWxPayUrl() {
        return serverUrl + "/sdk/order/wx";
    }

    public String getOrderQueryUrl() {
        return serverUrl + "/sdk/order/query";
    }

    public String getDiscountUrl() {
        return serverUrl + "/sdk/discount";
    }

    public String getDjjInfoUrl() {
        return serverUrl + "/sdk/voucher/max";
    }

    public String getDjjListUrl() {
        return serverUrl + "/sdk/voucher/list";
    }

    public String getPayMethodUrl() {
        return serverUrl + "/sdk/pay/methods";
    }

    /**
     * The path here is the coin payment one.
     */
    public String getPayOrderUrl() {
        return serverUrl + "/sdk/pay/coin";
    }

    public String getPtbBalanceUrl() {
        return serverUrl + "/sdk/wallet";
    }

    public String getPostSignUrl() {
        return serverUrl + "/sdk/sign";
    }

    public String getArticleUrl() {
        return serverUrl + "/sdk/article";
    }

    public String getUserInfoUrl() {
        return serverUrl + "/sdk/user/info";
    }

    public String getVisitorUpdateUrl() {
        return serverUrl + "/sdk/user/visitor";
    }
}

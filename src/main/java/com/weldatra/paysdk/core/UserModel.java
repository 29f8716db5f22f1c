/*
 * Holds one user's credentials and state: account and password can be replaced, as the visitor
 * screen does, while userId and mobile stay as constructed.
 */
package com.weldatra.paysdk.core;

/**
 * The logged-in user that the game hands the SDK.
 */
public class UserModel {

    private String account;
    private String password;
    private String userId;
    private String mobile;
    /**
     * Starts as "", not null, until MessageListRequest.reLogin stores the login's token.
     */
    private String token = "";
    /**
     * Starts at 0; UserManager.getCoinBalance shows it through String.valueOf, so 0 reads "0.0"
     * and 12.5f reads "12.5".
     */
    private float coinBalance;

    public UserModel(String account, String password, String userId, String mobile) {
        this.account = account;
        this.password = password;
        this.userId = userId;
        this.mobile = mobile;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getUserId() {
        return userId;
    }

    public String getMobile() {
        return mobile;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public float getCoinBalance() {
        return coinBalance;
    }

    public void setCoinBalance(float coinBalance) {
        this.coinBalance = coinBalance;
    }
}

/*
 * Carries one recharge's values as a Serializable bean, so it can travel in an Intent extra;
 * fields without an initial value stay null until their setter runs.
 */
package com.weldatra.paysdk.core.pay;

import java.io.Serializable;

/**
 * A bound-coin recharge, handed from the recharge screen to the pay pages.
 */
public class AndroidPayBean implements Serializable {

    private String account;
    private String gameId;
    private String gameName;
    /**
     * Held as text, not a number, so the sender's formatting such as "30.00" passes unchanged.
     */
    private String amount;
    private String payType;
    private String extendInfo;
    private String serverInfo;
    /**
     * These two start as "" rather than null, and no setter in this class changes them, so their
     * getters return "".
     */
    private String accountQq = "";
    private String accountWx = "";

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getGameName() {
        return gameName;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    /**
     * 充值金额，单位元
     */
    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public void setExtendInfo(String extendInfo) {
        this.extendInfo = extendInfo;
    }

    public String getServerInfo() {
        return serverInfo;
    }

    public void setServerInfo(String serverInfo) {
        this.serverInfo = serverInfo;
    }

    public String getAccountQq() {
        return accountQq;
    }

    public String getAccountWx() {
        return accountWx;
    }
}

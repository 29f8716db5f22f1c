package com.weldatra.paysdk.core;

/**
 * The session: the user that the game logged in, or null before it hands one over.
 */
public class UserManager {

    private static UserManager instance;

    public UserModel userModel;

    public static synchronized UserManager getInstance() {
        if (instance == null) {
            instance = new UserManager();
        }
        return instance;
    }

    /**
     * The game hands over the user it logged in; the SDK gets the token by logging in again.
     */
    public void setUser(String account, String password, String userId, String mobile) {
        userModel = new UserModel(account, password, userId, mobile);
    }

    public String getUserId() {
        return userModel == null ? "" : userModel.getUserId();
    }

    public String getAccount() {
        return userModel == null ? "" : userModel.getAccount();
    }

    public String getMobile() {
        return userModel == null ? "" : userModel.getMobile();
    }

    public String getToken() {
        return userModel == null ? "" : userModel.getToken();
    }

    public String getCoinBalance() {
        return userModel == null ? "0" : String.valueOf(userModel.getCoinBalance());
    }
}

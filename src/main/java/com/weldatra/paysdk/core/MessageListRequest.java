package com.weldatra.paysdk.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.weldatra.paysdk.config.UrlConfig;
import com.weldatra.paysdk.net.client.SignedRequest;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Logs the session's user in again when its token is empty.
 */
public class MessageListRequest {

    public interface ReLoginCallback {
        void onResult(boolean success);
    }

    private final Context context;

    public MessageListRequest(Context context) {
        this.context = context;
    }

    /**
     * Logs in with the session's account and password and keeps the new token. The callback
     * hears, on the main thread, true once logged in; false with no user or a refused login.
     */
    public void reLogin(final ReLoginCallback callback) {
        final UserModel user = UserManager.getInstance().userModel;
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 40) {
                    user.setToken(((JSONObject) msg.obj).optString("token"));
                }
                callback.onResult(msg.what == 40);
            }
        };
        if (user == null) {
            handler.sendEmptyMessage(41);
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("account", user.getAccount());
        params.put("password", user.getPassword());
        params.put("game_id", GameConfig.getInstance().getGameId());
        new SignedRequest(handler).post(UrlConfig.getInstance().getLoginUrl(), params);
    }
}

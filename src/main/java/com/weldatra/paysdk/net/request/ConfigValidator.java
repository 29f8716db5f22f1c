/*
 * Posts game_id, game_name and promote_id from GameConfig to the init URL, without the session
 * params, and relays the result to the observer. Message 100 means the server's status was 1; any
 * other message calls onInitFailed with either the server's msg or the network-error text.
 */
package com.weldatra.paysdk.net.request;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.weldatra.open.IGPSDKInitObsv;
import com.weldatra.paysdk.config.UrlConfig;
import com.weldatra.paysdk.core.GameConfig;
import com.weldatra.paysdk.net.client.ServerRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Checks the SDK's settings with the server and tells the game's observer, on the main thread.
 */
public class ConfigValidator extends ServerRequest {

    public void validate(final IGPSDKInitObsv observer) {
        // Bound to the main looper, so the observer's callbacks run on the UI thread whichever
        // thread calls validate.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 100) {
                    observer.onInitSuccess();
                } else {
                    observer.onInitFailed((String) msg.obj);
                }
            }
        };
        Map<String, String> params = new HashMap<String, String>();
        params.put("game_id", GameConfig.getInstance().getGameId());
        params.put("game_name", GameConfig.getInstance().getGameName());
        params.put("promote_id", GameConfig.getInstance().getPromoteId());
        post(UrlConfig.getInstance().getInitUrl(), params, handler, 100, 101);
    }
}

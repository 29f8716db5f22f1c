package com.weldatra.paysdk.net.client;

import android.os.Handler;
import android.os.Message;

import com.weldatra.paysdk.core.GameConfig;
import com.weldatra.paysdk.core.UserManager;
import com.weldatra.paysdk.utils.Logger;
import com.weldatra.paysdk.utils.ParamEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * The one HTTP POST that every request of the SDK goes through. It runs off the main thread and
 * answers on the handler's looper: the success code with parse()'s object when the server's
 * status is 1, else the failure code with the server's message, or with "网络异常" when the
 * server can't be reached. A null handler gets nothing.
 */
public class ServerRequest {

    private static final String TAG = "ServerRequest";

    /**
     * The session's params, which most requests carry.
     */
    public static Map<String, String> sessionParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", UserManager.getInstance().getUserId());
        params.put("account", UserManager.getInstance().getAccount());
        params.put("token", UserManager.getInstance().getToken());
        params.put("game_id", GameConfig.getInstance().getGameId());
        params.put("promote_id", GameConfig.getInstance().getPromoteId());
        return params;
    }

    /**
     * What the success code carries: by default the server's whole answer.
     */
    protected Object parse(JSONObject answer) throws JSONException {
        return answer;
    }

    protected void post(String url, Map<String, String> params, Handler handler, int successCode, int failCode) {
        post(url, ParamEncoder.encode(params), handler, successCode, failCode);
    }

    protected void post(final String url, final String body, final Handler handler, final int successCode,
            final int failCode) {
        Logger.debug(TAG, "post " + url + " " + body);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = new Message();
                try {
                    JSONObject answer = new JSONObject(request(url, body));
                    if (answer.optInt("status") == 1) {
                        msg.what = successCode;
                        msg.obj = parse(answer);
                    } else {
                        msg.what = failCode;
                        msg.obj = answer.optString("msg");
                    }
                } catch (IOException | JSONException e) {
                    Logger.error(TAG, url + " failed: " + e);
                    msg.what = failCode;
                    msg.obj = "网络异常";
                }
                if (handler != null) {
                    handler.sendMessage(msg);
                }
            }
        }).start();
    }

    private static String request(String url, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                answer.write(buffer, 0, n);
            }
            in.close();
            return answer.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}

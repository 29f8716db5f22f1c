/*
 * Binds one handler and one pair of message codes at construction, so each call needs only a URL
 * and params. Because parse is not overridden, success carries the server's whole answer.
 * Subclasses such as UserInfoRequest choose other codes through the protected constructor.
 */
package com.weldatra.paysdk.net.client;

import android.os.Handler;

import com.lidroid.xutils.http.RequestParams;
import com.weldatra.paysdk.utils.Logger;

import org.apache.http.util.EntityUtils;

import java.io.IOException;
import java.util.Map;

/**
 * Posts a body to one of the server's addresses. Codes: 40 with the server's answer
 * (a JSONObject), 41 with the reason.
 */
public class SignedRequest extends ServerRequest {

    private final Handler handler;
    private final int successCode;
    private final int failCode;

    public SignedRequest(Handler handler) {
        this(handler, 40, 41);
    }

    protected SignedRequest(Handler handler, int successCode, int failCode) {
        this.handler = handler;
        this.successCode = successCode;
        this.failCode = failCode;
    }

    public void post(String url, RequestParams params) {
        send(url, params);
    }

    public void send(String url, RequestParams params) {
        String body;
        try {
            body = EntityUtils.toString(params.getBodyEntity(), "UTF-8");
        } catch (IOException e) {
            Logger.error("SignedRequest", "unreadable body: " + e);
            // Nothing is posted on this path, so the handler receives no message of either code.
            return;
        }
        post(url, body, handler, successCode, failCode);
    }

    public void post(String url, Map<String, String> params) {
        post(url, params, handler, successCode, failCode);
    }
}

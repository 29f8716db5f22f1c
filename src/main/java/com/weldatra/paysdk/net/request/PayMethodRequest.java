package com.weldatra.paysdk.net.request;

import android.os.Handler;

import com.weldatra.paysdk.config.UrlConfig;
import com.weldatra.paysdk.entity.PayStatus;
import com.weldatra.paysdk.net.client.ServerRequest;

import org.json.JSONObject;

/**
 * Asks which pay methods the server has open for this game. Codes: 80 with PayStatus, 81 with
 * the reason.
 */
public class PayMethodRequest extends ServerRequest {

    public void send(Handler handler) {
        post(UrlConfig.getInstance().getPayMethodUrl(), sessionParams(), handler, 80, 81);
    }

    @Override
    protected Object parse(JSONObject answer) {
        return new PayStatus("1".equals(answer.optString("alipay")), "1".equals(answer.optString("wx")));
    }
}

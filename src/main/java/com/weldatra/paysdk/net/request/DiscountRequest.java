package com.weldatra.paysdk.net.request;

import android.os.Handler;

import com.weldatra.paysdk.config.UrlConfig;
import com.weldatra.paysdk.entity.DiscountInfo;
import com.weldatra.paysdk.net.client.ServerRequest;

import org.json.JSONObject;

/**
 * Asks the session user's discount in this game. Codes: 82 with DiscountInfo, 83 with the reason.
 */
public class DiscountRequest extends ServerRequest {

    public void send(Handler handler) {
        post(UrlConfig.getInstance().getDiscountUrl(), sessionParams(), handler, 82, 83);
    }

    @Override
    protected Object parse(JSONObject answer) {
        return new DiscountInfo(answer.optInt("type"), (float) answer.optDouble("rate", 10));
    }
}

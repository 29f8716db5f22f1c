package com.weldatra.paysdk.net.request;

import android.os.Handler;

import com.weldatra.open.ApiCallback;
import com.weldatra.paysdk.config.UrlConfig;
import com.weldatra.paysdk.net.client.ServerRequest;

import org.json.JSONObject;

import java.util.Map;

/**
 * Asks the largest voucher deduction the session user can use on the game's order. Codes: 121
 * with it as a String ("0" for none), 128 with the reason.
 */
public class DjjInfoRequest extends ServerRequest {

    public void send(Handler handler) {
        Map<String, String> params = sessionParams();
        params.put("price", ApiCallback.order().getGoodsPriceYuan());
        post(UrlConfig.getInstance().getDjjInfoUrl(), params, handler, 121, 128);
    }

    @Override
    protected Object parse(JSONObject answer) {
        return answer.optString("max", "0");
    }
}

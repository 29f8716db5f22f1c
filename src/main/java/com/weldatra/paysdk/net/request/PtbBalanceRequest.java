package com.weldatra.paysdk.net.request;

import android.os.Handler;

import com.weldatra.paysdk.config.UrlConfig;
import com.weldatra.paysdk.entity.UserPtbInfo;
import com.weldatra.paysdk.net.client.ServerRequest;

import org.json.JSONObject;

/**
 * Asks the session user's platform-coin and bound-coin balances. Codes: 24 with UserPtbInfo, 25
 * with the reason.
 */
public class PtbBalanceRequest extends ServerRequest {

    public void send(Handler handler) {
        post(UrlConfig.getInstance().getPtbBalanceUrl(), sessionParams(), handler, 24, 25);
    }

    @Override
    protected Object parse(JSONObject answer) {
        return new UserPtbInfo((float) answer.optDouble("ptb", 0), (float) answer.optDouble("bind", 0));
    }
}

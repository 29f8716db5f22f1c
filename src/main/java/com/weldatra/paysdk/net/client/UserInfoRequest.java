package com.weldatra.paysdk.net.client;

import android.os.Handler;

/**
 * Asks for a user's info. Codes: 42 with the server's answer (a JSONObject), 43 with the reason.
 */
public class UserInfoRequest extends SignedRequest {

    public UserInfoRequest(Handler handler) {
        super(handler, 42, 43);
    }
}

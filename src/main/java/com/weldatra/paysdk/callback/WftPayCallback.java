package com.weldatra.paysdk.callback;

/**
 * A WeChat payment's result: "0" paid, anything else not.
 */
public interface WftPayCallback {

    void onResult(String code);
}

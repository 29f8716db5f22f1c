package com.weldatra.open;

/**
 * The game's pay callback: "0" paid, "1" or "2" not confirmed, "-1" cancelled or failed.
 */
public interface PayCallback {

    void callback(String result);
}

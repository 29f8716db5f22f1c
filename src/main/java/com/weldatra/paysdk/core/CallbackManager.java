/*
 * Keeps one PayCallback in a lazily made singleton; PayApi.pay replaces it before each pay chooser
 * opens, so only the latest payment's callback is held.
 */
package com.weldatra.paysdk.core;

import com.weldatra.open.PayCallback;

/**
 * Holds the game's pay callback.
 */
public class CallbackManager {

    private static CallbackManager instance;

    private PayCallback callback;

    public static synchronized CallbackManager getInstance() {
        if (instance == null) {
            instance = new CallbackManager();
        }
        return instance;
    }

    public PayCallback getCallback() {
        return callback;
    }

    public void setCallback(PayCallback callback) {
        this.callback = callback;
    }
}

package com.weldatra.open;

/**
 * The game's init observer.
 */
public interface IGPSDKInitObsv {

    void onInitSuccess();

    void onInitFailed(String reason);
}

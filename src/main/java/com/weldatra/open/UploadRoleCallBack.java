package com.weldatra.open;

/**
 * The game's role upload callback: "1" uploaded, "0" refused.
 */
public interface UploadRoleCallBack {

    void onUploadComplete(String result);
}

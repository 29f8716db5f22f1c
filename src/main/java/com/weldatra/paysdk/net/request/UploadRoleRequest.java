/*
 * Sends the player's server and role to the upload URL on top of the session params and answers
 * 102 or 103 on the caller's handler. parse is not overridden, so 102 carries the whole JSON
 * answer.
 */
package com.weldatra.paysdk.net.request;

import android.os.Handler;

import com.weldatra.paysdk.config.UrlConfig;
import com.weldatra.paysdk.net.client.ServerRequest;

import java.util.Map;

/**
 * Uploads the player's role. Codes: 102 stored, 103 refused (with the reason).
 */
public class UploadRoleRequest extends ServerRequest {

    private String serverId;
    private String serverName;
    private String roleId;
    private String roleName;
    private String roleLevel;
    private String userId;

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void send(Handler handler) {
        Map<String, String> params = sessionParams();
        // Replaces the session's user_id unconditionally. If setUserId was never called, the value
        // is null and ParamEncoder drops the key, so the body has no user_id at all, unlike
        // RechargeRequest, which keeps the session's.
        params.put("user_id", userId);
        params.put("server_id", serverId);
        params.put("server_name", serverName);
        params.put("role_id", roleId);
        params.put("role_name", roleName);
        params.put("role_level", roleLevel);
        post(UrlConfig.getInstance().getUploadRoleUrl(), params, handler, 102, 103);
    }
}

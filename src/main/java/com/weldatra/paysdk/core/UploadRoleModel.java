/*
 * Holds one role's ids, names and level and uploads them when submitRole is called, reporting the
 * outcome to the stored UploadRoleCallBack. The request's reply arrives on uploadHandler, which
 * maps message 102 to "1" and 103 to "0"; with no callback the reply is ignored.
 */
package com.weldatra.paysdk.core;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.weldatra.open.UploadRoleCallBack;
import com.weldatra.paysdk.net.request.UploadRoleRequest;
import com.weldatra.paysdk.utils.Logger;

public class UploadRoleModel {

    String roleId;

    String userId;

    String serverId;

    String serverName;

    String roleName;

    String roleLevel;

    UploadRoleCallBack callback = null;

    /**
     * Handler() binds to the Looper of the thread constructing this model, so construction must
     * happen on a thread with a Looper, and the callback then runs on that thread.
     */
    private Handler uploadHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 102:
                    if (getCallback() == null) {
                        return;
                    }
                    getCallback().onUploadComplete("1");
                    break;
                case 103:
                    if (getCallback() == null) {
                        return;
                    }
                    getCallback().onUploadComplete("0");
                    break;
            }
        }
    };

    public UploadRoleModel(String roleId, String userId, String serverId, String serverName, String roleName,
            String roleLevel, UploadRoleCallBack callback) {
        // Only logs when serverName or roleLevel is null; the values are still stored and sent as
        // they are.
        if (null == serverName || null == roleLevel) {
            Logger.error("UploadRole", "fun#uploadRole userId、roleLevel、serverName must be not null" + "\n" + "serverName" + "\t"
                    + serverName + "\n" + "roleName" + "\t" + roleName + "\n" + "roleLevel" + "\t" + roleLevel);
        }
        this.userId = userId;
        this.roleId = roleId;
        this.serverId = serverId;
        this.serverName = serverName;
        this.roleName = roleName;
        this.roleLevel = roleLevel;
        this.callback = callback;
    }

    public void submitRole() {
        // Uploads only for a logged-in user with a non-empty token; otherwise it logs and the
        // callback is never called.
        if (UserManager.getInstance().userModel != null && !TextUtils.isEmpty(UserManager.getInstance().userModel.getToken())) {
            UploadRoleRequest request = new UploadRoleRequest();
            request.setServerName(this.serverName);
            request.setRoleName(this.roleName);
            request.setRoleLevel(this.roleLevel);
            request.setServerId(this.serverId);
            request.setUserId(this.userId);
            request.setRoleId(this.roleId);
            request.send(uploadHandler);
        } else {
            Logger.debug("UploadRole", "请登录");
        }
    }

    public UploadRoleCallBack getCallback() {
        return callback;
    }

}

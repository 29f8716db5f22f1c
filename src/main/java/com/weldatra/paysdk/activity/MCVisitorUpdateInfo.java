/*
 * Sends the new user name and password with the session parameters through SignedRequest when
 * submit is tapped. On code 40 it updates the session's UserModel and closes; any other code shows
 * msg.obj as a toast and keeps the screen open for another try.
 */
package com.weldatra.paysdk.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.weldatra.open.ToastUtil;
import com.weldatra.paysdk.config.UrlConfig;
import com.weldatra.paysdk.core.UserManager;
import com.weldatra.paysdk.net.client.ServerRequest;
import com.weldatra.paysdk.net.client.SignedRequest;

import org.json.JSONObject;

import java.util.Map;

/**
 * A visitor account ("yk_...") sets its user name and password; the server renames the account
 * and the session takes the new name and password.
 */
public class MCVisitorUpdateInfo extends MCBaseActivity {

    private EditText accountInput;
    private EditText passwordInput;

    /**
     * Runs on the main thread that builds the activity, so it may read the input fields and show
     * toasts.
     */
    private final Handler updateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 40) {
                // The account comes from the server's answer, not the typed text, so the session
                // holds the name the server kept.
                UserManager.getInstance().userModel.setAccount(((JSONObject) msg.obj).optString("account"));
                // The password is read from the field again when the answer arrives, trimmed as it
                // was when sent; MessageListRequest.reLogin later logs in with this pair.
                UserManager.getInstance().userModel.setPassword(passwordInput.getText().toString().trim());
                ToastUtil.show(MCVisitorUpdateInfo.this, "设置成功");
                finish();
            } else {
                ToastUtil.show(MCVisitorUpdateInfo.this, (String) msg.obj);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId("activity_mch_visitor_update"));
        ((TextView) findViewById(getViewId("tv_mch_header_title"))).setText("设置用户名");
        findViewById(getViewId("iv_mch_header_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        accountInput = (EditText) findViewById(getViewId("edt_mch_visitor_account"));
        passwordInput = (EditText) findViewById(getViewId("edt_mch_visitor_password"));
        findViewById(getViewId("btn_mch_visitor_submit")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> params = ServerRequest.sessionParams();
                // Both values are trimmed and sent as they stand, empty or not; each tap posts a
                // new request.
                params.put("new_account", accountInput.getText().toString().trim());
                params.put("password", passwordInput.getText().toString().trim());
                new SignedRequest(updateHandler).post(UrlConfig.getInstance().getVisitorUpdateUrl(), params);
            }
        });
    }
}

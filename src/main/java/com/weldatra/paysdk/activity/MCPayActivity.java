package com.weldatra.paysdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.weldatra.paysdk.core.ChoosePayModel;

/**
 * The pay chooser's screen, opened by the game's pay start.
 */
public class MCPayActivity extends MCBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId("activity_mch_choose_pay"));
        new ChoosePayModel(this, findViewById(android.R.id.content));
    }

    /**
     * The voucher picker (request 1) returns the chosen voucher, which goes with the next order.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            ((TextView) findViewById(getViewId("tv_djj_id_hidden"))).setText(data.getStringExtra("djj_id"));
            ((TextView) findViewById(getViewId("txt_mch_djj"))).setText("已选代金券，抵扣" + data.getStringExtra("djj_money") + "元");
        }
    }
}

/*
 * Lists the session user's vouchers for a price and hands the picked one back to its caller.
 * onCreate posts the session parameters and price through SignedRequest. listHandler turns the
 * answer's "list" array into text rows and keeps each voucher object in the same order, so a
 * tapped row's position finds its voucher.
 */
package com.weldatra.paysdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.weldatra.open.ToastUtil;
import com.weldatra.paysdk.config.UrlConfig;
import com.weldatra.paysdk.net.client.ServerRequest;
import com.weldatra.paysdk.net.client.SignedRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The voucher picker: the session user's vouchers usable at the "initMoney" price. A pick returns
 * RESULT_OK with "djj_id" and "djj_money".
 */
public class MCDjjActivity extends MCBaseActivity {

    /**
     * Voucher objects in row order; the click listener indexes this list by row position, so it
     * must grow in step with the rows.
     */
    private final List<JSONObject> vouchers = new ArrayList<>();

    /**
     * Created with no Looper argument, so it runs on the main thread that builds the activity,
     * where views and toasts may be touched.
     */
    private final Handler listHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Any code other than 40 is a failure, and msg.obj is shown as its reason.
            if (msg.what != 40) {
                ToastUtil.show(MCDjjActivity.this, "获取代金券失败:" + msg.obj);
                return;
            }
            JSONArray list = ((JSONObject) msg.obj).optJSONArray("list");
            List<String> rows = new ArrayList<>();
            for (int i = 0; list != null && i < list.length(); i++) {
                JSONObject voucher = list.optJSONObject(i);
                vouchers.add(voucher);
                // E.g. money "5" and limit "30" make the row "5元代金券（满30元可用）".
                rows.add(voucher.optString("money") + "元代金券（满" + voucher.optString("limit") + "元可用）");
            }
            if (rows.isEmpty()) {
                ToastUtil.show(MCDjjActivity.this, "暂无可用代金券");
            }
            ListView listView = (ListView) findViewById(getViewId("list_mch_djj"));
            listView.setAdapter(new ArrayAdapter<>(MCDjjActivity.this, android.R.layout.simple_list_item_1, rows));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId("activity_mch_djj"));
        ((TextView) findViewById(getViewId("tv_mch_header_title"))).setText("选择代金券");
        ImageView back = (ImageView) findViewById(getViewId("iv_mch_header_back"));
        back.setVisibility(View.VISIBLE);
        // Closing by the back arrow sets no result, so the caller sees RESULT_CANCELED and keeps
        // its earlier voucher text.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(getViewId("iv_mch_header_close")).setVisibility(View.GONE);
        ((ListView) findViewById(getViewId("list_mch_djj"))).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                data.putExtra("djj_id", vouchers.get(position).optString("id"));
                data.putExtra("djj_money", vouchers.get(position).optString("money"));
                setResult(RESULT_OK, data);
                finish();
            }
        });
        Map<String, String> params = ServerRequest.sessionParams();
        // The price the list is asked for comes from the opener's "initMoney" extra.
        params.put("price", getIntent().getStringExtra("initMoney"));
        new SignedRequest(listHandler).post(UrlConfig.getInstance().getDjjListUrl(), params);
    }
}

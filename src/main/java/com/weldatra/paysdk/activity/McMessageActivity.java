/*
 * Shows a list of messages that arrive as a JSON string in the "info" Intent extra, in an
 * XListView with pull-to-refresh. onCreate sets up the header and the list, then
 * refreshWhenLoggedIn re-logs in through MessageListRequest when the user token is empty, or else
 * goes straight to refreshMessageList. That method parses the stored JSON into the shared messages
 * list and builds a new adapter. Tapping a row marks the message read on the server and in the
 * row, then shows it in a dialog. A pull refresh parses the same Intent string again.
 */
package com.weldatra.paysdk.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.weldatra.open.ToastUtil;
import com.weldatra.paysdk.adapter.MessageAdapter;
import com.weldatra.paysdk.core.MessageListRequest;
import com.weldatra.paysdk.core.UserManager;
import com.weldatra.paysdk.dialog.DialogUtil;
import com.weldatra.paysdk.net.request.SdkMessageProgress;
import com.weldatra.paysdk.utils.Logger;
import com.weldatra.paysdk.utils.ResUtil;
import com.weldatra.paysdk.view.xlist.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class McMessageActivity extends MCBaseActivity implements XListView.XListViewListener {
    private XListView listView;
    private SimpleAdapter adapter;
    /**
     * Raw JSON from the launching Intent; it is parsed on every refresh and never replaced.
     */
    private String messageInfo;
    /**
     * Backing list for the adapter; refreshMessageList clears and refills it.
     */
    private List<Map<String, String>> messages = new ArrayList<>();
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }

    };

    /**
     * 判断用户token是否为空，为空时先重新登录再刷新
     */
    private void refreshWhenLoggedIn() {

        // If re-login fails, the callback closes the activity, so the list is shown only once a
        // token exists.
        if (TextUtils.isEmpty(UserManager.getInstance().getToken())) {
            new MessageListRequest(this).reLogin(new MessageListRequest.ReLoginCallback() {
                @Override
                public void onResult(boolean success) {
                    if (success) {
                        /**
                         * 获取消息列表
                         *
                         */
                        refreshMessageList();
                    } else {
                        ToastUtil.show(McMessageActivity.this, "获取消息失败,请登录");
                        finish();
                    }
                }
            });
        } else {
            /**
             * 获取消息列表
             *
             */
            refreshMessageList();
        }
    }

    /**
     * 刷新用户消息列表
     */
    private void refreshMessageList() {
        // Cleared first so that a refresh replaces the rows instead of adding to them.
        messages.clear();

        Logger.d("McMessageActivity", "Refresh function is excuted");
        try {
            // Malformed JSON throws JSONException, which the outer catch handles; the list stays
            // empty and the no-messages toast appears.
            JSONObject jsonObject = new JSONObject(messageInfo);
            int status = jsonObject.getInt("status");
            Logger.d("McMessageActivity", "status=" + status);
            // Only status 1 fills the list; any other status leaves it empty.
            if (status == 1) {
                try {
                    JSONArray jsonArray = jsonObject.getJSONArray("return_msg");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        Map<String, String> message = new HashMap<>();
                        JSONObject jo = jsonArray.getJSONObject(i);

                        // optString turns a missing key into an empty string, so every map holds
                        // all seven keys.
                        message.put("game_id", jo.optString("game_id"));
                        message.put("content", jo.optString("content"));
                        message.put("id", jo.optString("id"));
                        message.put("game_name", jo.optString("game_name"));
                        message.put("title", jo.optString("title"));
                        // creat_time is in seconds; passing null as the pattern makes formatTime
                        // use its default format.
                        message.put("creat_time", formatTime((jo.optString("creat_time")), null));
                        message.put("user_id", jo.optString("user_id"));
                        messages.add(message);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.e("McMessageActivity", "queryPacksList: " + messages.toString());

        if (messages.size() == 0) {
            ToastUtil.show(this, "暂时没有收到消息");
        }
        /**
         * 对接适配器
         */
        adapter = new MessageAdapter(
                this,
                messages,
                ResUtil.getLayoutId(this, "item_mch_message"),
                new String[]{
                        "title",
                        "game_id",
                        "content",
                        "creat_time"
                },

                new int[]{
                        ResUtil.getId(this,
                                "txt_mch_title"),
                        ResUtil.getId(this,
                                "txt_mch_id"),
                        ResUtil.getId(this,
                                "txt_mch_desc"),
                        ResUtil.getId(this,
                                "txt_mch_pack_effective"),
                }

        );
        // The four keys map to view IDs by position: title, game_id, content and creat_time fill
        // the title, id, description and effective-time views in that order.
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new MessageItemClickListener());
    }

    // 秒级时间戳转日期字符串
    public String formatTime(String ms, String pattern) {
        // Returns an empty string for empty text or the text "null", which optString returns for a
        // JSON null.
        if (ms == null || ms.isEmpty() || ms.equals("null")) {
            return "";
        }
        if (pattern == null || pattern.isEmpty()) {
            pattern = "yyyy-MM-dd HH:mm:ss";
        }
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        // Appending "000" turns seconds into milliseconds, e.g. "1234567890" becomes
        // 1234567890000; non-numeric text throws NumberFormatException.
        Date date = new Date(Long.valueOf(ms + "000"));
        return format.format(date);
    }

    /**
     * 设置Item_Click事件的监听器
     */
    class MessageItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // Subtracts 1 so that list position 1 maps to the first message, offsetting the row
            // that comes before the data.
            Map<String, String> message = (Map<String, String>) adapter.getItem(position - 1);


            SdkMessageProgress sdkMessageProgress = new SdkMessageProgress();
            // Reports the message as read on the server, identified by its id.
            sdkMessageProgress.postArticle(message.get("id"));

            //点击后立即切换按钮背景为已读状态
            TextView textView = (TextView) view.findViewById(ResUtil.getId(McMessageActivity.this, "btn_mch_read"));
            // Recolors only this row's view; the stored message map is left unchanged.
            textView.setBackgroundResource(ResUtil.getDrawableId(McMessageActivity.this, "oval_green"));


            // The activity is passed as the dialog's context and again as a further argument, with
            // the button text last.
            DialogUtil.showMessageDialog(McMessageActivity.this, message.get("title"), message.get("content"), McMessageActivity.this, "知道了!");


        }
    }

    /**
     * 下拉刷新：刷新数据后结束刷新状态
     */

    @Override
    public void onRefresh() {
        // Parses the same Intent JSON again, then ends the pull-refresh indicator if it is still
        // showing.
        refreshMessageList();
        if (listView.getPullRefreshing()) {
            listView.stopRefresh();
        }
        Logger.d("McMessageActivity", "Refresh is excute！");
    }


    /**
     * ListView加载更多的监听器，暂不支持加载更多
     */
    @Override
    public void onLoadMore() {

    }

    /**
     * Back just closes the activity; no result is sent anywhere.
     */
    View.OnClickListener backClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            McMessageActivity.this.finish();
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResUtil.getLayoutId(this, "activity_mch_message"));
        messageInfo = getIntent().getStringExtra("info");
        Log.e("McMessageActivity", "onCreate: " + messageInfo);
        /**
         * 替换Header
         *
         */
        final TextView headerTitle = (TextView) findViewById(ResUtil.getId(this, "tv_mch_header_title"));
        // Centers the shared header title and sets the page heading.
        headerTitle.setGravity(Gravity.CENTER);
        headerTitle.setText("消息中心");

        ImageView backView = (ImageView) findViewById(ResUtil.getId(this, "iv_mch_header_back"));
        backView.setVisibility(View.VISIBLE);
        backView.setOnClickListener(backClickListener);

        ImageView closeView = (ImageView) findViewById(ResUtil.getId(this, "iv_mch_header_close"));
        closeView.setVisibility(View.GONE);


        /**
         * 初始化XListview组件
         */
        listView = (XListView) findViewById(ResUtil.getId(this, "xlistview_mch_message"));
        // Registers this activity for the list's onRefresh and onLoadMore callbacks before the
        // first load.
        listView.setXListViewListener(this);


        /**
         * 获取消息列表
         */
        refreshWhenLoggedIn();
    }
}

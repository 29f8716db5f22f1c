/*
 * Shows a QR-code recharge page in a WebView and polls the server for the order's status. onCreate
 * reads the pay bean and the "type" extra, wires the close button and calls loadPayPage, which
 * builds the same path-style URL as the wap pay page. When a finished page's URL contains the
 * pay_qr path, onPageFinished takes the order id from that URL and schedules an OrderQuery every
 * five seconds on a single-thread scheduler. resultHandler is passed to each query, and on code
 * 104 it finishes the activity. Polling runs until onDestroy shuts the scheduler down or a later
 * pay_qr load replaces the task.
 */
package com.weldatra.paysdk.activity;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.weldatra.open.ToastUtil;
import com.weldatra.paysdk.core.pay.AndroidPayBean;
import com.weldatra.paysdk.net.request.OrderQuery;
import com.weldatra.paysdk.utils.Logger;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * 扫码充值页面，定时查询订单状态
 */
public class MCAndroidWapSMPayActivity extends MCBaseActivity {


    private AndroidPayBean payBean;//支付信息
    private WebView webView;
    private String payType;


    private ImageView closeButton;//关闭按钮


    //定时扫描订单状态
    private ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
    /**
     * Handle to the current polling task, kept so that loading the QR page again cancels the old
     * poll instead of stacking a second one; the single-thread scheduler above is shut down in
     * onDestroy and cannot be reused.
     */
    private ScheduledFuture<?> orderPolling;

    // 处理订单查询结果
    private Handler resultHandler = new Handler() {
        // The Handler is created in a field initializer on the main thread, so handleMessage runs
        // there even though queries start on the scheduler thread.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.e("MCAndroidWapPayActivity", "handleMessage: " + msg.what);
            switch (msg.what) {
                // 104 is logged as success; finishing leads to onDestroy, which stops polling.
                case 104:
                    Log.e("MCAndroidWapPayActivity", "handleMessage: 微信扫码充值已成功");

                    MCAndroidWapSMPayActivity.this.finish();
                    break;
                // 105 is logged as not yet paid; polling just continues.
                case 105:
                    Log.e("MCAndroidWapPayActivity", "handleMessage: 微信扫码充值还未成功");
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * 提取url中第7段及之后的路径
     *
     * @param url 包含/的字符串
     * @return 第7段及之后以/连接的字符串
     */
    public static String extractPathTail(String url) {
        String[] parts = url.split("/");
        // With fewer than 5 parts the result is empty; with 5 or 6 parts the loop below never
        // runs, so the result is also empty.
        if (parts.length < 5) {
            return "";
        }

        StringBuilder pathTail = new StringBuilder();
        for (int i = 6; i < parts.length; i++) {
            // A slash goes only between segments, never before the first one.
            if (i > 6) {
                pathTail.append("/");
            }
            pathTail.append(parts[i]);
        }

        return pathTail.toString();
    }


    /**
     * 加载支付页面
     */
    private void loadPayPage() {
        if (payBean == null) {
            Logger.d("MCAndroidWapPayActivity", "bean is null");
            return;
        }
        //支持网页弹窗提示框
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setUseWideViewPort(true);
        //支持本地缓存
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        //去掉滚动条
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setScrollbarFadingEnabled(true);
        //支持javascript
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        /**
         * 记录时间戳
         */
        String date = System.currentTimeMillis() + "";

        Map<String, String> extraHeaders = new HashMap<>();
        extraHeaders.put("Referer", "https://pay.example");
        String domain = "https://pay.example";

        String gameName = payBean.getGameName();
        // Same /key/value layout as the wap pay page; the encoded fields are the ones that may
        // contain spaces or slashes.
        String payUrl = domain + "/media.php?s=/recharge/bindptbPay" +
                "/account_name/" + Uri.encode(payBean.getAccount()) + "/gname/" + Uri.encode(gameName) +
                "/money2/" + payBean.getAmount() + "/account_qq/" + payBean.getAccountQq() + "/account_wx/" + payBean.getAccountWx() +
                "/gameservername/" + Uri.encode(payBean.getServerInfo()) + "/time/" + Uri.encode(convertTimeStamp(date)) +
                "/user/" + "demoh5" + "/flag/" + "h5yx" + "/paycode/" + payBean.getPayType() +
                "/pay_type/hbcz/type/" + payType;

        Logger.d("MCAndroidWapPayActivity", "get拼接的链接=" + payUrl);
        webView.loadUrl(payUrl);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
                // Returns the default result, so the WebView loads every URL itself and no scheme
                // links are intercepted here.
                return super.shouldOverrideUrlLoading(webView, request);
            }

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap favicon) {
                super.onPageStarted(webView, url, favicon);
                String currentUrl = webView.getUrl();
                Log.e("MCAndroidWapPayActivity", "onPageStarted: 当前网址: " + currentUrl);

                // Reaching the cashier return page closes the activity; finishing also ends
                // polling through onDestroy.
                if (currentUrl.contains("unitradeprod.alipay.com/acq/cashierReturn.htm")) {
                    Log.e("MCAndroidWapPayActivity", "onPageStarted: return");
                    finish();
                }
            }

            @Override
            public void onPageFinished(WebView view, final String url) {
                super.onPageFinished(view, url);
                Log.e("MCAndroidWapPayActivity", "onPageFinished: " + url);
                // Only the QR page starts polling, because its URL carries the order id.
                if (url.contains("https://pay.example/sdk.php/TestApi/pay_qr")) {
                    String pathTail = extractPathTail(url);
                    Log.e("MCAndroidWapPayActivity", "onPageFinished: "+pathTail );
                    // In the tail from extractPathTail, segments[1] is the split part at index 7
                    // of the full URL, e.g. "e" for "d/e/f". The URL therefore needs at least 8
                    // slash-separated parts, or this indexing throws.
                    String[] segments = pathTail.split("/");

                    Log.e("MCAndroidWapPayActivity", "onPageFinished: "+segments[1]);
                    String orderId = segments[1];
                    /**
                     * 扫描订单状态
                     */
                    if (orderPolling != null) {
                        // cancel(false) lets a query that is already running finish, but stops
                        // later runs, so only one polling task stays active.
                        orderPolling.cancel(false);
                    }
                    // An initial delay of 0 sends the first query at once, then one every 5
                    // seconds on the scheduler thread.
                    orderPolling = scheduler.scheduleAtFixedRate(new Runnable() {
                        @Override
                        public void run() {

                            // A new OrderQuery is made on each run, so no request object is shared
                            // between runs.
                            OrderQuery orderQuery = new OrderQuery();
                            orderQuery.setOrderId(orderId);
                            orderQuery.post(resultHandler);

                            /**
                             * 每五秒，查看一次订单
                             */

                        }
                    }, 0, 5, TimeUnit.SECONDS);

                }
            }
        });



    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId("activity_mch_pay_activity"));
        payBean = (AndroidPayBean) getIntent().getSerializableExtra("AndroidPayBean");
        webView = (WebView) findViewById(getViewId("mch_webView"));
        payType = getIntent().getStringExtra("type");
        closeButton = (ImageView) findViewById(getViewId("mch_tv_login_close"));
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The user's cancel path: finish triggers onDestroy, which stops the poll.
                MCAndroidWapSMPayActivity.this.finish();
                ToastUtil.show(MCAndroidWapSMPayActivity.this, "取消扫码支付");
            }
        });

        loadPayPage();

    }


    /**
     * 时间转换
     *
     * @param timeStampStr
     * @return
     */
    private static String convertTimeStamp(String timeStampStr) {
        if (timeStampStr == null || timeStampStr.equals("")) {
            return "";
        }
        // A 10-digit seconds value is padded to milliseconds; the 13-digit currentTimeMillis
        // string passed in skips this.
        if (timeStampStr.length() == 10) {
            timeStampStr += "000";
        }
        DateFormat dateFormat = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
        long timeStamp = Long.parseLong(timeStampStr);//时间戳String 转long
        return dateFormat.format(timeStamp);
    }

    @Override
    protected void onDestroy() {
        // shutdownNow cancels the pending periodic task and interrupts a running one, so polling
        // does not outlive the activity.
        super.onDestroy();
        //停止扫描订单状态
        scheduler.shutdownNow();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.d("MCAndroidWapPayActivity", "onPause");
    }

    @Override
    protected void onResume() {
        super.onResume();

        Logger.d("MCAndroidWapPayActivity", "onResume");
    }
}

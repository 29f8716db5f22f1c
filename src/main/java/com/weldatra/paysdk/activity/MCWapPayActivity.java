package com.weldatra.paysdk.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.weldatra.open.ApiCallback;
import com.weldatra.open.FlagControl;
import com.weldatra.open.ToastUtil;
import com.weldatra.paysdk.dialog.MCTipDialog;
import com.weldatra.paysdk.entity.WxOrderInfo;
import com.weldatra.paysdk.net.request.OrderQuery;
import com.weldatra.paysdk.utils.LoadingUtils;
import com.weldatra.paysdk.utils.Logger;
import com.weldatra.paysdk.utils.ResUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 微信wap支付页面，拉起微信客户端支付并查询支付结果
 */
public class MCWapPayActivity extends MCBaseActivity {
    private WxOrderInfo wxOrderInfo;
    private WebView webView;
    private ProgressBar progressBar;
    /**
     * Starts true and is cleared in onPause, so onResume queries the order only after at least one
     * pause, not on the first resume.
     */
    private boolean isActive = true;
    private MCTipDialog tipDialog;

    private Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Success records the payment, using the order id and the price from
                // ApiCallback.order(), before reporting "0" and closing.
                case 104://查询支付成功
                    if (tipDialog != null)
                        tipDialog.dismiss();
                    LoadingUtils.init(MCWapPayActivity.this);
                    LoadingUtils.recordPayment(wxOrderInfo.getOrderId(), "WxPay", ApiCallback.order().getFloatGoodsPriceYuan());
                    ApiCallback.mWFTWapPayCallback.onResult("0");
                    finish();
                    break;
                // Reports "1" and closes the page, so the caller gets a failure result.
                case 105://查询支付未成功
                    if (tipDialog != null)
                        tipDialog.dismiss();
                    ApiCallback.mWFTWapPayCallback.onResult("1");
                    finish();
                    break;
                // Other codes leave the tip dialog up and the activity open.
                default:
                    break;
            }
        }
    };

    class PayResultBridge {
        @JavascriptInterface
        public void getPayResult(String result) {
            Logger.log("MCWapPayActivity", "result: " + result);
            // Only the exact string "succeed" leads to a server check; any other value reports "1"
            // and closes at once.
            if (result.equals("succeed")) {
                // 页面的结果以服务器为准：查询订单，由resultHandler回调并关闭页面
                OrderQuery orderQuery = new OrderQuery();
                orderQuery.setOrderId(wxOrderInfo.getOrderId());
                orderQuery.post(resultHandler);
            } else {
                ApiCallback.mWFTWapPayCallback.onResult("1");
                finish();
            }
        }
    }

    class PayChromeClient extends WebChromeClient {
        @Override
        public void onCloseWindow(WebView view) {
            super.onCloseWindow(view);
        }

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {

            // Returning true without ever sending resultMsg means a window.open request never gets
            // a new window.
            return true;
        }
    }

    private void initViews() {
        webView = (WebView) findViewById(getViewId("mch_webview"));
        progressBar = (ProgressBar) findViewById(ResUtil.getId(this,
                "pro_web_progress"));
        loadPayPage();
    }

    private void loadPayPage() {
        if (wxOrderInfo == null) {
            Logger.d("MCWapPayActivity", "wxOrderInfo is null!");
            return;
        }
        // Automatic JavaScript window opening is enabled for every pay type except "jft".
        if (!wxOrderInfo.getPayType().equals("jft")) {
            //支持网页弹窗提示框
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        }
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
        // 供页面JS回调支付结果
        webView.addJavascriptInterface(new PayResultBridge(), "mengchuang");
        webView.setWebChromeClient(new PayChromeClient());
        WebViewClient webViewClient = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("weixin://wap/pay?")) {
                    try {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                    } catch (Exception e) {
                        Logger.d("MCWapPayActivity", e.toString());
                        ToastUtil.show(MCWapPayActivity.this, "没有安装微信客户端");
                    }
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The bar is shown and reset at each navigation start and hidden on finish;
                // nothing here updates it in between.
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(0);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
            }

            // Cancelling makes the WebView abort the load instead of continuing over a certificate
            // error.
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler sslErrorHandler, SslError sslError) {
                //证书错误时取消加载
                sslErrorHandler.cancel();
            }
        };
        webView.setWebViewClient(webViewClient);
        // Only "wx" sends the order's Referer header; other pay types load the URL without extra
        // headers.
        if (wxOrderInfo.getPayType().equals("wx")) {
            Map<String, String> extraHeaders = new HashMap<String, String>();
            extraHeaders.put("Referer", wxOrderInfo.getReferer());
            webView.loadUrl(wxOrderInfo.getUrl(), extraHeaders);
        } else {
            webView.loadUrl(wxOrderInfo.getUrl());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId("activity_mch_webview"));
        // Cleared while this page is open and set back to true in onDestroy.
        FlagControl.flag = false;
        wxOrderInfo = (WxOrderInfo) getIntent().getSerializableExtra("WXOrderInfo");
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        FlagControl.flag = true;

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through WebView history; only with no history left does it report "1"
        // and let the default handling close the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            ApiCallback.mWFTWapPayCallback.onResult("1");
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        isActive = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning after a pause, for example from the external pay app, on a "wx" order shows a
        // waiting dialog and asks the server for the result; resultHandler dismisses the dialog.
        if (wxOrderInfo != null && !isActive && wxOrderInfo.getPayType().equals("wx")) {
            tipDialog = new MCTipDialog.MCTipDialogBuilder()
                    .setMessage("正在获取支付结果...")
                    .show(this, getFragmentManager());
            OrderQuery orderQuery = new OrderQuery();
            orderQuery.setOrderId(wxOrderInfo.getOrderId());
            orderQuery.post(resultHandler);
        }
    }
}

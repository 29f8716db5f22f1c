package com.weldatra.paysdk.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.weldatra.open.ToastUtil;
import com.weldatra.paysdk.core.pay.AndroidPayBean;
import com.weldatra.paysdk.dialog.MCTipDialog;
import com.weldatra.paysdk.utils.LoadingDialog;
import com.weldatra.paysdk.utils.Logger;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * 针对安卓的自定义浏览器，加载充值页面并拉起微信/支付宝客户端
 */
public class MCAndroidWapPayActivity extends MCBaseActivity {

    MCTipDialog tipDialog;

    private AndroidPayBean payBean;//支付信息
    private WebView webView;
    /**
     * Raw "type" Intent extra, appended unencoded as the last URL segment; a missing extra becomes
     * the text "null" through string concatenation.
     */
    String payType;

    /**
     * 时间转换
     *
     * @param timeStampStr
     * @return
     */
    private static String convertTimeStamp(String timeStampStr) {
        // Null or empty input gives an empty string; any other non-numeric text makes
        // Long.parseLong throw NumberFormatException.
        if (timeStampStr == null || timeStampStr.equals("")) {
            return "";
        }
        // A 10-digit value is read as seconds and padded to milliseconds, e.g. "1234567890"
        // becomes "1234567890000"; the 13-digit currentTimeMillis string used by the caller skips
        // this branch.
        if (timeStampStr.length() == 10) {
            timeStampStr += "000";
        }
        // Two-digit year, formatted in the device's default time zone; the result contains a space
        // and colons, which is why the caller URI-encodes it.
        DateFormat dateFormat = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
        long timeStamp = Long.parseLong(timeStampStr);//时间戳String 转long
        // DateFormat.format(Object) accepts the boxed long as a millisecond count.
        return dateFormat.format(timeStamp);
    }

    /**
     * 加载支付页面
     */
    private void loadPayPage() {
        // Without the bean there is nothing to build the URL from, so the WebView stays blank.
        if (payBean == null) {
            Logger.d("MCAndroidWapPayActivity", "bean is null");
            return;
        }
        //支持网页弹窗提示框
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setUseWideViewPort(true);
        //支持本地缓存
        webView.getSettings().setAppCacheEnabled(true);
        // LOAD_CACHE_ELSE_NETWORK uses any cached copy, even an expired one, before going to the
        // network.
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

        //附上请求头
        Map<String, String> extraHeaders = new HashMap<>();
        // The headers map applies only to this first loadUrl request; later navigations inside the
        // page are not sent these headers by this code.
        extraHeaders.put("Referer", "https://pay.example");
        String domain = "https://pay.example";
        // Parameters are /key/value path segments; account, game name, server info and the
        // formatted time are URI-encoded because they may hold spaces or slashes, while amount,
        // QQ, WX, pay code and type are inserted as-is.
        String payUrl = domain + "/media.php?s=/recharge/bindptbPay" +
                "/account_name/" + Uri.encode(payBean.getAccount()) + "/gname/" + Uri.encode(payBean.getGameName()) +
                "/money2/" + payBean.getAmount() + "/account_qq/" + payBean.getAccountQq() + "/account_wx/" + payBean.getAccountWx() +
                "/gameservername/" + Uri.encode(payBean.getServerInfo()) + "/time/" + Uri.encode(convertTimeStamp(date)) +
                "/user/" + "demoh5" + "/flag/" + "h5yx" + "/paycode/" + payBean.getPayType() +
                "/pay_type/hbcz/type/" + payType;

        Logger.d("MCAndroidWapPayActivity", "get拼接的链接=" + payUrl);

        webView.loadUrl(payUrl, extraHeaders);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.d("打印链接", url);
                if (url.startsWith("weixin://wap/pay?")) {
                    try {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                    } catch (Exception e) {
                        ToastUtil.show(MCAndroidWapPayActivity.this, "没有安装微信客户端");
                    }
                    // The loading dialog is dismissed whether or not the app opened, and returning
                    // true stops the WebView from trying to load the custom scheme itself.
                    LoadingDialog.getInstance(getApplicationContext()).dismiss();
                    return true;
                } else if (url.startsWith("alipays://platformapi/startApp")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    } catch (Exception e) {
                        ToastUtil.show(MCAndroidWapPayActivity.this, "没有安装支付宝客户端");
                    }
                    LoadingDialog.getInstance(getApplicationContext()).dismiss();
                    return true;
                }
                // Any other URL falls back to default handling, so the WebView loads it.
                return super.shouldOverrideUrlLoading(view, url);
            }

        });
    }

    /**
     * The null check covers the case where no tip dialog has been shown.
     */
    private void dismissTipDialog() {
        if (tipDialog != null) {
            tipDialog.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId("activity_mch_pay_activity"));
        payBean = (AndroidPayBean) getIntent().getSerializableExtra("AndroidPayBean");
        webView = (WebView) findViewById(getViewId("mch_webView"));
        payType = getIntent().getStringExtra("type");
        loadPayPage();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Finishing on pause ends the activity as soon as the external pay app, or anything else,
        // covers it; no payment result is checked here.
        finish();
        dismissTipDialog();
        Logger.d("MCAndroidWapPayActivity", "onPause");
    }

    @Override
    protected void onResume() {
        super.onResume();
        dismissTipDialog();
        Logger.d("MCAndroidWapPayActivity", "onResume");
    }
}

/*
 * Shows a full-screen dialog that opens a payment page by URL and, while the page is up, polls the
 * order status on a background schedule. The builder puts the page URL and trade number into the
 * arguments. onCreateView loads the page and starts a query every five seconds, and each query
 * hands its result to the handler field. When the handler gets code 104, it closes the loading
 * indicator, reports "0" through the shared pay callback and dismisses the dialog. Dismissal or
 * destruction stops the poller, while reaching the cashier-return address or pressing close
 * finishes the host activity instead.
 */
package com.weldatra.paysdk.dialog;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.weldatra.open.ApiCallback;
import com.weldatra.open.ToastUtil;
import com.weldatra.paysdk.net.request.OrderQuery;
import com.weldatra.paysdk.utils.ResUtil;
import com.weldatra.paysdk.utils.Logger;
import com.weldatra.paysdk.utils.LoadingUtils;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class WxSmDialog extends DialogFragment{
    private View.OnClickListener clickListener;
    private ImageView closeButton;
    private Context context = null;
    private DialogInterface.OnKeyListener keyListener;
    /**
     * This is a single-thread scheduler created along with the fragment and shut down in onDismiss
     * and onDestroy; once shut down, it accepts no new tasks.
     */
    private ScheduledExecutorService executorService = Executors.newScheduledThreadPool(1);
    public WxSmDialog() {}
    public WxSmDialog(Context context) {
        this.context = context;
    }

    public void setKeyListener(DialogInterface.OnKeyListener listener) {
        this.keyListener = listener;
    }

    public void setClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity, also when the system rebuilds the dialog through the no-arg constructor.
        context = getActivity();
        setStyle(DialogFragment.STYLE_NO_FRAME, ResUtil.getId(context, "style", "MCCustomDialog"));

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Layout and view ids are resolved by name, so mch_webview and mch_tv_login_close must
        // exist in the layout.
        View root = inflater.inflate(ResUtil.getId(context, "layout", "activity_mch_webview"),container,false);
        WebView webView =(WebView)root.findViewById(ResUtil.getId(context, "id", "mch_webview"));
        closeButton = (ImageView) root.findViewById(ResUtil.getId(context, "id", "mch_tv_login_close"));
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               ((Activity) context).finish();
                ToastUtil.show(context,"取消扫码支付");
            }
        });
        //设置支持Javascript
        webView.getSettings().setJavaScriptEnabled(true);

        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                view.loadUrl(url);
                return false;
            }
        });
        Bundle args = getArguments();
        // Here info is a URL loaded with loadUrl, not markup.
        final String pageUrl = args.getString("info", "");

        // If setTradeNo got a CharSequence that is not a String, getString cannot cast it and
        // returns the default "", so every query would carry an empty trade number.
        final String tradeNo = args.getString("mch_ptb_trade_no", "");

        // Poll the order status every 5 seconds
        executorService.scheduleAtFixedRate(new Runnable() {


                    @Override
                    public void run() {
                        // The first run fires at once because the initial delay is 0, and later
                        // runs follow at 5, 10 and 15 seconds until the executor is shut down;
                        // each run builds a fresh query.
                        OrderQuery orderQuery = new OrderQuery();
                        orderQuery.setTradeNo(tradeNo);
                        // Results come back through handler, which acts only on code 104.
                        orderQuery.post(handler);
                    }
                }, 0L, 5L, TimeUnit.SECONDS);


        webView.loadUrl(pageUrl);

       webView.setWebViewClient(new WebViewClient() {
           @Override
           public void onPageStarted(WebView view, String url, Bitmap favicon) {
               super.onPageStarted(view, url, favicon);
                // Every page start is checked, and the cashier-return path ends the flow by
                // finishing the host activity and dismissing the dialog.
                String currentUrl = view.getUrl();
               Log.e("WxSmDialog", "onPageStarted: 当前网址: "+currentUrl);
                if(currentUrl.contains("unitradeprod.alipay.com/acq/cashierReturn.htm")){
                    Log.e("WxSmDialog", "onPageStarted: 1211212121212");
                    ((Activity) context).finish();
                    WxSmDialog.this.dismiss();
                }
           }
           @Override
           public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
               return super.shouldOverrideUrlLoading(view, request);
           }
       });
        return root;

    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        // shutdownNow interrupts a running query and drops pending runs; calling it again after
        // onDismiss has no further effect.
        executorService.shutdownNow();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Dismissal stops polling at once, even though the fragment object may still be alive.
        executorService.shutdownNow();
    }

    @Override
    public void onStart() {
        Window window = getDialog().getWindow();
        // The window exists only after the dialog is created, so it is stretched to full screen
        // here.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        window.setGravity(Gravity.CENTER);
        super.onStart();
    }

    /**
     * Chained setters fill one Bundle, and show() builds the dialog with it, adds it under the tag
     * WxSmDialog and returns it, or null when fm is null.
     */
    public static class WxSmDialogBuilder {
        private View.OnClickListener clickListener;
        private DialogInterface.OnKeyListener keyListener;

        private Bundle arguments = new Bundle();


        private WxSmDialog createDialog(Context context) {
            WxSmDialog wxSmDialog = new WxSmDialog(context);
            wxSmDialog.setArguments(arguments);
            wxSmDialog.setKeyListener(keyListener);
            wxSmDialog.setClickListener(clickListener);
            return wxSmDialog;
        }


        public WxSmDialogBuilder setMoney(CharSequence money) {
            arguments.putCharSequence("mch_ptb_money", money);
            return this;
        }

        public WxSmDialogBuilder setInfo(String info) {
            arguments.putCharSequence("info", info);
            return this;
        }

        public WxSmDialog show(Context context, FragmentManager fm) {
            if (fm == null) {
                Logger.e("WxSmDialog", "show error : fragment manager is null.");
                return null;
            }
            WxSmDialog wxSmDialog = createDialog(context);

            Logger.i("WxSmDialog", "show PTBPayResultDialog.");

            FragmentTransaction ft = fm.beginTransaction();
            ft.add(wxSmDialog, "WxSmDialog");
            ft.show(wxSmDialog);
            // commitAllowingStateLoss lets show() proceed after the host has saved its state, but
            // the dialog may then not be restored.
            ft.commitAllowingStateLoss();
            return wxSmDialog;
        }


        public WxSmDialogBuilder setTradeNo(CharSequence tradeNo) {
            // Read back in onCreateView with getString, so pass a String to keep the value.
            arguments.putCharSequence("mch_ptb_trade_no", tradeNo);
            return this;
        }

    }

    /**
     * The no-argument Handler constructor binds the handler to the looper of the thread that
     * creates the fragment, and messages are handled there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                // Only code 104 is acted on; any other what value is ignored, and polling
                // continues.
                case 104: {
                    LoadingUtils.close(context);
                    // The static callback must be set before this code arrives, since it is used
                    // directly.
                    ApiCallback.mWFTWapPayCallback.onResult("0");
                    // dismissAllowingStateLoss works even after the host has saved its state, and
                    // the onDismiss override then stops the poller.
                    WxSmDialog.this.dismissAllowingStateLoss();
                    break;
                }

            }

        }

    };

}

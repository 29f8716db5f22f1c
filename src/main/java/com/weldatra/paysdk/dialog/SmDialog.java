/*
 * Shows a full-screen dialog whose web view renders an HTML string for a scan-to-pay page. The
 * nested builder collects values into a Bundle, creates the fragment and adds it with a
 * transaction. onCreate then sets the host activity as context and applies the style, onCreateView
 * inflates the layout and wires the close button and page watcher, and onStart stretches the
 * window. Both the close button and reaching the cashier-return address finish the host activity,
 * so the dialog lasts only as long as that payment screen.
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

import com.weldatra.open.ToastUtil;
import com.weldatra.paysdk.utils.ResUtil;
import com.weldatra.paysdk.utils.Logger;

/**
 * onCreateView reads its arguments without a null check, so create this dialog through
 * SmDialogBuilder, which always sets them.
 */
public class SmDialog extends DialogFragment{
    private View.OnClickListener clickListener;
    private ImageView closeButton;
    private Context context = null;
    private DialogInterface.OnKeyListener keyListener;

    /**
     * The framework recreates the fragment through this constructor; context stays null until
     * onCreate fills it.
     */
    public SmDialog() {}

    public SmDialog(Context context) {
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
        // Resource ids are looked up by name through context: the host activity, also when the
        // system rebuilds the dialog through the no-arg constructor.
        context = getActivity();
        // The style is looked up by name at runtime, and setStyle has to run here, before the
        // dialog window is built.
        setStyle(DialogFragment.STYLE_NO_FRAME, ResUtil.getId(context, "style", "MCCustomDialog"));
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are found by resource name, so the layout must define mch_webview and
        // mch_tv_login_close for the casts and the listener call below to work.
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
        // info holds HTML markup, not a URL; if setInfo was never called, the page is empty.
        String info = args.getString("info", "");

        // loadData renders the string itself as the page content.
        webView.loadData(info, "text/html", "utf-8");

       webView.setWebViewClient(new WebViewClient() {
           @Override
           public void onPageStarted(WebView view, String url, Bitmap favicon) {
               super.onPageStarted(view, url, favicon);
                // Every page start is checked, and once the address contains the cashier-return
                // path the payment flow is over, so the host activity is finished and the dialog
                // dismissed.
                String currentUrl = view.getUrl();
               Log.e("PTBPayResultDialog", "onPageStarted: 当前网址: "+currentUrl );
                if(currentUrl.contains("unitradeprod.alipay.com/acq/cashierReturn.htm")){
                    Log.e("PTBPayResultDialog", "onPageStarted: return");
                    ((Activity) context).finish();
                    SmDialog.this.dismiss();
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
    public void onStart() {
        Window window = getDialog().getWindow();
        // MATCH_PARENT on both axes makes the dialog fill the screen; the window exists only after
        // the dialog is created, which is why this is done in onStart.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        window.setGravity(Gravity.CENTER);
        super.onStart();
    }

    /**
     * Chained setters fill one Bundle, and show() hands it to the dialog it creates as its
     * arguments.
     */
    public static class SmDialogBuilder {
        private View.OnClickListener clickListener;
        private DialogInterface.OnKeyListener keyListener;

        private Bundle arguments = new Bundle();


        private SmDialog createDialog(Context context) {
            SmDialog smDialog = new SmDialog(context);
            smDialog.setArguments(arguments);
            smDialog.setKeyListener(keyListener);
            smDialog.setClickListener(clickListener);
            return smDialog;
        }


        /**
         * Stored under mch_ptb_money; setGoodsName and setTradeWay below follow the same pattern
         * with their own keys.
         */
        public SmDialogBuilder setMoney(CharSequence money) {
            arguments.putCharSequence("mch_ptb_money", money);
            return this;
        }

        public SmDialogBuilder setInfo(String info) {
            // Put as a CharSequence but read back with getString, which works because the value is
            // a String.
            arguments.putCharSequence("info", info);
            return this;
        }

        public SmDialog show(Context context, FragmentManager fm) {
            // With no fragment manager nothing is shown and null is returned, so callers must
            // check the result.
            if (fm == null) {
                Logger.e("PTBPayResultDialog", "show error : fragment manager is null.");
                return null;
            }
            SmDialog smDialog = createDialog(context);

            Logger.i("PTBPayResultDialog", "show PTBPayResultDialog.");

            FragmentTransaction ft = fm.beginTransaction();
            ft.add(smDialog, "PTBPayResultDialog");
            ft.show(smDialog);
            // commitAllowingStateLoss lets show() proceed even after the host has saved its state,
            // but the added dialog may then not be restored.
            ft.commitAllowingStateLoss();
            return smDialog;
        }


        public SmDialogBuilder setGoodsName(CharSequence goodsName) {
            arguments.putCharSequence("mch_ptb_goodsname", goodsName);
            return this;
        }


        public SmDialogBuilder setTradeWay(CharSequence tradeWay) {
            arguments.putCharSequence("mch_ptb_trade_way", tradeWay);
            return this;
        }


    }


}

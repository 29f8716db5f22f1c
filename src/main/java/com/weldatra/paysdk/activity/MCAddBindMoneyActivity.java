/*
 * Screen for topping up the bound coin balance: onCreate builds the views, fills account and game
 * data into a shared AndroidPayBean, and asks the server which pay methods are open, whose answer
 * on payHandler decides which options and the submit button appear. Tapping submit validates the
 * amount, stores it in amount and the bean, and doPay hands the bean to a pay activity chosen by
 * payType. Two kinds of loading dialog may be open at once, and dismissLoading, run on pause and
 * destroy, closes them. FlagControl.flag is cleared when a payment starts and set again on the
 * WeChat failure paths.
 */
package com.weldatra.paysdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldatra.open.FlagControl;
import com.weldatra.open.ToastUtil;
import com.weldatra.paysdk.callback.WftPayCallback;
import com.weldatra.paysdk.core.GameConfig;
import com.weldatra.paysdk.core.UserManager;
import com.weldatra.paysdk.core.pay.AndroidPayBean;
import com.weldatra.paysdk.core.pay.BuyCoinCallback;
import com.weldatra.paysdk.dialog.MCTipDialog;
import com.weldatra.paysdk.entity.PayStatus;
import com.weldatra.paysdk.entity.WxOrderInfo;
import com.weldatra.paysdk.net.request.PayMethodRequest;
import com.weldatra.paysdk.utils.AppUtil;
import com.weldatra.paysdk.utils.InputClearHelper;
import com.weldatra.paysdk.utils.LoadingDialog;
import com.weldatra.paysdk.utils.LoadingUtils;
import com.weldatra.paysdk.utils.Logger;
import com.weldatra.paysdk.utils.MoneyUtil;

public class MCAddBindMoneyActivity extends MCBaseActivity {

    private static final String TAG = "MCAddBindMoneyActivity";

    // 充值成功后更新平台币
    protected void updateCoin() {
        // Adds the last submitted amount to the balance parsed from its text; Float.parseFloat
        // throws if that text is null or not a number. Example: a balance of "5" after a 10 yuan
        // recharge becomes 15.0.
        float ptbOld = Float.parseFloat(UserManager.getInstance().getCoinBalance());
        UserManager.getInstance().userModel.setCoinBalance(amount + ptbOld);

        Logger.debug(TAG, "rmb = " + amount + ", ptbOld = " + ptbOld);
        showToast("更新绑币成功");
    }

    /**
     * Set to this activity in onCreate; showLoading casts it to Activity to reach the fragment
     * manager.
     */
    Context context;

    // 各种输入框
    private TextView accountView;
    private TextView gameNameView;
    private EditText amountInput;
    private LinearLayout wxLayout, zfbLayout, smLayout, wxSmLayout;
    private ImageButton wxCheckbox, zfbCheckbox, smCheckbox, wxSmCheckbox;

    private Button addButton;

    /**
     * Created in initViews, given account and game data in fillAccountInfo, and given amount and
     * pay type just before each payment.
     */
    private AndroidPayBean payBean;
    // 充值金额，单位元
    private float amount;

    /**
     * Tag values stored on each option row and its checkbox, read back in payTypeClickListener.
     */
    private final int payTypeWx = 1, payTypeZfb = 2, payTypeSm = 3, payTypeWxSm = 4;
    /**
     * Alipay stays preselected until the pay-method answer or a tap changes it.
     */
    private int payType = payTypeZfb;

    /**
     * Tip dialog opened by showLoading on the WeChat and Alipay paths, alongside the LoadingDialog
     * those paths also show.
     */
    MCTipDialog loadingDialog;

    /**
     * Closes any open dialog first, so repeated calls leave only the newest tip dialog referenced.
     */
    private void showLoading(String message) {
        dismissLoading();
        loadingDialog = new MCTipDialog.MCTipDialogBuilder().setMessage(message).show(context, ((Activity) context).getFragmentManager());
    }

    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        LoadingUtils.close(context);
    }

    /**
     * Receives the pay-method query result: 80 carries a PayStatus to show, 81 only logs the
     * failure and leaves the submit button hidden.
     */
    private final Handler payHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 80:
                    showPayInfo((PayStatus) msg.obj);
                    break;
                case 81:
                    Logger.debug(TAG, "获取支付方式失败！" + msg.obj);
                    break;
            }
        }
    };

    // 微信下单结果
    private final Handler wxPayHandler = new Handler() {
        // Message 34 carries a WxOrderInfo and opens MCWapPayActivity with it, unless WeChat is
        // missing, when the flag is reset and the method returns early; 35 shows the failure text
        // from obj. Any other code only reaches the final dismissLoading.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 34:
                    dismissLoading();
                    if (!AppUtil.isWeixinInstalled(context)) {
                        ToastUtil.show(context, "没有安装微信");
                        FlagControl.flag = true;
                        return;
                    }
                    WxOrderInfo orderInfo = (WxOrderInfo) msg.obj;
                    Intent intent = new Intent(context, MCWapPayActivity.class);
                    intent.putExtra("WXOrderInfo", orderInfo);
                    context.startActivity(intent);
                    break;
                case 35:
                    dismissLoading();
                    showToast("支付失败:" + msg.obj);
                    FlagControl.flag = true;
                    break;
            }
            dismissLoading();
        }
    };

    private void queryPayMethods() {
        // The button stays hidden until showPayInfo finds an open pay method, so nothing can be
        // submitted before the query answers.
        addButton.setVisibility(View.GONE);
        new PayMethodRequest().send(payHandler);
    }

    private void showPayInfo(PayStatus status) {
        if (null == status) {
            return;
        }
        Logger.debug(TAG, status.toString());
        // Alipay is checked after WeChat, so it wins when both are open: both open gives 2, WeChat
        // alone gives 1, neither leaves -1.
        int selectPayType = -1;
        if (status.isWxOpen()) {
            selectPayType = payTypeWx;
        }
        if (status.isAlipayOpen()) {
            selectPayType = payTypeZfb;
        }

        // 有可用支付方式就显示提交按钮
        if (-1 != selectPayType) {
            addButton.setVisibility(View.VISIBLE);
        }

        zfbLayout.setVisibility(status.isAlipayOpen() ? View.VISIBLE : View.GONE);
        wxLayout.setVisibility(status.isWxOpen() ? View.VISIBLE : View.GONE);
        // With -1 no case matches, so every checkbox shows unselected and payType becomes -1,
        // which doPay ignores.
        selectPayType(selectPayType);
    }

    private void fillAccountInfo() {
        accountView.setText(UserManager.getInstance().getAccount());
        gameNameView.setText(GameConfig.getInstance().getGameName());
        // Reads the account back from the view just filled, so the bean gets the trimmed
        // UserManager account.
        payBean.setAccount(accountView.getText().toString().trim());
        payBean.setGameId(GameConfig.getInstance().getGameId());
        payBean.setGameName(GameConfig.getInstance().getGameName());
    }

    View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    private void initHeader() {
        // Views, layouts and drawables are looked up by name strings through getViewId,
        // getLayoutId and getDrawableId.
        TextView headerTitle = (TextView) this.findViewById(getViewId("tv_mch_header_title"));
        headerTitle.setGravity(Gravity.CENTER);
        headerTitle.setText("绑币充值");

        ImageView backView = (ImageView) this.findViewById(getViewId("iv_mch_header_back"));
        backView.setVisibility(View.VISIBLE);
        backView.setOnClickListener(backClickListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId("activity_mch_add_bind_money"));
        this.context = this;
        // Starts at zero so updateCoin adds nothing before a recharge has been submitted.
        this.amount = 0f;
        initHeader();
        initViews();
        fillAccountInfo();
        // Must follow initViews, since the query result touches addButton and the option rows.
        queryPayMethods();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissLoading();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Starting a pay activity pauses this one, so the loading dialogs close once the pay
        // screen takes over.
        dismissLoading();
    }

    private void showToast(String message) {
        ToastUtil.show(context, message);
        Logger.error(TAG, message);
    }

    private void initViews() {
        payBean = new AndroidPayBean();
        accountView = (TextView) findViewById(getViewId("edt_mch_account"));
        gameNameView = (TextView) findViewById(getViewId("edt_mch_gamename"));

        addButton = (Button) findViewById(getViewId("btn_mch_addbb"));
        addButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 判断输入
                submitRecharge();
            }
        });

        amountInput = (EditText) findViewById(getViewId("edt_mch_bb_number"));
        RelativeLayout clearInputLayout = (RelativeLayout) findViewById(getViewId("rl_mch_add_bb_clear"));
        // 为输入框添加清除按钮功能
        new InputClearHelper().bind(context, amountInput, clearInputLayout, null, null);

        zfbLayout = (LinearLayout) findViewById(getViewId("ll_mch_addbb_zfb"));
        zfbLayout.setTag(payTypeZfb);
        zfbLayout.setOnClickListener(payTypeClickListener);
        zfbCheckbox = (ImageButton) findViewById(getViewId("imgbtn_mch_sel_zfb"));
        zfbCheckbox.setTag(payTypeZfb);
        zfbCheckbox.setOnClickListener(payTypeClickListener);

        // The sm and wxSm options get tags and listeners here, but showPayInfo never changes their
        // visibility.
        smLayout = (LinearLayout) findViewById(getViewId("ll_mch_addbb_sm"));
        smLayout.setTag(payTypeSm);
        smLayout.setOnClickListener(payTypeClickListener);
        smCheckbox = (ImageButton) findViewById(getViewId("imgbtn_mch_sel_sm"));
        smCheckbox.setTag(payTypeSm);
        smCheckbox.setOnClickListener(payTypeClickListener);

        wxSmLayout = (LinearLayout) findViewById(getViewId("ll_mch_addbb_wx_sm"));
        wxSmLayout.setTag(payTypeWxSm);
        wxSmLayout.setOnClickListener(payTypeClickListener);
        wxSmCheckbox = (ImageButton) findViewById(getViewId("imgbtn_mch_sel_wx_sm"));
        wxSmCheckbox.setTag(payTypeWxSm);
        wxSmCheckbox.setOnClickListener(payTypeClickListener);

        wxLayout = (LinearLayout) findViewById(getViewId("ll_mch_addbb_wx"));
        wxLayout.setTag(payTypeWx);
        wxLayout.setOnClickListener(payTypeClickListener);
        wxCheckbox = (ImageButton) findViewById(getViewId("imgbtn_mch_sel_wx"));
        wxCheckbox.setTag(payTypeWx);
        wxCheckbox.setOnClickListener(payTypeClickListener);
    }


    View.OnClickListener payTypeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each option row and its checkbox share a tag, so tapping either selects the same pay
            // type.
            int type = (Integer) v.getTag();
            selectPayType(type);
        }
    };

    private void submitRecharge() {
        // The empty check runs first.
        if (amountInput.getText().toString().trim().isEmpty()) {
            showToast("充值金额不能为空");
            return;
        }
        // Example: "9.99" is rejected and "10" is accepted; text that is no number, such as ".", counts as 0.
        float input;
        try {
            input = Float.parseFloat(amountInput.getText().toString().trim());
        } catch (NumberFormatException e) {
            input = 0f;
        }
        if (input < 10) {
            showToast("充值金额不能小于10元");
            return;
        }
        // 获取充值金额，单位元
        amount = MoneyUtil.toYuan(amountInput.getText().toString().trim());
        payBean.setAmount(String.valueOf(amount));
        doPay();
        // Cleared after doPay has started the chosen flow; the WeChat handler sets it back on
        // failure.
        FlagControl.flag = false;
    }


    protected void selectPayType(int type) {
        // Stores the type even if unknown; all four checkboxes are reset first, so exactly one or
        // none shows as selected.
        payType = type;

        // 恢复默认
        zfbCheckbox.setBackgroundResource(getDrawableId("mch_selectptb_unselected"));
        wxCheckbox.setBackgroundResource(getDrawableId("mch_selectptb_unselected"));
        smCheckbox.setBackgroundResource(getDrawableId("mch_selectptb_unselected"));
        wxSmCheckbox.setBackgroundResource(getDrawableId("mch_selectptb_unselected"));

        // 哪个支付方式被选中，哪个按钮高亮
        switch (type) {
            case payTypeZfb:
                zfbCheckbox.setBackgroundResource(getDrawableId("mch_checkbox_pressed"));
                break;

            case payTypeWx:
                wxCheckbox.setBackgroundResource(getDrawableId("mch_checkbox_pressed"));
                break;

            case payTypeSm:
                smCheckbox.setBackgroundResource(getDrawableId("mch_checkbox_pressed"));
                break;
            case payTypeWxSm:
                wxSmCheckbox.setBackgroundResource(getDrawableId("mch_checkbox_pressed"));
                break;

            default:
                break;
        }
    }


    /**
     * A successful coin purchase updates the shown balance; a failure is only logged.
     */
    BuyCoinCallback buyCoinCallback = new BuyCoinCallback() {
        @Override
        public void onResult(boolean success) {
            if (success) {
                updateCoin();
            } else {
                Logger.error(TAG, "购买绑币失败！");
            }
        }
    };

    WftPayCallback wftCallback = new WftPayCallback() {
        @Override
        public void onResult(String code) {
            Logger.error(TAG, "fun # wftPayCallback code = " + code);
            // Only the string "0" counts as paid; any other code shows a failure toast and leaves
            // the balance unchanged.
            if (code.equals("0")) {
                // 支付成功
                updateCoin();
            } else {
                showToast("支付失败-2！");
            }
        }
    };

    /**
     * Sets the bean's pay type string for payType and clears the extend and server fields before
     * launching the matching flow. WeChat and Alipay open the tip dialog first; the two sm types
     * do not.
     */
    protected void doPay() {
        switch (payType) {
            case payTypeWx:
                payBean.setPayType("weipay_h5");
                payBean.setExtendInfo("");
                payBean.setServerInfo("");
                showLoading("正在给微信下单...");
                startWxAppPay();
                break;
            case payTypeSm:
                payBean.setPayType("alipay");
                payBean.setExtendInfo("");
                payBean.setServerInfo("");
                startSmPay();
                break;
            case payTypeZfb:
                payBean.setPayType("alipay");
                payBean.setExtendInfo("");
                payBean.setServerInfo("");
                showLoading("正在给支付宝下单...");
                startZfbWapPay();
                break;
            case payTypeWxSm:
                payBean.setPayType("weipay_h5");
                payBean.setExtendInfo("");
                payBean.setServerInfo("");
                startNativePay();
                break;
            default:
                break;
        }
    }

    /**
     * The sm and wxSm types both open MCAndroidWapSMPayActivity, told apart only by the "type"
     * extra, "sm" or "NATIVE".
     */
    private void startSmPay() {
        Intent intent = new Intent(MCAddBindMoneyActivity.this, MCAndroidWapSMPayActivity.class);
        intent.putExtra("AndroidPayBean", payBean);
        intent.putExtra("type", "sm");
        startActivity(intent);
    }


    /**
     * 支付宝客户端支付
     */
    private void startZfbWapPay() {
        // This LoadingDialog is separate from loadingDialog; dismissLoading closes both.
        LoadingDialog.create(this).setType(1).setMessage("支付拉取中...").show();
        Intent intent = new Intent(this, MCAndroidWapPayActivity.class);
        intent.putExtra("AndroidPayBean", payBean);
        startActivity(intent);
    }

    private void startNativePay() {
        Intent intent = new Intent(MCAddBindMoneyActivity.this, MCAndroidWapSMPayActivity.class);
        intent.putExtra("AndroidPayBean", payBean);
        intent.putExtra("type", "NATIVE");
        startActivity(intent);
    }

    /**
     * 微信客户端直接支付
     */
    private void startWxAppPay() {
        Log.e(TAG, "wftPayProcess: 微信APP支付");
        LoadingDialog.create(this).setType(1).setMessage("支付拉取中...").show();
        // WeChat opens the same MCAndroidWapPayActivity as Alipay; only the bean's pay type
        // string, weipay_h5 instead of alipay, differs.
        Intent intent = new Intent(this, MCAndroidWapPayActivity.class);
        intent.putExtra("AndroidPayBean", payBean);
        startActivity(intent);
    }


}

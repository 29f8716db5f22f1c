/*
 * Runs the pay chooser opened by PayApi.pay from a game activity and checks each pay method end to
 * end against PlatformServer. open builds an OrderInfo, lets PayApi start MCPayActivity, starts
 * that intent itself and waits until the voucher text is filled and cb_zfb is checked. Results the
 * game callback receives are collected as strings in results, where "0" is read as paid, "-1" as
 * failed or cancelled and "6001" is passed through from PayTask. Orders are read back from
 * PlatformServer through lastOrder, and dialogs are found by fragment tag. Tests that call open
 * more than once overwrite chooser and chooserController, so later assertions refer to the newest
 * chooser.
 */
package com.weldatra.paysdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.weldatra.open.FlagControl;
import com.weldatra.open.OrderInfo;
import com.weldatra.open.PayApi;
import com.weldatra.paysdk.SdkTestBase;
import com.weldatra.paysdk.activity.MCDjjActivity;
import com.weldatra.paysdk.activity.MCPayActivity;
import com.weldatra.paysdk.activity.MCVisitorUpdateInfo;
import com.weldatra.paysdk.activity.MCWapPayActivity;
import com.weldatra.paysdk.dialog.SmDialog;
import com.weldatra.paysdk.dialog.WxSmDialog;
import com.weldatra.paysdk.utils.ResUtil;
import com.weldatra.stubserver.PlatformServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The pay chooser, opened from the game's pay start, against the stand-in server.
 */
public class PayChooserTest extends SdkTestBase {

    /**
     * Filled by the callback given to PayApi.pay; tests clear it before reopening so index 0 is
     * always the newest answer.
     */
    private final List<String> results = new ArrayList<>();
    private Activity chooser;
    private ActivityController<MCPayActivity> chooserController;

    /**
     * The game starts a payment; waits until the balances, discount, vouchers and methods are in.
     */
    private void open(String price) throws Exception {
        OrderInfo order = new OrderInfo();
        order.setProductName("月卡");
        order.setGoodsPriceYuan(price);
        order.setProductDesc("30天");
        order.setServerName("一区");
        order.setRoleName("勇者");
        order.setExtendInfo("ext-1");
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        PayApi.pay(game, order, results::add);
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(MCPayActivity.class.getName(), intent.getComponent().getClassName());
        chooserController = Robolectric.buildActivity(MCPayActivity.class, intent).setup();
        chooser = chooserController.get();
        // A filled voucher line and the checked cb_zfb box are taken as the sign that the chooser
        // finished loading.
        waitFor(() -> text("txt_mch_djj").length() > 0 && ((CheckBox) find(chooser, "cb_zfb")).isChecked());
    }

    private String text(String id) {
        return ((TextView) find(chooser, id)).getText().toString();
    }

    private void click(String id) {
        find(chooser, id).performClick();
        // Idling the main looper runs any work the click posted before the test checks the result.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private Map<String, String> lastOrder() {
        List<Map<String, String>> orders = PlatformServer.records("order");
        // The newest order is last; null when nothing has been ordered, which tests use to prove
        // no order was sent.
        return orders.isEmpty() ? null : orders.get(orders.size() - 1);
    }

    private View dialogView(String tag) throws Exception {
        // Dialog fragments are added asynchronously, so the tag is polled before its view is read.
        waitFor(() -> chooser.getFragmentManager().findFragmentByTag(tag) != null);
        return ((DialogFragment) chooser.getFragmentManager().findFragmentByTag(tag)).getView();
    }

    @Test
    public void openingShowsOrderDiscountVouchersBalancesAndMethods() throws Exception {
        player(true);
        open("30.00");
        waitFor(() -> text("number_ptb").length() > 0);
        assertEquals("月卡", text("tv_goodname"));
        // 30.00 with a discount of 8.0 is expected to show 24.00 due, that is 30.00 × 8.0 / 10.
        assertEquals("30.00元", text("textView5"));
        assertEquals("首充折扣:8.0", text("txt_mch_user_discount"));
        assertEquals("24.00", text("txt_mch_yf"));
        assertEquals("未选代金券，最高5元可用>", text("txt_mch_djj"));
        // The two balances, 100.00 and 50.00, are the values the later coin tests pay against.
        assertEquals("平台币余额:100.00", text("number_ptb"));
        assertEquals("绑币余额:50.00", text("number_ptb_bb"));
        assertEquals(View.VISIBLE, find(chooser, "ll_wx").getVisibility());
        // FlagControl.flag is expected true once the chooser is open; later tests check it returns
        // to true after a failure.
        assertTrue(FlagControl.flag);
    }

    @Test
    public void alipayMapsPayTaskAnswerAndCloses() throws Exception {
        player(true);
        open("30.00");
        click("btn_mc_pay");
        waitFor(() -> !results.isEmpty());
        // With no status set PayTask gives 6001, which reaches the game callback unchanged, and
        // the order is placed with pay_way mobile for the discounted 24.00.
        assertEquals("6001", results.get(0));
        assertTrue(chooser.isFinishing());
        assertEquals("mobile", lastOrder().get("pay_way"));
        assertEquals("24.00", lastOrder().get("amount"));

        PayTask.setResultStatus("9000");
        results.clear();
        open("30.00");
        click("btn_mc_pay");
        waitFor(() -> !results.isEmpty());
        // Status 9000 is reported to the game as "0".
        assertEquals("0", results.get(0));

        results.clear();
        open("30.00");
        // Replacing the token after loading makes only the order request fail.
        UserManager.getInstance().userModel.setToken("expired"); // the server refuses the order
        click("btn_mc_pay");
        waitFor(() -> !results.isEmpty());
        // A refused order is reported as "-1", the chooser closes and FlagControl.flag is true
        // again.
        assertEquals("-1", results.get(0));
        assertTrue(chooser.isFinishing() && FlagControl.flag);
    }

    @Test
    public void scanShowsServersPayPage() throws Exception {
        player(true);
        open("30.00");
        click("ll_sm");
        click("btn_mc_pay");
        View page = dialogView("PTBPayResultDialog");
        WebView webView = page.findViewById(ResUtil.getId(chooser, "mch_webview"));
        String html = shadowOf(webView).getLastLoadData().data;
        // The scan method shows the server's HTML in a WebView inside PTBPayResultDialog,
        // containing the order's trade_no.
        assertTrue(html, html.contains("扫码支付") && html.contains(lastOrder().get("trade_no")));
    }

    @Test
    public void wechatH5LoadsOrderPageAndQueriesOnReturn() throws Exception {
        PackageInfo wechat = new PackageInfo();
        // Installing a package with this name makes the chooser treat the ll_wx app as present;
        // without it the wechatWithoutApp test sees a toast instead.
        wechat.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(wechat);
        player(true);
        open("30.00");
        click("ll_wx");
        click("btn_mc_pay");
        waitFor(() -> shadowOf(chooser).peekNextStartedActivity() != null);
        Intent intent = shadowOf(chooser).getNextStartedActivity();
        assertEquals(MCWapPayActivity.class.getName(), intent.getComponent().getClassName());

        ActivityController<MCWapPayActivity> wap = Robolectric.buildActivity(MCWapPayActivity.class, intent).setup();
        WebView webView = find(wap.get(), "mch_webview");
        String url = shadowOf(webView).getLastLoadedUrl();
        assertTrue(url, url.contains("/page/wx?trade_no=" + lastOrder().get("trade_no")));
        // The ll_wx page is loaded with PlatformServer's own address as Referer.
        assertEquals("http://127.0.0.1:18080", shadowOf(webView).getLastAdditionalHttpHeaders().get("Referer"));
        // Resuming the wap page queries the order; it is still unpaid, so the game is told "-1".
        wap.pause().resume();
        waitFor(() -> !results.isEmpty());
        assertEquals("-1", results.get(0));

        results.clear();
        WebView page = find(Robolectric.buildActivity(MCWapPayActivity.class, intent).setup().get(), "mch_webview");
        // The page's script bridge is registered as "mengchuang" and is reached through reflection
        // the way the page would call it.
        Object bridge = shadowOf(page).getJavascriptInterface("mengchuang");
        Method getPayResult = bridge.getClass().getMethod("getPayResult", String.class);
        // getMethod finds only public methods, but the bridge class itself may not be public, so
        // setAccessible is needed for invoke.
        getPayResult.setAccessible(true);
        getPayResult.invoke(bridge, "succeed"); // the page's word alone: the order is still unpaid
        waitFor(() -> !results.isEmpty());
        // A "succeed" from the page alone still gives "-1", since the result is taken from the
        // order's state on the server.
        assertEquals("-1", results.get(0));

        results.clear();
        PlatformServer.markPaid(lastOrder().get("order_id"));
        // Once the order is marked paid, a new page's resume query reports "0".
        Robolectric.buildActivity(MCWapPayActivity.class, intent).setup().pause().resume();
        waitFor(() -> !results.isEmpty());
        assertEquals("0", results.get(0));
    }

    @Test
    public void wechatWithoutAppToastsAndFreesPayButton() throws Exception {
        player(true);
        open("30.00");
        click("ll_wx");
        click("btn_mc_pay");
        waitFor(() -> "没有安装微信".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(FlagControl.flag);
        // Without the app no page is started and the pay button flag is freed.
        assertNull(shadowOf(chooser).getNextStartedActivity());
    }

    @Test
    public void wechatScanPollsUntilPaid() throws Exception {
        player(true);
        open("30.00");
        click("ll_wx_sm");
        click("btn_mc_pay");
        View page = dialogView("WxSmDialog");
        String tradeNo = lastOrder().get("trade_no");
        WebView webView = page.findViewById(ResUtil.getId(chooser, "mch_webview"));
        // The scan dialog loads a QR URL that ends with the order's trade_no.
        assertTrue(shadowOf(webView).getLastLoadedUrl().endsWith("/pay_qr/type/spend/url/" + tradeNo));
        // Stopping the chooser with saved state checks that polling keeps running in the
        // background and still reports the payment.
        chooserController.pause().saveInstanceState(new Bundle()).stop(); // the player leaves the game
        PlatformServer.markPaid(tradeNo);
        waitFor(() -> !results.isEmpty());
        assertEquals("0", results.get(0));
        // Once paid the game gets "0" and the stopped chooser finishes.
        assertTrue(chooser.isFinishing());
    }

    @Test
    public void scanDialogsAreRebuiltAfterRecreation() {
        ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).setup();
        // Both dialogs are shown on a plain activity through their builders, without any order.
        new SmDialog.SmDialogBuilder().setInfo("<p>pay</p>").show(host.get(), host.get().getFragmentManager());
        new WxSmDialog.WxSmDialogBuilder().setInfo("about:blank").show(host.get(), host.get().getFragmentManager());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        host.recreate(); // as on rotation: the system rebuilds them through the no-arg constructor
        for (String tag : new String[]{"PTBPayResultDialog", "WxSmDialog"}) {
            // After recreation each tag must still resolve to a fragment with a view.
            assertNotNull(((DialogFragment) host.get().getFragmentManager().findFragmentByTag(tag)).getView());
        }
        host.destroy();
    }

    @Test
    public void platformCoinsPayDiscountedAmountAndReceiptReportsPaid() throws Exception {
        player(true);
        open("30.00");
        waitFor(() -> text("number_ptb").length() > 0);
        click("ll_ptb");
        click("btn_mc_ptb_pay");
        View receipt = dialogView("PTBPayResultDialog");
        // Paying with ll_ptb charges the discounted 24.00 through channel ptb and shows that
        // amount on the receipt.
        assertEquals("支付金额：24.00元", ((TextView) receipt.findViewById(ResUtil.getId(chooser, "txt_mch_ptb_amount"))).getText());
        assertEquals("24.00", lastOrder().get("amount"));
        assertEquals("ptb", lastOrder().get("channel"));
        receipt.findViewById(ResUtil.getId(chooser, "btn_mch_ptb_ok")).performClick();
        // The receipt's OK button reports "0" at once and closes the chooser.
        assertEquals("0", results.get(0));
        assertTrue(chooser.isFinishing());
    }

    @Test
    public void coinsShortOrBoundCoins() throws Exception {
        player(true);
        open("200.00");
        waitFor(() -> text("number_ptb").length() > 0);
        click("ll_ptb");
        click("btn_mc_ptb_pay");
        // 200.00 is beyond the 100.00 balance even after the 8.0 discount (160.00), so an alert
        // shows and no order is sent.
        assertEquals("平台币余额不足", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertNull(lastOrder());

        open("30.00");
        waitFor(() -> text("number_ptb").length() > 0);
        click("ll_ptb_bb");
        // Choosing ll_ptb_bb drops the discount, so the full 30.00 is due and is charged through
        // channel bind.
        assertEquals("30.00", text("txt_mch_yf"));
        click("btn_mc_ptb_pay");
        View receipt = dialogView("PTBPayResultDialog");
        assertEquals("支付方式：绑币", ((TextView) receipt.findViewById(ResUtil.getId(chooser, "txt_mch_ptb_paytype"))).getText());
        assertEquals("30.00", lastOrder().get("amount"));
        assertEquals("bind", lastOrder().get("channel"));

        open("30.00");
        // After the paid order, a new chooser shows a discount of 9.0 instead of 8.0.
        assertEquals("续充折扣:9.0", text("txt_mch_user_discount"));
    }

    @Test
    public void chosenVoucherGoesWithTheOrder() throws Exception {
        player(true);
        open("30.00");
        click("txt_mch_djj");
        Intent pick = shadowOf(chooser).getNextStartedActivityForResult().intent;
        // The voucher picker is started for a result and gets the undiscounted 30.00 as initMoney.
        assertEquals("30.00", pick.getStringExtra("initMoney"));
        MCDjjActivity picker = Robolectric.buildActivity(MCDjjActivity.class, pick).setup().get();
        ListView list = find(picker, "list_mch_djj");
        waitFor(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        assertTrue(picker.isFinishing());
        // The picker's result is passed back by hand, since Robolectric does not route it between
        // the two activities.
        shadowOf(chooser).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("1", text("tv_djj_id_hidden"));

        click("btn_mc_pay");
        waitFor(() -> !results.isEmpty());
        assertEquals("1", lastOrder().get("djj_id"));
        // The chosen voucher id 1 goes with the order, which now asks 20.00 instead of 24.00.
        assertEquals("20.00", lastOrder().get("amount"));
    }

    @Test
    public void visitorIsSentToSetUserNameWhichRenamesAccount() throws Exception {
        // A player whose account starts with yk_ is handed in here, and paying stops at the prompt
        // asserted below.
        handUser("yk_10002", "pass02", "10002", "13900000000", true);
        open("30.00");
        click("btn_mc_pay");
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("请您尽快绑定游客账号", shadowOf(prompt).getTitle());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent intent = shadowOf(chooser).getNextStartedActivity();
        assertEquals(MCVisitorUpdateInfo.class.getName(), intent.getComponent().getClassName());
        // Accepting the prompt opens MCVisitorUpdateInfo and closes the chooser without sending an
        // order.
        assertTrue(chooser.isFinishing());
        assertNull(lastOrder());

        MCVisitorUpdateInfo update = Robolectric.buildActivity(MCVisitorUpdateInfo.class, intent).setup().get();
        ((EditText) find(update, "edt_mch_visitor_account")).setText("hero2026");
        ((EditText) find(update, "edt_mch_visitor_password")).setText("secret99");
        find(update, "btn_mch_visitor_submit").performClick();
        waitFor(update::isFinishing);
        assertEquals("hero2026", UserManager.getInstance().getAccount());
        // Clearing the token and logging in again under the new name proves the server renamed the
        // account, not just the local user.
        UserManager.getInstance().userModel.setToken("");
        final boolean[] loggedIn = new boolean[1];
        new MessageListRequest(app).reLogin(success -> loggedIn[0] = success);
        waitFor(() -> loggedIn[0]);
    }

    @Test
    public void noMobileAsksToBindAndSendsNoOrder() throws Exception {
        // An empty mobile number makes the pay click show a binding message and send no order.
        handUser("player01", "pass01", "10001", "", true);
        open("30.00");
        click("btn_mc_pay");
        String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(message.startsWith("为保障用户账户安全"));
        assertNull(lastOrder());
    }

    @Test
    public void emptyTokenLogsInFirstAndFailedLoginAsksToLogIn() throws Exception {
        player(false);
        open("30.00");
        waitFor(() -> text("number_ptb").length() > 0);
        // player(false) has no token, so opening the chooser logged in first.
        assertFalse(UserManager.getInstance().getToken().isEmpty());
        UserManager.getInstance().userModel.setToken("");
        // With the token cleared again, paying logs in first and then places the order.
        click("btn_mc_pay");
        waitFor(() -> !results.isEmpty());
        assertEquals("mobile", lastOrder().get("pay_way"));

        // A wrong password makes the login fail, so both opening and paying show the same toast.
        handUser("player01", "wrong", "10001", "13800000000", false);
        open("30.00");
        waitFor(() -> "请登录".equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
        click("btn_mc_pay");
        waitFor(() -> "请登录".equals(ShadowToast.getTextOfLatestToast()));
        // The only order is the one from the first part of the test; the failed login sends none.
        assertEquals(1, PlatformServer.records("order").size());
    }

    @Test
    public void backReportsCancelAndCloses() throws Exception {
        player(true);
        open("30.00");
        click("iv_mch_pay_back");
        // Back reports "-1" to the game and closes the chooser.
        assertEquals("-1", results.get(0));
        assertTrue(chooser.isFinishing());
    }
}

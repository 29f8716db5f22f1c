/*
 * Checks the recharge screen for platform coins, the two web pay pages it opens, and AlipayPayer's
 * coin order against PlatformServer. rechargeScreen holds the PlatformServer class lock while the
 * activity starts, so the pay button is seen hidden before the server answers and visible
 * afterwards. submit types an amount, clicks pay and returns the next started activity, which is
 * null when the amount is rejected. The page tests build a pay intent by hand with payIntent
 * instead of going through the recharge screen. PayTask's result status is set per test to steer
 * AlipayPayer's callback.
 */
package com.weldatra.paysdk.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.*;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.weldatra.paysdk.SdkTestBase;
import com.weldatra.paysdk.core.pay.*;
import com.weldatra.paysdk.utils.*;
import com.weldatra.stubserver.PlatformServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

public class RechargeTest extends SdkTestBase {

    private static String text(Activity a, String name) {
        return ((TextView) find(a, name)).getText().toString();
    }

    /**
     * Kept so a test can pause and resume the same recharge activity, as when coming back from the
     * pay page.
     */
    private ActivityController<MCAddBindMoneyActivity> recharge;

    private MCAddBindMoneyActivity rechargeScreen() throws Exception {
        player(true);
        MCAddBindMoneyActivity a;
        synchronized (PlatformServer.class) { // the stand-in answers nothing while this is held
            recharge = Robolectric.buildActivity(MCAddBindMoneyActivity.class).setup();
            a = recharge.get();
            // Inside the lock no answer has arrived yet, so the pay button must still be hidden.
            assertEquals(View.GONE, find(a, "btn_mch_addbb").getVisibility());
        }
        // The wait runs after the lock is released, letting the server answer and the screen show
        // the button.
        waitFor(() -> find(a, "btn_mch_addbb").getVisibility() == View.VISIBLE);
        return a;
    }

    private static Intent submit(MCAddBindMoneyActivity a, String amount) {
        ((TextView) find(a, "edt_mch_bb_number")).setText(amount);
        find(a, "btn_mch_addbb").performClick();
        // Returns null when validation stops the click before any page is started.
        return shadowOf(a).getNextStartedActivity();
    }

    private Intent payIntent(Class<?> page, String type) {
        AndroidPayBean bean = new AndroidPayBean();
        bean.setAccount("player01");
        // The amount is "10.0", so the pay URL is expected to carry /money2/10.0.
        bean.setAmount("10.0");
        bean.setPayType("alipay");
        bean.setServerInfo("s1");
        return new Intent(app, page).putExtra("AndroidPayBean", bean).putExtra("type", type);
    }

    @Test
    public void submitOpensPageOfChosenMethod() throws Exception {
        MCAddBindMoneyActivity a = rechargeScreen();
        assertEquals("player01", text(a, "edt_mch_account"));
        assertEquals("示例游戏", text(a, "edt_mch_gamename"));
        Intent next = submit(a, "10");
        // The default method opens MCAndroidWapPayActivity with the bean carrying the account, an
        // amount of "10.0" for the typed "10", and "alipay".
        assertEquals(MCAndroidWapPayActivity.class.getName(), next.getComponent().getClassName());
        AndroidPayBean bean = (AndroidPayBean) next.getSerializableExtra("AndroidPayBean");
        assertEquals("player01", bean.getAccount());
        assertEquals("10.0", bean.getAmount());
        assertEquals("alipay", bean.getPayType());
        // The loading dialog stays up while the pay page is open and is expected to be dismissed
        // on resume.
        assertTrue(LoadingDialog.getInstance(a).isShowing());
        recharge.pause().resume(); // back from the pay page
        assertFalse(LoadingDialog.getInstance(a).isShowing());
        // Each scan option pairs a button id with the "type" extra that the scan page must
        // receive.
        String[][] scans = {{"imgbtn_mch_sel_sm", "sm"}, {"imgbtn_mch_sel_wx_sm", "NATIVE"}};
        for (String[] scan : scans) {
            find(a, scan[0]).performClick();
            next = submit(a, "10");
            assertEquals(MCAndroidWapSMPayActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(scan[1], next.getStringExtra("type"));
        }
    }

    @Test
    public void amountRulesAndClearButton() throws Exception {
        MCAddBindMoneyActivity a = rechargeScreen();
        // An empty amount and 9.99 are both refused before any activity starts, each with its own
        // toast.
        assertNull(submit(a, ""));
        assertEquals("充值金额不能为空", ShadowToast.getTextOfLatestToast());
        assertNull(submit(a, "9.99"));
        assertEquals("充值金额不能小于10元", ShadowToast.getTextOfLatestToast());
        // Reset so the "." assertion proves a new toast; "." is expected to get the same
        // below-minimum message as 9.99.
        ShadowToast.reset();
        assertNull(submit(a, "."));
        assertEquals("充值金额不能小于10元", ShadowToast.getTextOfLatestToast());
        View clear = find(a, "rl_mch_add_bb_clear");
        // The clear button shows while the field has text and hides once it empties.
        assertEquals(View.VISIBLE, clear.getVisibility());
        clear.performClick();
        assertEquals("", text(a, "edt_mch_bb_number"));
        assertEquals(View.GONE, clear.getVisibility());
    }

    @Test
    public void wapPageLoadsPayUrlAndHandsAppLinksToApps() {
        MCAndroidWapPayActivity a = Robolectric.buildActivity(MCAndroidWapPayActivity.class,
                payIntent(MCAndroidWapPayActivity.class, "h5")).setup().get();
        assertFalse(a.isFinishing());
        WebView web = find(a, "mch_webView");
        String url = shadowOf(web).getLastLoadedUrl();
        // The URL is expected to be https with no spaces, so values with spaces must be encoded or
        // left out.
        assertTrue(url, url.startsWith("https://") && !url.contains(" "));
        // Each path segment carries one bean field; the segment after /time/ varies, so only its
        // prefix is checked.
        for (String part : new String[]{"/account_name/player01", "/money2/10.0", "/gameservername/s1/time/",
                "/paycode/alipay", "/type/h5"}) {
            assertTrue(url, url.contains(part));
        }
        assertEquals("https://pay.example", shadowOf(web).getLastAdditionalHttpHeaders().get("Referer"));
        WebViewClient client = shadowOf(web).getWebViewClient();
        for (String link : new String[]{"weixin://wap/pay?x", "alipays://platformapi/startApp?x"}) {
            // A fresh loading dialog is shown before each link to check that handing the link off
            // dismisses it.
            LoadingDialog loading = LoadingDialog.create(a); // as the recharge screen leaves it
            loading.show();
            // App-scheme links return true and are started as ACTION_VIEW with the same data
            // string.
            assertTrue(client.shouldOverrideUrlLoading(web, link));
            assertFalse(loading.isShowing());
            Intent started = shadowOf(a).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, started.getAction());
            assertEquals(link, started.getDataString());
        }
        // An ordinary http link returns false, so the WebView loads it itself and no activity is
        // started.
        assertFalse(client.shouldOverrideUrlLoading(web, "http://pay.example/next"));
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void scanPagePollsOrderUntilPaid() throws Exception {
        player(true);
        var c = Robolectric.buildActivity(MCAndroidWapSMPayActivity.class,
                payIntent(MCAndroidWapSMPayActivity.class, "sm")).setup();
        MCAndroidWapSMPayActivity a = c.get();
        // With no status set, PayTask gives the cancelled result, so the order stays unpaid and
        // can be polled.
        pay(a); // places an unpaid order
        String orderId = PlatformServer.records("order").get(0).get("order_id");
        WebView web = find(a, "mch_webView");
        assertFalse(shadowOf(web).getLastLoadedUrl().contains(" "));
        // Calling onPageFinished directly starts the order polling that the page would start after
        // loading the QR URL.
        shadowOf(web).getWebViewClient().onPageFinished(web,
                "https://pay.example/sdk.php/TestApi/pay_qr/order_id/" + orderId + "/type/sm");
        // Waiting 1.5 s lets at least the first query come back unpaid, so the later finish is
        // caused by markPaid.
        long until = System.currentTimeMillis() + 1500; // the first query answers unpaid
        waitFor(() -> System.currentTimeMillis() > until);
        assertFalse(a.isFinishing());
        assertTrue(PlatformServer.markPaid(orderId));
        waitFor(a::isFinishing);
        // Destroying the activity ends the test with the page torn down.
        c.destroy();
    }

    @Test
    public void scanPageCloseButtonCancels() {
        MCAndroidWapSMPayActivity a = Robolectric.buildActivity(MCAndroidWapSMPayActivity.class,
                payIntent(MCAndroidWapSMPayActivity.class, "sm")).setup().get();
        find(a, "mch_tv_login_close").performClick();
        assertTrue(a.isFinishing());
        // Closing counts as a cancel, finishing the page with a toast.
        assertEquals("取消扫码支付", ShadowToast.getTextOfLatestToast());
    }

    private static boolean pay(Activity a) throws Exception {
        // Boxed so null means no callback yet; waitFor polls for it.
        Boolean[] result = new Boolean[1];
        new AlipayPayer(a).payWithCallback("平台币", "10.00", "desc", ok -> result[0] = ok);
        waitFor(() -> result[0] != null);
        return result[0];
    }

    @Test
    public void payWithCallbackPlacesCoinOrderAndReportsAlipayResult() throws Exception {
        player(true);
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        // Each pay call places an order before the PayTask result is reported, which is why three
        // calls leave three orders.
        assertFalse(pay(a)); // 6001: cancelled
        PayTask.setResultStatus("9000");
        assertTrue(pay(a));
        // The first LoadingUtils log line ends with the amount as 10.0, not the "10.00" passed in.
        assertTrue(ShadowLog.getLogsForTag("LoadingUtils").get(0).msg.endsWith("ZFBPay 10.0"));
        PayTask.setResultStatus("8000");
        // 8000 reports false, so only 9000 counts as paid here.
        assertFalse(pay(a)); // processing: not yet paid
        assertEquals(3, PlatformServer.records("order").size());
        for (Map<String, String> order : PlatformServer.records("order")) {
            // Every coin order placed by AlipayPayer is recorded with pay_type "0".
            assertEquals("0", order.get("pay_type"));
        }
    }
}

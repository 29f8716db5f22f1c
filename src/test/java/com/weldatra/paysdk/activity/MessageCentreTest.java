/*
 * Drives the message list activity, the sign request and the user-info request against
 * PlatformServer under Robolectric. Each list test logs a player in through player, then opens
 * McMessageActivity with a JSON string in the "info" extra and reads rows back through the
 * XListView adapter, where position 0 is a header row. The two request tests go through answer,
 * which turns a Handler callback into a returned {what, obj} pair. Some tests then check what
 * PlatformServer recorded, so they rely on its records, for example the article_id sent when a row
 * is tapped.
 */
package com.weldatra.paysdk.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.*;
import android.view.*;
import android.widget.*;

import com.weldatra.paysdk.SdkTestBase;
import com.weldatra.paysdk.core.UserManager;
import com.weldatra.paysdk.net.request.*;
import com.weldatra.paysdk.utils.ResUtil;
import com.weldatra.paysdk.view.xlist.XListView;
import com.weldatra.stubserver.PlatformServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.function.Consumer;

public class MessageCentreTest extends SdkTestBase {

    /**
     * One message whose creat_time is in seconds, as a JSON array string shared by the tests.
     */
    private static final String ITEM =
            "[{\"id\":\"7\",\"game_id\":\"1001\",\"title\":\"公告\",\"content\":\"维护通知\",\"creat_time\":\"1700000000\"}]";
    /**
     * A status of 1 with ITEM as return_msg is the answer that yields a listed row; the refused
     * case reuses ITEM with status 0.
     */
    private static final String ONE = "{\"status\":1,\"return_msg\":" + ITEM + "}";

    /**
     * setup runs the activity through create, start and resume, so the list is built from the
     * extra before the test reads it.
     */
    private McMessageActivity open(String info) {
        Intent intent = new Intent(app, McMessageActivity.class).putExtra("info", info);
        return Robolectric.buildActivity(McMessageActivity.class, intent).setup().get();
    }

    /**
     * Resource ids are looked up by name through ResUtil, so a renamed layout id fails here with a
     * lookup result rather than at compile time.
     */
    private static XListView list(McMessageActivity a) {
        return a.findViewById(ResUtil.getId(a, "xlistview_mch_message"));
    }

    private static String text(View row, String name) {
        return ((TextView) row.findViewById(ResUtil.getId(row.getContext(), name))).getText().toString();
    }

    /** Sends a request with a main-looper handler and waits for its answer: {what, obj}. */
    private static Object[] answer(Consumer<Handler> send) throws Exception {
        Object[] got = new Object[2];
        // The handler runs on the main looper, which waitFor is expected to drive while it polls.
        send.accept(new Handler(Looper.getMainLooper(), m -> {
            // obj is stored before what, because waitFor stops as soon as got[0] is set; with the
            // opposite order a caller could read a null obj.
            got[1] = m.obj;
            got[0] = m.what;
            return true;
        }));
        waitFor(() -> got[0] != null);
        return got;
    }

    @Test
    public void listsMessageRowUnderHeader() throws Exception {
        player(true);
        XListView listView = list(open(ONE));
        // One header plus one message gives a count of 2, so the message is at position 1.
        assertEquals(2, listView.getAdapter().getCount());
        View row = listView.getAdapter().getView(1, null, listView);
        assertEquals("公告", text(row, "txt_mch_title"));
        assertEquals("1001", text(row, "txt_mch_id"));
        assertEquals("维护通知", text(row, "txt_mch_desc"));
        // creat_time 1700000000 is seconds, so the expected text formats 1700000000000 ms in the
        // JVM's default time zone, matching how the row is expected to render it.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(1700000000000L));
        assertEquals(time, text(row, "txt_mch_pack_effective"));
    }

    @Test
    public void emptyOrRefusedAnswerToastsNoMessages() throws Exception {
        player(true);
        XListView empty = list(open("{\"status\":1,\"return_msg\":[]}"));
        assertEquals("暂时没有收到消息", ShadowToast.getTextOfLatestToast());
        // Both an empty array and status 0 leave only the header row, count 1, and raise the same
        // toast.
        assertEquals(1, empty.getAdapter().getCount());
        // Clearing the toast makes the second assertion prove that the refused answer raised its
        // own toast, not the earlier one.
        ShadowToast.reset();
        XListView refused = list(open("{\"status\":0,\"return_msg\":" + ITEM + "}"));
        assertEquals("暂时没有收到消息", ShadowToast.getTextOfLatestToast());
        assertEquals(1, refused.getAdapter().getCount());
    }

    @Test
    public void logsInFirstWithoutTokenAndGivesUpWithoutUser() throws Exception {
        // player(false) leaves the player without a token, so the activity has to log in before it
        // can list messages.
        player(false);
        XListView listView = list(open(ONE));
        // The list fills asynchronously after the login, hence the wait for the header plus one
        // row.
        waitFor(() -> listView.getAdapter() != null && listView.getAdapter().getCount() == 2);
        assertFalse(UserManager.getInstance().getToken().isEmpty());

        // With no user model at all there is nothing to log in with; the activity is expected to
        // give up, toast and finish.
        UserManager.getInstance().userModel = null;
        McMessageActivity a = open(ONE);
        waitFor(a::isFinishing);
        assertEquals("获取消息失败,请登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tappingRowMarksReadPostsArticleAndShowsIt() throws Exception {
        player(true);
        McMessageActivity a = open(ONE);
        XListView listView = list(a);
        // populateItems lays out the rows as children, so getChildAt(1) is the message row and not
        // the header.
        shadowOf(listView).populateItems();
        View row = listView.getChildAt(1);
        listView.performItemClick(row, 1, listView.getItemIdAtPosition(1));
        View read = row.findViewById(ResUtil.getId(a, "btn_mch_read"));
        // The read indicator is checked by the drawable resource it was built from, oval_green,
        // after the click.
        assertEquals(ResUtil.getDrawableId(a, "oval_green"), shadowOf(read.getBackground()).getCreatedFromResId());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("公告", shadowOf(dialog).getTitle().toString());
        assertEquals("维护通知", shadowOf(dialog).getMessage().toString());
        // The article post is sent in the background, so the test waits until PlatformServer has
        // recorded exactly one.
        waitFor(() -> PlatformServer.records("article").size() == 1);
        // article_id 7 is the id field from ITEM.
        assertEquals("7", PlatformServer.records("article").get(0).get("article_id"));
    }

    /**
     * Sends a down, one move at the midpoint and an up, 50 ms apart, at x = 10; for 10 to 400 the
     * move is at y = 205.
     */
    private static void drag(View v, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, fromY, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, (fromY + toY) / 2, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, toY, 0));
    }

    @Test
    public void pullingDownFarEnoughRefreshesList() throws Exception {
        player(true);
        XListView listView = list(open(ONE));
        shadowOf(listView).populateItems();
        ListAdapter before = ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter();
        drag(listView, 10, 30); // shorter than the header's threshold
        // The same wrapped adapter shows the short drag did not reload the list.
        assertSame(before, ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter());
        drag(listView, 10, 400);
        ListAdapter after = ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter();
        // A new wrapped adapter after the long drag means the list was rebuilt from a fresh load,
        // and getPullRefreshing false means the refresh state was cleared.
        assertNotSame(before, after);
        assertFalse(listView.getPullRefreshing());
    }

    @Test
    public void signOncePerDay() throws Exception {
        player(true);
        // what 40 is the accepted sign, recorded with user_id 10001 from player(true).
        assertEquals(40, answer(new SdkMessageProgress()::postSign)[0]);
        assertEquals("10001", PlatformServer.records("sign").get(0).get("user_id"));
        // A second sign the same day answers what 41 with the given text as obj.
        assertArrayEquals(new Object[]{41, "今日已签到"}, answer(new SdkMessageProgress()::postSign));
    }

    private static Object[] userInfo(String type, String account) throws Exception {
        UserInfoProcess process = new UserInfoProcess();
        // The login type selects how the user is looked up; "1" uses the account name set next,
        // "0" is used here with a null name.
        process.setLoginType(type);
        process.setAccountName(account);
        return answer(process::requestUserInfo);
    }

    @Test
    public void userInfoBySessionOrByAccountName() throws Exception {
        player(false);
        Object[] bySession = userInfo("0", null);
        // Both lookups answer what 42 with a JSONObject, from which the session lookup is checked
        // for account and the name lookup for user_id.
        assertEquals(42, bySession[0]);
        assertEquals("player01", ((JSONObject) bySession[1]).optString("account"));
        Object[] byName = userInfo("1", "player01");
        assertEquals(42, byName[0]);
        assertEquals("10001", ((JSONObject) byName[1]).optString("user_id"));
        // An unknown account answers what 43 with a text message as obj instead of a JSONObject.
        assertArrayEquals(new Object[]{43, "用户不存在"}, userInfo("1", "nobody"));
    }
}

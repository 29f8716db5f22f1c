package com.weldatra.paysdk.net.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.weldatra.paysdk.SdkTestBase;
import com.weldatra.paysdk.core.MessageListRequest;
import com.weldatra.paysdk.core.UserManager;
import com.weldatra.stubserver.PlatformServer;

import org.junit.Test;

import java.util.function.Consumer;

/**
 * The failure paths that the requests' callers handle.
 */
public class RequestFailureTest extends SdkTestBase {

    private Message answer(Consumer<Handler> send) throws Exception {
        final Message[] got = new Message[1];
        send.accept(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                got[0] = Message.obtain(msg);
            }
        });
        waitFor(() -> got[0] != null);
        return got[0];
    }

    private Boolean reLogin() throws Exception {
        final Boolean[] result = new Boolean[1];
        new MessageListRequest(app).reLogin(success -> result[0] = success);
        waitFor(() -> result[0] != null);
        return result[0];
    }

    @Test
    public void reLoginFailsOnRefusedPasswordOrWithoutUser() throws Exception {
        assertFalse(reLogin());
        handUser("player01", "wrong", "10001", "13800000000", false);
        assertFalse(reLogin());
        assertEquals("", UserManager.getInstance().getToken());
    }

    @Test
    public void refusalsCarryServersReason() throws Exception {
        player(true);
        PayOrderRequest pay = new PayOrderRequest();
        pay.setPrice("500.00");
        pay.setType("2");
        Message refused = answer(pay::send);
        assertEquals(23, refused.what);
        assertEquals("余额不足", refused.obj);

        UserManager.getInstance().userModel.setToken("stale");
        Message stale = answer(new PtbBalanceRequest()::send);
        assertEquals(25, stale.what);
        assertEquals("登录已失效,请重新登录", stale.obj);
    }

    @Test
    public void unreachableServerGivesFailureCode() throws Exception {
        player(true);
        PlatformServer.stop();
        try {
            Message down = answer(new DiscountRequest()::send);
            assertEquals(83, down.what);
            assertEquals("网络异常", down.obj);
        } finally {
            PlatformServer.start(18080);
        }
    }
}

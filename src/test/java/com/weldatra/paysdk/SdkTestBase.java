/*
 * Robolectric base for SDK tests. Before each test it starts PlatformServer on port 18080 and
 * resets it, sets PayTask's result status and FlagControl.flag, clears the session user, and
 * initialises the SDK with the Robolectric application. Request answers come from background
 * threads and are delivered through the main looper, so tests call waitFor to idle that looper
 * until a condition holds. handUser and player seed a user, and can log in through reLogin before
 * the test continues.
 */
package com.weldatra.paysdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.weldatra.open.FlagControl;
import com.weldatra.paysdk.core.MessageListRequest;
import com.weldatra.paysdk.core.SdkInitializer;
import com.weldatra.paysdk.core.UserManager;
import com.weldatra.stubserver.PlatformServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/**
 * Starts the stand-in server on the settings' address, reseeds it, and loads the SDK's settings
 * before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {

    protected Application app;

    @Before
    public void startSdk() throws Exception {
        PlatformServer.start(18080);
        PlatformServer.reset();
        PayTask.setResultStatus("6001");
        FlagControl.flag = true;
        // Cleared so that each test starts without a user left over from an earlier one.
        UserManager.getInstance().userModel = null;
        app = RuntimeEnvironment.getApplication();
        SdkInitializer.getInstance().init(app);
    }

    /**
     * Runs the main looper until the condition holds (answers arrive from request threads).
     */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls for up to 12 s, idling the looper and sleeping 20 ms between checks. After the
        // deadline, one last check decides the assert.
        long end = System.currentTimeMillis() + 12000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.call());
    }

    /**
     * The game hands over its logged-in user; with login, the SDK gets a token too.
     */
    protected static void handUser(String account, String password, String userId, String mobile, boolean login)
            throws Exception {
        UserManager.getInstance().setUser(account, password, userId, mobile);
        if (login) {
            // A one-element array lets the callback write a flag that the lambda reads. Only a
            // successful reLogin ends the wait; a failure runs into the timeout.
            final boolean[] done = new boolean[1];
            new MessageListRequest(null).reLogin(new MessageListRequest.ReLoginCallback() {
                @Override
                public void onResult(boolean success) {
                    done[0] = success;
                }
            });
            waitFor(() -> done[0]);
        }
    }

    @SuppressWarnings("unchecked")
    protected static <T extends android.view.View> T find(android.app.Activity activity, String id) {
        return (T) activity.findViewById(com.weldatra.paysdk.utils.ResUtil.getId(activity, id));
    }

    protected static void player(boolean login) throws Exception {
        handUser("player01", "pass01", "10001", "13800000000", login);
    }
}

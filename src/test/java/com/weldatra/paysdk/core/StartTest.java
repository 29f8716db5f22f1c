/*
 * Tests the SDK's start against a stub platform server. It checks that the application keeps its
 * context and a 36-character OAID, and that init sets the game id and reports "ok" to the
 * observer. It checks that an unknown or missing game id fails with the server's reason, and that
 * a role upload reports "1" when stored and "0" when refused. Each test reads what the observer or
 * upload callback wrote into told, waiting until it is not empty.
 */
package com.weldatra.paysdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.weldatra.open.IGPSDKInitObsv;
import com.weldatra.open.MyApplication;
import com.weldatra.paysdk.SdkTestBase;
import com.weldatra.paysdk.net.request.ConfigValidator;
import com.weldatra.paysdk.utils.oaid.OaidHelper;
import com.weldatra.stubserver.PlatformServer;

import org.junit.Test;

public class StartTest extends SdkTestBase {

    /**
     * Holds what the callbacks report. A test empties it with setLength(0) before its next case,
     * so the following wait sees only the new answer.
     */
    private final StringBuilder told = new StringBuilder();

    private final IGPSDKInitObsv observer = new IGPSDKInitObsv() {
        @Override
        public void onInitSuccess() {
            told.append("ok");
        }

        @Override
        public void onInitFailed(String reason) {
            told.append("failed:").append(reason);
        }
    };

    @Test
    public void applicationKeepsContextAndOaid() {
        assertTrue(app instanceof MyApplication);
        assertEquals(app, MyApplication.getContext());
        assertEquals(36, OaidHelper.getOaid().length());
    }

    @Test
    public void initValidatesSettingsWithServer() throws Exception {
        InitModel.getInstance().init(app, observer);
        // The game id is already set when init returns, but the observer hears later, hence the
        // wait before checking told.
        assertEquals("1001", GameConfig.getInstance().getGameId());
        waitFor(() -> told.length() > 0);
        assertEquals("ok", told.toString());
    }

    @Test
    public void unknownOrMissingGameIdFailsWithReason() throws Exception {
        GameConfig.getInstance().set("9999", "无", "0");
        new ConfigValidator().validate(observer);
        waitFor(() -> told.length() > 0);
        assertEquals("failed:游戏不存在", told.toString());

        told.setLength(0);
        GameConfig.getInstance().set(null, null, null);
        new ConfigValidator().validate(observer);
        waitFor(() -> told.length() > 0);
        assertEquals("failed:缺少游戏ID", told.toString());
    }

    @Test
    public void roleUploadReportsStoredOrRefused() throws Exception {
        player(true);
        new UploadRoleModel("r1", "10001", "s1", "一区", "勇者", "12", told::append).submitRole();
        waitFor(() -> told.length() > 0);
        assertEquals("1", told.toString());
        assertEquals("r1", PlatformServer.records("role").get(0).get("role_id"));

        told.setLength(0);
        // Same role data as above, but with role id r2 and user id 99999, which the server
        // refuses, so the callback gets "0".
        new UploadRoleModel("r2", "99999", "s1", "一区", "勇者", "12", told::append).submitRole();
        waitFor(() -> told.length() > 0);
        assertEquals("0", told.toString());
    }

    @Test
    public void roleUploadWithoutTokenSendsNothing() throws Exception {
        player(false);
        new UploadRoleModel("r1", "10001", "s1", "一区", "勇者", "12", told::append).submitRole();
        // With no request sent, no answer ever arrives to wait for, so a fixed pause passes before
        // checking that told and the role records stay empty.
        Thread.sleep(300);
        waitFor(() -> true);
        assertEquals("", told.toString());
        assertTrue(PlatformServer.records("role").isEmpty());
    }
}

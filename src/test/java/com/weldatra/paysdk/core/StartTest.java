package com.weldatra.paysdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.weldatra.open.IGPSDKInitObsv;
import com.weldatra.open.MyApplication;
import com.weldatra.paysdk.SdkTestBase;
import com.weldatra.paysdk.utils.oaid.OaidHelper;

import org.junit.Test;

public class StartTest extends SdkTestBase {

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
        assertEquals("1001", GameConfig.getInstance().getGameId());
        waitFor(() -> told.length() > 0);
        assertEquals("ok", told.toString());
    }
}

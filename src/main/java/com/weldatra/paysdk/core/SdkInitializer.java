/*
 * Loads sdk_config.properties from the app's assets and copies game_id, game_name, promote_id and
 * server_url into GameConfig and UrlConfig; each call of init reads the file again and overwrites
 * them.
 */
package com.weldatra.paysdk.core;

import android.content.Context;

import com.weldatra.paysdk.config.UrlConfig;
import com.weldatra.paysdk.utils.Logger;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Properties;

/**
 * Reads the SDK's settings file from the assets into GameConfig and UrlConfig.
 */
public class SdkInitializer {

    static final String SETTINGS_FILE = "sdk_config.properties";

    private static SdkInitializer instance;

    public static synchronized SdkInitializer getInstance() {
        if (instance == null) {
            instance = new SdkInitializer();
        }
        return instance;
    }

    public void init(Context context) {
        Properties settings = new Properties();
        // Read as UTF-8 through a Reader, since Properties.load on a stream assumes ISO-8859-1;
        // try-with-resources closes the asset.
        try (Reader reader = new InputStreamReader(context.getAssets().open(SETTINGS_FILE), "UTF-8")) {
            settings.load(reader);
        } catch (IOException e) {
            // A missing or unreadable file only logs; the copies below still run, with null for
            // each absent key.
            Logger.error("SdkInitializer", "no settings: " + e);
        }
        GameConfig.getInstance().set(settings.getProperty("game_id"), settings.getProperty("game_name"),
                settings.getProperty("promote_id"));
        UrlConfig.getInstance().setServerUrl(settings.getProperty("server_url"));
    }
}

/*
 * A lazily made singleton holding three settings; each value is null until SdkInitializer.init
 * runs, or stays null when its file lacks the key.
 */
package com.weldatra.paysdk.core;

/**
 * The game's settings, as SdkInitializer read them.
 */
public class GameConfig {

    private static GameConfig instance;

    private String gameId;
    private String gameName;
    private String promoteId;

    public static synchronized GameConfig getInstance() {
        if (instance == null) {
            instance = new GameConfig();
        }
        return instance;
    }

    public String getGameId() {
        return gameId;
    }

    public String getGameName() {
        return gameName;
    }

    public String getPromoteId() {
        return promoteId;
    }

    /**
     * Package-private, so only the core package, e.g. SdkInitializer, can overwrite all three at
     * once.
     */
    void set(String gameId, String gameName, String promoteId) {
        this.gameId = gameId;
        this.gameName = gameName;
        this.promoteId = promoteId;
    }

    @Override
    public String toString() {
        // A null field prints as "null".
        return "GameConfig{gameId=" + gameId + ", gameName=" + gameName + ", promoteId=" + promoteId + "}";
    }
}

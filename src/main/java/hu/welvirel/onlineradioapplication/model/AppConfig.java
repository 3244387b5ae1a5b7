package hu.welvirel.onlineradioapplication.model;

/**
 * The "appconfig" object of the get-radios response.
 */
public class AppConfig {

    /**
     * Stays 8000 when the get-radios answer has no socketPort key.
     */
    private int socketPort = 8000;
    private int gameLayer;

    public int getSocketPort() {
        return socketPort;
    }

    public int getGameLayer() {
        return gameLayer;
    }
}

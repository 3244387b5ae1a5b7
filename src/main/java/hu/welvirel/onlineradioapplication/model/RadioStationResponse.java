/*
 * Each field starts non-null: empty station and popup lists, and an AppConfig whose socket port is
 * 8000. An instance without data still yields these usable defaults.
 */
package hu.welvirel.onlineradioapplication.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The get-radios response, also cached verbatim in .data.
 */
public class RadioStationResponse {

    private List<RadioStation> radios = new ArrayList<>();
    private List<NotificationPopup> notipopups = new ArrayList<>();
    private AppConfig appconfig = new AppConfig();

    public List<RadioStation> getRadios() {
        return radios;
    }

    public List<NotificationPopup> getNotipopups() {
        return notipopups;
    }

    public AppConfig getAppconfig() {
        return appconfig;
    }
}

package hu.welvirel.onlineradioapplication.model;

/**
 * A server popup from "notipopups" of get-radios. A null filter (version, visit counts) matches
 * any value.
 */
public class NotificationPopup {

    private String np_token;
    /**
     * Field names are the JSON keys, so they keep the np_ prefix and underscores. The filters stay
     * strings as sent.
     */
    private String np_app_version;
    private String np_app_ver_visit;
    private String np_app_visit;
    private String np_title;
    private String np_description;

    public String getNp_token() {
        return np_token;
    }

    public String getNp_app_version() {
        return np_app_version;
    }

    public String getNp_app_ver_visit() {
        return np_app_ver_visit;
    }

    public String getNp_app_visit() {
        return np_app_visit;
    }

    public String getNp_title() {
        return np_title;
    }

    public String getNp_description() {
        return np_description;
    }
}

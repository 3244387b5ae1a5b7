package hu.welvirel.onlineradioapplication.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The signed-in account as the server sends it.
 */
public class User {

    private String u_id;
    private String u_email;
    private String u_last_login;
    private Settings settings;
    /**
     * Null when the account has no subscription.
     */
    private SubscriptionData subscription;

    public String getU_id() {
        return u_id;
    }

    public String getU_email() {
        return u_email;
    }

    public String getU_last_login() {
        return u_last_login;
    }

    public Settings getSettings() {
        return settings;
    }

    /**
     * The subscription that comes with the account, or null.
     */
    public SubscriptionData getSubscription() {
        return subscription;
    }

    /**
     * The account's app settings, under the names the app uploads them with.
     */
    public static class Settings {

        /**
         * All values arrive as strings, order and the on/off flags included.
         */
        private String order;
        /**
         * The JSON keys contain hyphens, which are not legal Java names, so SerializedName maps
         * them.
         */
        @SerializedName("fav-on")
        private String favOn;
        private List<String> fav;
        @SerializedName("squality-on")
        private String squalityOn;

        public String getOrder() {
            return order;
        }

        public String getFavOn() {
            return favOn;
        }

        public List<String> getFav() {
            return fav;
        }

        public String getSqualityOn() {
            return squalityOn;
        }
    }

    /**
     * An account subscription; its presence is what counts.
     */
    public static class SubscriptionData {
    }
}

/*
 * Carries the fields of one sign-in request as given to the single constructor, which copies each
 * argument into a field with no checks or defaults. No setter exists, so every value is fixed at
 * construction and a changed request needs a new instance. The getters return the stored
 * references as they are.
 */
package hu.welvirel.onlineradioapplication.model;

import java.util.Set;

/**
 * Sign-in request sent by NetworkManager.authenticate. Every String except token and
 * oauthTokenSecret must be non-null.
 */
public class AuthBody {

    private String email;
    private String first_name;
    private String last_name;
    private String provider;
    private String source;
    private String token;
    private String oauthTokenSecret;
    private String uuid;
    private SubInfo subInfo;
    /**
     * The caller's set is stored by reference, not copied, so changing that set later also changes
     * what getFav returns.
     */
    private Set<String> fav;
    private boolean favSelected;
    private int order;
    private boolean squality_on;

    /**
     * Takes all thirteen values by position, eight of them Strings in a row, so swapped String
     * arguments compile without any error.
     */
    public AuthBody(String email, String first_name, String last_name, String provider, String source,
                    String token, String oauthTokenSecret, String uuid, SubInfo subInfo, Set<String> fav,
                    boolean favSelected, int order, boolean squality_on) {
        this.email = email;
        this.first_name = first_name;
        this.last_name = last_name;
        this.provider = provider;
        this.source = source;
        this.token = token;
        this.oauthTokenSecret = oauthTokenSecret;
        this.uuid = uuid;
        this.subInfo = subInfo;
        this.fav = fav;
        this.favSelected = favSelected;
        this.order = order;
        this.squality_on = squality_on;
    }

    public String getEmail() {
        return email;
    }

    public String getFirst_name() {
        return first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public String getProvider() {
        return provider;
    }

    public String getSource() {
        return source;
    }

    public String getToken() {
        return token;
    }

    public String getOauthTokenSecret() {
        return oauthTokenSecret;
    }

    public String getUuid() {
        return uuid;
    }

    public SubInfo getSubInfo() {
        return subInfo;
    }

    public Set<String> getFav() {
        return fav;
    }

    public boolean isFavSelected() {
        return favSelected;
    }

    public int getOrder() {
        return order;
    }

    public boolean isSquality_on() {
        return squality_on;
    }
}

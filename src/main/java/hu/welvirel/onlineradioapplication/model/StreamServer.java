package hu.welvirel.onlineradioapplication.model;

import android.support.v4.media.session.PlaybackStateCompat;

/**
 * One stream of a station. state is the player's last state on this stream (not from JSON).
 */
public class StreamServer {

    private String rsu_id;
    private String rsu_name;
    private String rsu_url;
    private String rsu_hash = "";
    /**
     * The defaults hold when the JSON lacks these keys. rsu_error is numeric text, so readers must
     * parse it.
     */
    private String rsu_error = "0";
    /**
     * Not serialised. Null until the player reports a state for this stream.
     */
    private transient PlaybackStateCompat state;

    public String getRsu_id() {
        return rsu_id;
    }

    public String getRsu_url() {
        return rsu_url;
    }

    public void setRsu_url(String rsu_url) {
        this.rsu_url = rsu_url;
    }

    public String getRsu_hash() {
        return rsu_hash;
    }

    /**
     * Recent error count of this stream, as a number.
     */
    public String getRsu_error() {
        return rsu_error;
    }

    public PlaybackStateCompat getState() {
        return state;
    }

    public void setState(PlaybackStateCompat state) {
        this.state = state;
    }

    /**
     * The name shown for the stream, e.g. "MP3 128 kbps".
     */
    public String getFormattedName() {
        return rsu_name;
    }

    @Override
    public String toString() {
        // Anything that renders the object as text shows the stream name.
        return getFormattedName();
    }
}

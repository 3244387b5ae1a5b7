package hu.welvirel.onlineradioapplication.model;

/**
 * One archived show from get-podcasts.
 */
public class PodcastDetails {

    private String a_id;
    private String a_title;
    private String a_source_url;
    /**
     * In seconds. A missing key reads as 0.
     */
    private int audioDuration;

    /**
     * The id the next page is asked after (the "to" cursor).
     */
    public String getA_id() {
        return a_id;
    }

    public String getA_title() {
        return a_title;
    }

    public String getA_source_url() {
        return a_source_url;
    }

    /**
     * Length in seconds.
     */
    public int getAudioDuration() {
        return audioDuration;
    }
}

package hu.welvirel.onlineradioapplication.model;

import java.util.List;

/**
 * A station from get-radios. The transient fields are the app's own playback state and are not
 * read from JSON.
 */
public class RadioStation {

    private String rid;
    private String st_id;
    private String r_name;
    private String r_urlname;
    private String r_slogen;
    /**
     * A missing r_notice stays "", but an explicit JSON null still sets null.
     */
    private String r_notice = "";
    private int r_listen;
    private String r_yvideo;
    private int archiveOn;
    /**
     * Null when the JSON has no servers key.
     */
    private List<StreamServer> servers;
    private Settings settings;

    /** 0 = live stream, 1 = podcast. */
    private transient int stationType = 0;
    /** Index into podcasts of the podcast playing, -1 for live. */
    private transient int actPodcastIndex = -1;
    private transient PodcastDetails actPodcast;
    private transient List<PodcastDetails> podcasts;
    /** No title until the first get-radio-list-songs answer. */
    private transient ActualProgram actProgram = new ActualProgram(0, null);

    public String getRid() {
        return rid;
    }

    public String getSt_id() {
        return st_id;
    }

    public String getR_name() {
        return r_name;
    }

    public String getR_urlname() {
        return r_urlname;
    }

    public String getR_slogen() {
        return r_slogen;
    }

    public String getR_notice() {
        return r_notice;
    }

    public int getR_listen() {
        return r_listen;
    }

    public String getR_yvideo() {
        return r_yvideo;
    }

    public int getArchiveOn() {
        return archiveOn;
    }

    public List<StreamServer> getServers() {
        return servers;
    }

    public Settings getSettings() {
        return settings;
    }

    public int getStationType() {
        return stationType;
    }

    public void setStationType(int stationType) {
        this.stationType = stationType;
    }

    public int getActPodcastIndex() {
        return actPodcastIndex;
    }

    public void setActPodcastIndex(int actPodcastIndex) {
        this.actPodcastIndex = actPodcastIndex;
    }

    public PodcastDetails getActPodcast() {
        return actPodcast;
    }

    public void setActPodcast(PodcastDetails actPodcast) {
        this.actPodcast = actPodcast;
    }

    public void setPodcasts(List<PodcastDetails> podcasts) {
        this.podcasts = podcasts;
    }

    public ActualProgram getActProgram() {
        return actProgram;
    }

    public void setActProgram(ActualProgram actProgram) {
        this.actProgram = actProgram;
    }

    /**
     * The programme on air, as used for the cast description.
     */
    public ActualProgram getActSchedule() {
        // Returns the same object as getActProgram.
        return actProgram;
    }

    /**
     * Index of the podcast offs places from the current one, wrapping around the last fetched
     * list. The current podcast is not changed.
     */
    public int getNextPrevPodcast(int offs) {
        if (podcasts == null || podcasts.isEmpty()) {
            // With no list fetched, the index is returned unchanged, which is -1 while live.
            return actPodcastIndex;
        }
        int size = podcasts.size();
        // The second modulo keeps negative offsets in range. Index 0, offs -1, size 5 gives ((-1 %
        // 5) + 5) % 5 = 4. From live (-1), offs 1 gives 0.
        return ((actPodcastIndex + offs) % size + size) % size;
    }

    /**
     * Station pictures.
     */
    public static class Settings {

        private String play_250_250;
        private String play_512;

        public String getPlay_250_250() {
            return play_250_250;
        }

        public String getPlay_512() {
            return play_512;
        }
    }
}

package hu.welvirel.onlineradioapplication.model;

/**
 * The song feed's new-song payload: {"now_playing": {...}}.
 */
public class NowPlayingSongDetails {

    /**
     * Null when the payload has no now_playing key.
     */
    private SongDetails now_playing;

    public SongDetails getNow_playing() {
        return now_playing;
    }
}

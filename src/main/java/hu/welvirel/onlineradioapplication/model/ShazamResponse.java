package hu.welvirel.onlineradioapplication.model;

/**
 * The my-shazam response; status 1 means data holds the song.
 */
public class ShazamResponse {

    private int status;
    /**
     * Check status before reading data. Only status 1 carries a song.
     */
    private ShazamData data;

    public int getStatus() {
        return status;
    }

    public ShazamData getData() {
        return data;
    }
}

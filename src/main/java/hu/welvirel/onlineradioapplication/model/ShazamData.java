package hu.welvirel.onlineradioapplication.model;

/**
 * The recognised song of a my-shazam response; itunes and youtube are picture URLs.
 */
public class ShazamData {

    /**
     * Field names are the JSON keys of the recognised song.
     */
    private String artist;
    private String title;
    private String itunes;
    private String youtube;

    public String getArtist() {
        return artist;
    }

    public String getTitle() {
        return title;
    }

    public String getItunes() {
        return itunes;
    }

    public String getYoutube() {
        return youtube;
    }
}

package hu.welvirel.onlineradioapplication.util;

/**
 * What is handed to a cast session: the stream and its title, description and picture.
 */
public class CastMediaData {

    private final String url;
    private final String title;
    private final String description;
    private final String imageUrl;

    /**
     * Values are stored as given, with no null checks, and the getters return them unchanged.
     */
    public CastMediaData(String url, String title, String description, String imageUrl) {
        this.url = url;
        this.title = title;
        this.description = description;
        this.imageUrl = imageUrl;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}

package hu.welvirel.onlineradioapplication.model;

/**
 * What a station is airing now, built by RadioManager.updateStatus from get-radio-list-songs.
 * Type 1 is music; any other type is speech.
 */
public class ActualProgram {

    private Integer type;
    private String title;

    public ActualProgram(Integer type, String title) {
        this.type = type;
        this.title = title;
    }

    /**
     * Boxed, so it may be null. A check like type == 1 unboxes it and throws on null.
     */
    public Integer getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }
}

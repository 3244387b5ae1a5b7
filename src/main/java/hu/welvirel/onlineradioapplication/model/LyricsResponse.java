/*
 * One field, txt, read only through getTxt; it has no default value.
 */
package hu.welvirel.onlineradioapplication.model;

/**
 * The my-lyrics response.
 */
public class LyricsResponse {

    private String txt;

    public String getTxt() {
        return txt;
    }
}

package hu.welvirel.onlineradioapplication.model;

import com.google.gson.annotations.SerializedName;

/**
 * A song: a get-song history row, the song feed's now_playing, or a placeholder the app builds.
 * artist/rs_artist and track/rs_track are one value each under two names.
 */
public class SongDetails {

    private String rs_id;
    /**
     * Written as rs_artist. Reading accepts rs_artist or artist, so history rows and the feed fill
     * one field. track works the same way.
     */
    @SerializedName(value = "rs_artist", alternate = {"artist"})
    private String artist;
    @SerializedName(value = "rs_track", alternate = {"track"})
    private String track;
    private String time;
    private String itunes_pic;
    private String yt_pic;
    /**
     * When set to non-empty text, it wins over both cover fields in getImageUrl.
     */
    private String imageUrl;

    public String getRs_id() {
        return rs_id;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getRs_artist() {
        return artist;
    }

    public void setRs_artist(String artist) {
        this.artist = artist;
    }

    public String getTrack() {
        return track;
    }

    public void setTrack(String track) {
        this.track = track;
    }

    public String getRs_track() {
        return track;
    }

    public void setRs_track(String track) {
        this.track = track;
    }

    public String getTime() {
        return time;
    }

    public void setItunes_pic(String itunes_pic) {
        this.itunes_pic = itunes_pic;
    }

    /**
     * Writes the same field as setItunes_pic.
     */
    public void setITunesImageUrl(String url) {
        this.itunes_pic = url;
    }

    public void setYTImageUrl(String url) {
        this.yt_pic = url;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * The picture to show: the one set explicitly, else the iTunes cover, else the YouTube one,
     * else "". Never null.
     */
    public String getImageUrl() {
        // Empty strings count as missing, so an empty override falls through to the covers.
        if (hasText(imageUrl)) {
            return imageUrl;
        }
        if (hasText(itunes_pic)) {
            return itunes_pic;
        }
        return hasText(yt_pic) ? yt_pic : "";
    }

    /**
     * There is no separate small picture. This is the same URL as getImageUrl.
     */
    public String getSmallImageUrl() {
        return getImageUrl();
    }

    private static boolean hasText(String s) {
        return s != null && !s.isEmpty();
    }
}

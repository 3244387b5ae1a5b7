package hu.welvirel.onlineradioapplication.model;

/**
 * The stream server chosen for a station (station rid -> server rsu_id), kept in "savedStations".
 */
public class RadioStreamPair {

    /**
     * rsId is the station rid and is fixed. Only the chosen server id can be replaced.
     */
    private String rsId;
    private String rsUId;

    public RadioStreamPair(String rsId, String rsUId) {
        this.rsId = rsId;
        this.rsUId = rsUId;
    }

    public String getRsId() {
        return rsId;
    }

    public String getRsUId() {
        return rsUId;
    }

    public void setRsUId(String rsUId) {
        this.rsUId = rsUId;
    }
}

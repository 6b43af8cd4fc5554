/*
 * Describes one radio station as a Serializable bean: identity, display data, stream address and
 * playback metadata, each reached through a plain getter and setter. AppApplication keeps the
 * current station as one of these, saves its id, name, genre, stream link and image to
 * preferences, and rebuilds a partial instance from them when nothing is held in memory. Favourite
 * checks and favourite removal in AppApplication look stations up by getStationId.
 */
package fmradio.radio.henilshahapps.FMModel;

import java.io.Serializable;

public class StationModel implements Serializable {
    private String stationId;
    private String stationName;
    private String stationStreamLink;
    private String stationImage;
    private String stationGenre;
    private String stationCountryName;
    private String stationRegion;
    /**
     * The play count is a String, not a number, so it is null until set and must be parsed before
     * counts are compared.
     */
    private String timesPlayed;
    private String rowId;
    /**
     * Starts false and changes only through setShoutCastLink.
     */
    private boolean shoutCastLink;
    /**
     * paidStation and subscriptionType are Strings with no fixed set of values checked here.
     */
    private String paidStation;
    private String subscriptionType;
    private String mimeType;
    /**
     * Starts at -1 instead of 0, so a station whose play time was never set can be told apart from
     * one that has it; the getter returns -1 until setLastPlayedTime is called.
     */
    private long lastPlayedTime = -1;

    public long getLastPlayedTime() {
        return lastPlayedTime;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getPaidStation() {
        return paidStation;
    }

    public String getRowId() {
        return rowId;
    }

    public String getStationCountryName() {
        return stationCountryName;
    }

    public String getStationGenre() {
        return stationGenre;
    }

    public String getStationId() {
        return stationId;
    }

    public String getStationImage() {
        return stationImage;
    }

    public String getStationName() {
        return stationName;
    }

    public String getStationRegion() {
        return stationRegion;
    }

    public String getStationStreamLink() {
        return stationStreamLink;
    }

    public String getSubscriptionType() {
        return subscriptionType;
    }

    public String getTimesPlayed() {
        return timesPlayed;
    }

    public boolean isShoutCastLink() {
        return shoutCastLink;
    }

    public void setLastPlayedTime(long lastPlayedTime) {
        this.lastPlayedTime = lastPlayedTime;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setPaidStation(String paidStation) {
        this.paidStation = paidStation;
    }

    public void setRowId(String rowId) {
        this.rowId = rowId;
    }

    public void setShoutCastLink(boolean shoutCastLink) {
        this.shoutCastLink = shoutCastLink;
    }

    public void setStationCountryName(String stationCountryName) {
        this.stationCountryName = stationCountryName;
    }

    public void setStationGenre(String stationGenre) {
        this.stationGenre = stationGenre;
    }

    public void setStationId(String stationId) {
        this.stationId = stationId;
    }

    public void setStationImage(String stationImage) {
        this.stationImage = stationImage;
    }

    public void setStationName(String stationName) {
        this.stationName = stationName;
    }

    public void setStationRegion(String stationRegion) {
        this.stationRegion = stationRegion;
    }

    public void setStationStreamLink(String stationStreamLink) {
        this.stationStreamLink = stationStreamLink;
    }

    public void setSubscriptionType(String subscriptionType) {
        this.subscriptionType = subscriptionType;
    }

    public void setTimesPlayed(String timesPlayed) {
        this.timesPlayed = timesPlayed;
    }
}

/*
 * Carries one country entry as five Strings: name, code, flag image reference, station count and a
 * state-level value. It is Serializable and has only the implicit default constructor, so every
 * field stays null until its setter is called.
 */
package fmradio.radio.henilshahapps.FMModel;

import java.io.Serializable;

public class CountryListData implements Serializable {

    private String countryName;
    private String countryCode;
    private String countryFlagImage;
    /**
     * The station count is a String rather than a number, so callers must parse it before
     * comparing or adding counts.
     */
    private String countryStationCount;
    private String stateLevel;

    public String getCountryCode() {
        return countryCode;
    }

    public String getCountryFlagImage() {
        return countryFlagImage;
    }

    public String getCountryName() {
        return countryName;
    }

    public String getCountryStationCount() {
        return countryStationCount;
    }

    public String getStateLevel() {
        return stateLevel;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setCountryFlagImage(String countryFlagImage) {
        this.countryFlagImage = countryFlagImage;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public void setCountryStationCount(String countryStationCount) {
        this.countryStationCount = countryStationCount;
    }

    public void setStateLevel(String stateLevel) {
        this.stateLevel = stateLevel;
    }
}

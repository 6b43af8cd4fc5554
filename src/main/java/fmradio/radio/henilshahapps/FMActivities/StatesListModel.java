/*
 * Holds one state row parsed from the server response: its id, name and code, plus the color
 * string the adapter tints the row with. It is Serializable so the activity can pass it to the
 * station screen as an Intent extra.
 */
package fmradio.radio.henilshahapps.FMActivities;

import java.io.Serializable;

public class StatesListModel implements Serializable {

    private String stateCode;
    private String stateId;
    private String stateName;
    private String stateColor;

    public String getStateColor() {
        return stateColor;
    }

    public String getStateCode() {
        return stateCode;
    }

    public String getStateId() {
        return stateId;
    }

    public String getStateName() {
        return stateName;
    }

    public void setStateColor(String stateColor) {
        this.stateColor = stateColor;
    }

    public void setStateCode(String stateCode) {
        this.stateCode = stateCode;
    }

    public void setStateId(String stateId) {
        this.stateId = stateId;
    }

    public void setStateName(String stateName) {
        this.stateName = stateName;
    }
}

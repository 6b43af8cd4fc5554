/*
 * Pairs a day's numeric id and display name with a selected flag in a mutable bean; unlike the
 * other models it is not Serializable, and selected starts false.
 */
package fmradio.radio.henilshahapps.FMModel;

public class AlarmSelectedDaysModel {

    private int dayId;
    private String dayName;
    private boolean selected;

    public int getDayId() {
        return dayId;
    }

    public String getDayName() {
        return dayName;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setDayId(int dayId) {
        this.dayId = dayId;
    }

    public void setDayName(String dayName) {
        this.dayName = dayName;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}

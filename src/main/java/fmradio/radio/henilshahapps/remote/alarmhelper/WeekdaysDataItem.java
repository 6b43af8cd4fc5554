package fmradio.radio.henilshahapps.remote.alarmhelper;

/**
 * One day of the weekday bar. The day id is a java.util.Calendar DAY_OF_WEEK value (Sunday = 1)
 * and the label is the full day name.
 */
public class WeekdaysDataItem {
    private final int calendarDayId;
    private final String label;
    private boolean selected;

    WeekdaysDataItem(int calendarDayId, String label) {
        this.calendarDayId = calendarDayId;
        this.label = label;
    }

    public int getCalendarDayId() {
        return calendarDayId;
    }

    public String getLabel() {
        return label;
    }

    public boolean isSelected() {
        return selected;
    }

    void setSelected(boolean selected) {
        this.selected = selected;
    }
}

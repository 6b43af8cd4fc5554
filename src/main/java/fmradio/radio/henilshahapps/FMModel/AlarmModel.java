/*
 * Holds one alarm's data as a plain mutable bean: station details, a program name, a time value,
 * four flags and a days string, each read and written only through its own getter and setter. It
 * implements Serializable, and every field is a primitive or a String, so default Java
 * serialization writes and restores all of them. No setter checks or normalises its argument, so
 * any value, including null, is stored as given.
 */
package fmradio.radio.henilshahapps.FMModel;

import java.io.Serializable;

public class AlarmModel implements Serializable {

    /**
     * Defaults to 0, so an alarm whose id was never set cannot be told apart from one whose id
     * really is 0.
     */
    private int alarmId;
    private String alarmStationName, alarmStationId, alarmStationImage,
            alarmStationGenre, alarmStationCountry, alarmProgramName;
    /**
     * A bare long whose unit and epoch this class does not fix; it stays 0 until setAlarmTime is
     * called.
     */
    private long alarmTime;
    /**
     * All four flags start false and change only through their setters; nothing here ties the
     * delete flags to active or repeat.
     */
    private boolean selectedToDelete, alarmDeleteActivate, active, repeat;
    /**
     * The selected days are kept as one free-form String with no format enforced here; it is null
     * until setDaysOfWeek is called.
     */
    private String daysOfWeek;

    public int getAlarmId() {
        return alarmId;
    }

    public String getAlarmProgramName() {
        return alarmProgramName;
    }

    public String getAlarmStationCountry() {
        return alarmStationCountry;
    }

    public String getAlarmStationGenre() {
        return alarmStationGenre;
    }

    public String getAlarmStationId() {
        return alarmStationId;
    }

    public String getAlarmStationImage() {
        return alarmStationImage;
    }

    public String getAlarmStationName() {
        return alarmStationName;
    }

    public long getAlarmTime() {
        return alarmTime;
    }

    public String getDaysOfWeek() {
        return daysOfWeek;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isAlarmDeleteActivate() {
        return alarmDeleteActivate;
    }

    public boolean isRepeat() {
        return repeat;
    }

    public boolean isSelectedToDelete() {
        return selectedToDelete;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setAlarmDeleteActivate(boolean alarmDeleteActivate) {
        this.alarmDeleteActivate = alarmDeleteActivate;
    }

    public void setAlarmId(int alarmId) {
        this.alarmId = alarmId;
    }

    public void setAlarmProgramName(String alarmProgramName) {
        this.alarmProgramName = alarmProgramName;
    }

    public void setAlarmStationCountry(String alarmStationCountry) {
        this.alarmStationCountry = alarmStationCountry;
    }

    public void setAlarmStationGenre(String alarmStationGenre) {
        this.alarmStationGenre = alarmStationGenre;
    }

    public void setAlarmStationId(String alarmStationId) {
        this.alarmStationId = alarmStationId;
    }

    public void setAlarmStationImage(String alarmStationImage) {
        this.alarmStationImage = alarmStationImage;
    }

    public void setAlarmStationName(String alarmStationName) {
        this.alarmStationName = alarmStationName;
    }

    public void setAlarmTime(long alarmTime) {
        this.alarmTime = alarmTime;
    }

    public void setDaysOfWeek(String daysOfWeek) {
        this.daysOfWeek = daysOfWeek;
    }

    public void setRepeat(boolean repeat) {
        this.repeat = repeat;
    }

    public void setSelectedToDelete(boolean selectedToDelete) {
        this.selectedToDelete = selectedToDelete;
    }
}

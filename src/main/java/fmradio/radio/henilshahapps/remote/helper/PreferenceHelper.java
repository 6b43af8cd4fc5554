/*
 * Static getters and setters over the app's default SharedPreferences. They cover the alarm
 * station and id, night mode, sort options, session count, last-played station, rate-app state,
 * chosen API domain and a push id. Every getter supplies a fallback when its key is missing, and
 * every setter uses apply, which updates memory at once and writes to disk asynchronously. Keys
 * are literals repeated in getter and setter, so renaming one means changing both.
 */
package fmradio.radio.henilshahapps.remote.helper;

import android.content.Context;
import android.preference.PreferenceManager;

public class PreferenceHelper {

    /**
     * Non-final statics: reassigning either one changes the key used by both its getter and its
     * setter.
     */
    public static String STATION_ID_ALARM = "station_id_alarm";
    public static String ALARM_ID = "alarm_id";

    public static String getStationIdAlarm(final Context context) {
        // "default" when no alarm station has been stored.
        return PreferenceManager.getDefaultSharedPreferences(context).getString(STATION_ID_ALARM, "default");
    }

    public static int getAlarmId(final Context context) {
        // 0 when no alarm id has been stored.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(ALARM_ID, 0);
    }

    public static boolean getIsNightMode(final Context context) {
        // Only read here; no setter for this key exists in this class.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_night_mode", false);
    }

    public static int getCountrySortPref(final Context context) {
        // Sort options default to 0; the meaning of each integer is defined by the code that
        // stores it.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("pref_country_sort_option", 0);
    }

    public static int getCountryStationSortPref(final Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("pref_country_station_sort_option", 0);
    }

    public static int getPrefSessionCount(final Context context) {
        // Starts at 0; incrementing is left to the caller, through setPrefSessionCount.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("pref_session_count", 0);
    }

    public static String getPrefLastPlayStationId(final Context context) {
        // The five last-played getters return fixed fallbacks for station id "3", so the station
        // record is complete before anything has been saved.
        return PreferenceManager.getDefaultSharedPreferences(context).getString("stationId", "3");
    }

    public static String getPrefLastPlayStationName(final Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("stationName", "Bollywood Radio and Beyond");
    }

    public static String getPrefLastPlayStationImage(final Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("stationImage", "http://203.0.113.10/radio/images/3.png");
    }

    public static String getPrefLastPlayStationGenre(final Context context) {
        // Genres are held as one comma-separated string.
        return PreferenceManager.getDefaultSharedPreferences(context).getString("stationGenre", "World Music,Indian Music,Bollywood");
    }

    public static String getPrefLastPlayStationStream(final Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("stationStream", "http://96.31.83.86:8084");
    }

    public static int getRateAppPref(final Context context) {
        // Only read here; defaults to 0.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("rate_app", 0);
    }

    public static void setStationIdAlarm(final String id, final Context context){
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(STATION_ID_ALARM, id).apply();
    }

    public static void setAlarmId(final int id, final Context context){
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(ALARM_ID, id).apply();
    }

    public static void setPrefSessionCount(final Context context, final int sessionCount) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("pref_session_count", sessionCount).apply();
    }

    /**
     * The five station setters each apply separately, so a read between calls can mix fields from
     * two stations.
     */
    public static void setPrefLastPlayStationId(final Context context, final String stationId) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("stationId", stationId).apply();
    }

    public static void setPrefLastPlayStationName(final Context context, final String stationName) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("stationName", stationName).apply();
    }

    public static void setPrefLastPlayStationImage(final Context context, final String stationImage) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("stationImage", stationImage).apply();
    }

    public static void setPrefLastPlayStationGenre(final Context context, final String stationGenre) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("stationGenre", stationGenre).apply();
    }

    public static void setPrefLastPlayStationStream(final Context context, final String stationStream) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("stationStream", stationStream).apply();
    }

    public static void setCountrySortPref(final Context context, final int sortOrderPref) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("pref_country_sort_option", sortOrderPref).apply();
    }

    public static void setCountryStationSortPref(final Context context, final int sortOrderPref) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("pref_country_station_sort_option", sortOrderPref).apply();
    }

    public static void setDefaultDomain(final Context context, final String domain) {
        // Written by DomainHelper after a random or toggled pick; storing "default" makes the next
        // getDomain call pick at random again.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("this_domain", domain).apply();
    }

    public static String getDefaultDomain(final Context context) {
        // The "default" fallback equals DomainHelper.PREFERENCE_DEFAULT_DOMAIN, which is how
        // DomainHelper detects that nothing has been stored yet.
        return PreferenceManager.getDefaultSharedPreferences(context).getString("this_domain", "default");
    }

    public static String getUserFCMId(Context context) {
        // Returns an empty string when nothing is stored under this key; this class only reads it.
        return PreferenceManager.getDefaultSharedPreferences(context).getString("user_gcm_for_push_notification", "");
    }
}

/*
 * Holds preference key names and two helpers over the default SharedPreferences. One reads an int,
 * and the other records a prayer index with the moment it was saved.
 */
package app.prayer.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PrayerPrefs {
    public static String silentModeKey = "silent_mode";
    public static String silentStartTimeKey = "silent_start_time";
    public static String silentDurationTimeKey = "silent_duration_time";
    public static String valueStartTimeKey = "value_start_time";
    public static String valueEndTimeKey = "value_end_time";


    public static int getIntPref(Context c, String key) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(c);
        // A missing key yields 5.
        return preferences.getInt(key, 5);
    }

    /**
     * Save current prayer state together with the time of the change.
     */
    public static void savePrayerState(final Context c, final int currentPrayer) {
        SharedPreferences.Editor shared = PreferenceManager.getDefaultSharedPreferences(c).edit();
        shared.putInt("prayerState", currentPrayer);
        shared.putLong("stateChangeTime", System.currentTimeMillis());
        // apply stores both values in one edit and writes them to disk in the background, so the
        // caller is not blocked and the two values stay together.
        shared.apply();
    }
}

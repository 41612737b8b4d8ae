/*
 * Supplies the boolean reader that PrefLiveData calls. It looks the key up in the
 * SharedPreferences given to the constructor and falls back to the default when the key is absent.
 */
package app.prayer.core;

import android.content.SharedPreferences;

import java.util.Objects;

/**
 * Live data for boolean shared preferance.
 */

public final class BooleanPrefLiveData extends PrefLiveData<Boolean> {


    @Override
    public Boolean readValue(String key, Boolean defaultValue) {
        // Unboxing throws NullPointerException on a null default before the key check runs. The
        // constructor's boolean default, boxed, is never null.
        boolean value = defaultValue;
        // A null key throws NullPointerException.
        Objects.requireNonNull(key, "key");
        return preferences.getBoolean(key, value);
    }

    public BooleanPrefLiveData(SharedPreferences sharedPrefs, String key, boolean defaultValue) {
        super(sharedPrefs, key, defaultValue);
        Objects.requireNonNull(sharedPrefs, "sharedPrefs");
        Objects.requireNonNull(key, "key");
    }
}

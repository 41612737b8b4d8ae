package app.prayer.core;

import android.content.SharedPreferences;

import androidx.lifecycle.LiveData;

import java.util.Objects;

/**
 * Live data for shared preferance.
 */

public abstract class PrefLiveData<T> extends LiveData<T> {

    /**
     * Return shared preference value for {@code key} or {@code defaultValue} if absent.
     * <p>
     * This method must be overridden for your T.
     */
    public abstract T readValue(String key, T defaultValue);

    /**
     * The listener is kept in a field because SharedPreferences does not hold a strong reference
     * to registered listeners. Without the field it could be collected and stop firing.
     */
    public final SharedPreferences preferences;
    public final String key;
    public final T defaultValue;

    public final SharedPreferences.OnSharedPreferenceChangeListener changeListener;

    /**
     * onActive() registers the listener and onInactive() unregisters it, so every
     * registration here must stay matched by one in onInactive().
     */
    @Override
    protected void onActive() {
        // update the data now, just in case it's changed, then register for changes
        // too
        setValue(readValue(key, defaultValue));
        preferences.registerOnSharedPreferenceChangeListener(changeListener);
    }

    @Override
    protected void onInactive() {
        preferences.unregisterOnSharedPreferenceChangeListener(changeListener);
    }

    public PrefLiveData(SharedPreferences sharedPrefs, String key, T defaultValue) {
        Objects.requireNonNull(sharedPrefs, "sharedPrefs");
        Objects.requireNonNull(key, "key");
        preferences = sharedPrefs;
        this.key = key;
        this.defaultValue = defaultValue;
        // The callback's key parameter shadows the field, hence PrefLiveData.this.key.
        this.changeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                if (Objects.equals(key, PrefLiveData.this.key)) {
                    PrefLiveData<T> prefLiveData = PrefLiveData.this;
                    // Only changes to this instance's key trigger a re-read from preferences.
                    prefLiveData.setValue(prefLiveData.readValue(key, prefLiveData.defaultValue));
                }
            }
        };
    }
}

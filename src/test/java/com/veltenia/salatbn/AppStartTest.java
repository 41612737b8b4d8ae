/*
 * Checks that the App Robolectric creates has already loaded the static PrayerSettings and counted
 * one launch. It also checks that MainActivity opens a three-page pager on its middle page, with
 * the prayer fragment attached and its toolbar set as the action bar.
 */
package com.veltenia.salatbn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import app.location.PrayerSettings;

import com.veltenia.salatbn.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void appLoadsSettingsAndMainShowsPrayerTimesInTheMiddle() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        assertNotNull(PrayerSettings.preferences);
        // The font size is read from the static field that App.onCreate has already filled.
        assertEquals(24, PrayerSettings.arabicFontSize);
        // The count is one because the App's single onCreate in a fresh test environment is the
        // first launch.
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(App.instance).getInt("app_launch_count", 0));

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = activity.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        // Index 1 is the middle of the three pages and is where the pager opens.
        assertEquals(1, pager.getCurrentItem());
        assertTrue(activity.prayerFragment.isAdded());
        // The fragment must be both added and held by the activity's support fragment manager.
        assertTrue(activity.getSupportFragmentManager().getFragments().contains(activity.prayerFragment));
        assertTrue(activity.findViewById(R.id.toolbar) instanceof Toolbar);
        assertNotNull(activity.getSupportActionBar());
    }
}

/*
 * Drives SettingsActivity and TimeAdjActivity under Robolectric by clicking their views and list
 * dialogs. It then checks that each choice lands both in the default SharedPreferences and in the
 * matching static PrayerSettings field. Screens opened by clicks are read back from the shadow
 * application's started-activity queue, which start() empties first. The time-adjustment checks
 * read rows from TimeAdjustmentFragment's ListView, looking the row up again after each click and
 * idle. Static fields a test sets are reset after each test.
 */
package com.veltenia.salatbn.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.location.PrayerSettings;
import app.location.TimeAdjustmentFragment;
import app.prayer.core.HijriCalendar;
import app.ui.BaseActivity;

import com.veltenia.salatbn.App;
import com.veltenia.salatbn.R;
import com.veltenia.salatbn.TutorialActivity;

import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The settings screen and the manual time adjustment screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @After
    public void tearDown() {
        // Static settings outlive the activity and the test; resetting them keeps the next test at
        // defaults.
        PrayerSettings.lastLocation = null;
        PrayerSettings.hijriAdjustment = 0;
        PrayerSettings.angle2 = 0;
    }

    private static void idle() {
        // Runs tasks due within the next 100 ms of the looper's clock and advances that clock, so
        // short delayed posts have run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private SettingsActivity start() {
        // setup() takes the activity through create, start and resume, as when a user opens it.
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        idle();
        // Drops activities started during start-up, so later getNextStartedActivity calls see only
        // what the test's clicks started.
        shadowOf(app).clearNextStartedActivities();
        return activity;
    }

    /**
     * The item id passed equals the position; the list dialog must already be the latest dialog
     * shown.
     */
    private static void pick(int position) {
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, position, position);
    }

    private float sp(float size) {
        // getTextSize() returns pixels, so expected sizes in sp are converted with the same
        // display metrics.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, app.getResources().getDisplayMetrics());
    }

    @Test
    public void switchesAndFontSizesAreStored() {
        SettingsActivity activity = start();
        activity.findViewById(R.id.wbwStateCB).performClick();
        // Because getBoolean defaults to true here, false can only come from a stored value.
        assertFalse(prefs.getBoolean("wordbyword", true));
        assertFalse(PrayerSettings.wordByWord);
        activity.findViewById(R.id.scNotification).performClick();
        assertFalse(PrayerSettings.isAzanEnabled(app));

        SeekBar arabic = activity.findViewById(R.id.sbArabicFontSize);
        TextView preview = activity.findViewById(R.id.tvBismillahAr);
        // The Arabic bar's progress is the size minus 20: the stored 24 shows as 4, and progress 7
        // gives 27.
        assertEquals(24 - 20, arabic.getProgress());
        SeekBar.OnSeekBarChangeListener listener = shadowOf(arabic).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(arabic);
        // The Arabic preview is visible only while the thumb is dragged, and the size is stored on
        // release.
        assertEquals(View.VISIBLE, preview.getVisibility());
        arabic.setProgress(7);
        assertEquals(sp(27), preview.getTextSize(), 0.01f);
        listener.onStopTrackingTouch(arabic);
        assertEquals(View.GONE, preview.getVisibility());
        assertEquals(27, prefs.getInt("fontSizeArabic", 0));
        assertEquals(27, PrayerSettings.arabicFontSize);

        SeekBar bengali = activity.findViewById(R.id.sbBnFontSize);
        // The Bengali bar is offset by 14: progress 16 stores and previews 30.
        bengali.setProgress(16);
        shadowOf(bengali).getOnSeekBarChangeListener().onStopTrackingTouch(bengali);
        assertEquals(sp(30), ((TextView) activity.findViewById(R.id.tvBismillahBn)).getTextSize(), 0.01f);
        assertEquals(30, prefs.getInt("fontSizeTranslation", 0));
    }

    @Test
    public void conventionAsrAndHijriDialogsStoreTheChoice() {
        SettingsActivity activity = start();
        activity.findViewById(R.id.llLytChooseConvention).performClick();
        // Position 4 of the convention list is Karachi, and the stored value is the position
        // itself.
        pick(4);
        assertEquals(app.getString(R.string.convention_name_karachi),
                ((TextView) activity.findViewById(R.id.llLblChooseConventionDetails)).getText().toString());
        assertEquals(4, prefs.getInt("convention", -1));
        assertEquals(4, PrayerSettings.convention);

        activity.findViewById(R.id.llLytChooseAsr).performClick();
        pick(0);
        assertEquals(app.getString(R.string.asr_hanafi),
                ((TextView) activity.findViewById(R.id.llLytChooseAsrDetails)).getText().toString());
        assertEquals(0, prefs.getInt("school", -1));
        assertEquals(0, PrayerSettings.asrSchool);

        // A fixed Julian day keeps the check independent of today's date; its Hijri day is read
        // while the adjustment is still 0.
        int hijriDay = HijriCalendar.fromJulianDay(2460660.0)[2];
        activity.findViewById(R.id.tvHijriAdj).performClick();
        // Position 3 stores an adjustment of +1, so the same Julian day now converts to one Hijri
        // day later.
        pick(3);
        assertEquals(1, prefs.getInt("hijri_adjustment", 0));
        assertEquals(hijriDay + 1, HijriCalendar.fromJulianDay(2460660.0)[2]);
    }

    @Test
    public void adjustmentScreenNeedsALocationAndTutorialOpens() {
        SettingsActivity activity = start();
        activity.findViewById(R.id.tvLytManualAdjustment).performClick();
        // Without a saved location the click only shows a toast and starts nothing.
        assertEquals("কোন সেভকৃত লোকেশন নেই", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());

        // Any non-null location, even an empty one, is enough for the adjustment screen to open.
        PrayerSettings.lastLocation = new Location("");
        activity.findViewById(R.id.tvLytManualAdjustment).performClick();
        assertEquals(TimeAdjActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        activity.findViewById(R.id.tvTutorial).performClick();
        assertEquals(TutorialActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // reached without a location all the same, the adjustment screen closes itself
        PrayerSettings.lastLocation = null;
        // setup() runs onCreate, where a missing location makes the activity finish before the
        // test gets it.
        assertTrue(Robolectric.buildActivity(TimeAdjActivity.class).setup().get().isFinishing());
    }

    @Test
    public void rotatedScreensHoldTheirFragmentOnce() {
        PrayerSettings.lastLocation = new Location("");
        for (Class<? extends BaseActivity> screen : Arrays.asList(SettingsActivity.class, TimeAdjActivity.class)) {
            ActivityController<? extends BaseActivity> controller = Robolectric.buildActivity(screen).setup();
            // recreate() destroys and rebuilds the activity from its saved state; a fragment added
            // again on every onCreate would leave two.
            controller.recreate();
            assertEquals(1, controller.get().getSupportFragmentManager().getFragments().size());
        }
    }

    @Test
    public void plusAndMinusShiftTheShownTimeByAMinute() {
        Location dhaka = new Location("");
        dhaka.setLatitude(23.8103);
        dhaka.setLongitude(90.4125);
        PrayerSettings.lastLocation = dhaka;
        TimeAdjActivity activity = Robolectric.buildActivity(TimeAdjActivity.class).setup().get();
        idle();
        // Row 2 of the six is Dhuhr, and its item carries the shown time as epoch milliseconds
        // before any click.
        TimeAdjustmentFragment fragment = (TimeAdjustmentFragment) activity.getSupportFragmentManager().findFragmentByTag("timeAdj_fragment");
        ListView list = fragment.getListView();
        assertEquals(6, list.getAdapter().getCount());
        View dhuhr = list.getChildAt(2);
        assertEquals(app.getString(R.string.prayer_name_dhuhr), ((TextView) dhuhr.findViewById(R.id.tvLblPrayer)).getText().toString());
        long before = ((TimeAdjustmentFragment.PrayerTimeItem) list.getAdapter().getItem(2)).time;
        assertEquals(App.formatTime(activity, before), ((TextView) dhuhr.findViewById(R.id.tvLblTime)).getText().toString());

        dhuhr.findViewById(R.id.btnPlus).performClick();
        idle();
        // Looked up again after idling, so the checks read the row the list shows now.
        dhuhr = list.getChildAt(2);
        // Each click stores the new minute count under a key ending in the row's position and
        // moves the shown time by 60000 ms; the adjustment label shows the count in Bengali
        // digits.
        assertEquals(1, prefs.getInt("manual_adjustment2", 0));
        assertEquals("১", ((TextView) dhuhr.findViewById(R.id.tvAdj)).getText().toString());
        assertEquals(App.formatTime(activity, before + 60000L), ((TextView) dhuhr.findViewById(R.id.tvLblTime)).getText().toString());

        // Two minus clicks from +1 bring the count to -1 and the time to one minute before the
        // start.
        dhuhr.findViewById(R.id.btnMinus).performClick();
        idle();
        list.getChildAt(2).findViewById(R.id.btnMinus).performClick();
        idle();
        dhuhr = list.getChildAt(2);
        assertEquals(-1, prefs.getInt("manual_adjustment2", 0));
        assertEquals(App.formatTime(activity, before - 60000L), ((TextView) dhuhr.findViewById(R.id.tvLblTime)).getText().toString());
    }
}

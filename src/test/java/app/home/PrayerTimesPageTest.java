/*
 * Robolectric tests that write a location into preferences and rerun App.onCreate so it loads that
 * location. They then drive MainActivity and SettingsActivity and compare the shown times, Hijri
 * date, countdown and click results with a PrayerTimes built directly. Other tests call
 * PrayerTimes and HijriCalendar alone, after setting the static PrayerSettings fields and the JVM
 * default zone. setUp fixes the zone to Dhaka, and tearDown restores the zone, the locale and the
 * statics changed here, so no state leaks from one test into the next.
 */
package app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import app.location.PrayerSettings;
import app.prayer.core.HijriCalendar;
import app.prayer.core.PrayerTimes;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.veltenia.salatbn.App;
import com.veltenia.salatbn.R;
import com.veltenia.salatbn.main.MainActivity;
import com.veltenia.salatbn.prayersegment.PrayerTimeFragment;
import com.veltenia.salatbn.prefs.SettingsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * The prayer times page for the saved location, and the rules of PrayerTimes and
 * HijriCalendar it rests on.
 * The reference times of Dhaka and London come from the npm package adhan 4.4.6, run once for the
 * same place, date, convention and Asr method: CalculationMethod.Karachi with Madhab.Hanafi (the
 * app's convention 4, school 0), and CalculationMethod.MuslimWorldLeague with Madhab.Shafi and
 * HighLatitudeRule.TwilightAngle (convention 0, school 1, high-latitude mode 2).
 */
@RunWith(RobolectricTestRunner.class)
public class PrayerTimesPageTest {
    /**
     * Captured when the test instance is constructed, before setUp changes them, so that tearDown
     * can restore them.
     */
    private final TimeZone defaultZone = TimeZone.getDefault();
    private final Locale defaultLocale = Locale.getDefault();
    private App app;

    @Before
    public void setUp() {
        app = App.instance;
        // The local times parsed by at are read in this zone; tests that need another zone
        // override it.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Dhaka"));
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(defaultZone);
        Locale.setDefault(defaultLocale);
        // These statics outlive a single test. Clearing them keeps a loaded location or a Hijri
        // shift from reaching the next test.
        PrayerSettings.lastLocation = null;
        PrayerSettings.hijriAdjustment = 0;
    }

    /** The location saved as the app saves it, then App started again to load it. */
    private void restartWithSavedLocation(String latitude, String longitude, String city) {
        // commit writes synchronously, so the onCreate below sees these values. Convention 4 with
        // school 0 is the same setting as the Dhaka reference run.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("hasSavedLocation", true)
                .putString("locationLatitude", latitude)
                .putString("locationLongitude", longitude)
                .putLong("locationTime", 1710900000000L)
                .putString("city", city)
                .putInt("convention", 4)
                .putInt("school", 0)
                .commit();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // the locale the app sets names no country, so there are no per-country defaults
        Locale.setDefault(new Locale("bn"));
        // Cleared so that the location onCreate ends up with comes from the preferences just
        // written.
        PrayerSettings.lastLocation = null;
        // Running onCreate again on the live App instance repeats its start-up, as a relaunch
        // would.
        app.onCreate();
    }

    @Test
    public void savedLocationShowsTodaysTimesHijriDateCountdownAndNextPrayer() {
        // The trailing space in the city is deliberate: both the title and the last-update line
        // must show the name unchanged.
        restartWithSavedLocation("23.8103", "90.4125", "Dhaka, Bangladesh ");
        assertEquals(4, PrayerSettings.convention);
        assertEquals(0, PrayerSettings.asrSchool);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling the main looper runs the posted work, so the page has filled in its views before
        // the checks.
        shadowOf(Looper.getMainLooper()).idle();

        // Built with the same coordinates and the settings onCreate just loaded, so it is the
        // reference for the page. Indices 0, 2, 5 and 8 are the Fajr, Dhuhr, Isha and Qiyam
        // labels.
        PrayerTimes expected = new PrayerTimes(23.8103, 90.4125);
        PrayerTimeFragment page = activity.prayerFragment.prayerTimeFragment;
        assertEquals(App.formatTime(activity, expected.getTime2(0)), page.lblTimeFajr.getText().toString());
        assertEquals(App.formatTime(activity, expected.getTime2(2)), page.lblTimeDhuhr.getText().toString());
        assertEquals(App.formatTime(activity, expected.getTime2(5)), page.lblTimeIsha.getText().toString());
        assertEquals(App.formatTime(activity, expected.getTime2(8)), page.lblTimeQiyam.getText().toString());
        assertEquals("Dhaka, Bangladesh ", activity.titleView.getText().toString());
        assertTrue(page.tvLastUpdate.getText().toString().endsWith("Dhaka, Bangladesh "));

        int next = expected.getNextPrayer();
        String nextName = SalatTimesFragment.prayerNames[next];
        assertTrue(activity.prayerFragment.salatTimeRemainingView.getText().toString().startsWith(nextName));
        Calendar today = Calendar.getInstance();
        int[] hijri = HijriCalendar.toHijri(HijriCalendar.toDayNumber(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1,
                today.get(Calendar.DAY_OF_MONTH) + (System.currentTimeMillis() > expected.getDateChangeTime() ? 1 : 0)));
        assertTrue(activity.prayerFragment.dateView.getText().toString().contains(HijriCalendar.monthNames[hijri[1]]));

        // the running period is tinted
        int[] rows = {R.id.rlFajr, R.id.rlSunrise, R.id.rlDuhr, R.id.rlAsr, R.id.rlMaghrib, R.id.rlIsha, 0, 0, R.id.rlLastNight};
        int previous = expected.getPreviousPrayer();
        if (rows[previous] != 0) {
            // The running period's row background must carry a SRC colour filter in primaryColor.
            assertEquals(new PorterDuffColorFilter(ContextCompat.getColor(activity, R.color.primaryColor), PorterDuff.Mode.SRC),
                    activity.findViewById(rows[previous]).getBackground().getColorFilter());
        }

        // the countdown ticks
        TextView countdown = activity.prayerFragment.timeRemainingView;
        String before = countdown.getText().toString();
        // Waiting 61 seconds crosses at least one minute boundary, so even a display in whole
        // minutes must change.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertNotEquals(before, countdown.getText().toString());

        // a random verse, another one on tap
        TextView verse = activity.findViewById(R.id.tvRandomAyats);
        String first = verse.getText().toString();
        // Up to 50 taps allow for a random pick that repeats the same verse; the loop stops at the
        // first different text.
        for (int i = 0; i < 50 && verse.getText().toString().equals(first); i++) {
            verse.performClick();
        }
        assertNotEquals(first, verse.getText().toString());

        // the bottom sheet opens and closes
        BottomSheetBehavior<?> sheet = BottomSheetBehavior.from(activity.findViewById(R.id.llBottomSheet));
        // The starting state is recorded instead of assumed, so the second tap is checked against
        // it.
        int closed = sheet.getState();
        activity.findViewById(R.id.ivHandle).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheet.getState());
        activity.findViewById(R.id.ivHandle).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(closed, sheet.getState());

        // a row toasts the time left to its prayer
        activity.findViewById(R.id.rlAsr).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // lets ButterKnife's click debouncing enable clicks again
        // Index 3 is Asr, matching rlAsr's position in rows.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(SalatTimesFragment.prayerNames[3]));
        activity.findViewById(R.id.rlLastNight).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // rlLastNight sits at index 8 in rows, hence prayerNames[8].
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(SalatTimesFragment.prayerNames[8]));
    }

    @Test
    public void leavingUmmAlQuraInTheSettingsDropsItsIshaDelayOnThePage() {
        restartWithSavedLocation("23.8103", "90.4125", "Dhaka, Bangladesh ");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // The loop switches to convention 3 first, the one whose Isha delay the Makkah test
        // measures, then to 0. This shows the delay is dropped again rather than kept.
        for (int convention : new int[] {3, 0}) {
            // The main activity is paused while the settings screen is open and resumed
            // afterwards, as on a real return from settings.
            main.pause();
            Robolectric.buildActivity(SettingsActivity.class).setup().get().findViewById(R.id.llLytChooseConvention).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, convention, convention);
            main.resume();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A fresh PrayerTimes reads the settings now in force, so after the last switch the page
        // must agree with it.
        assertEquals(App.formatTime(app, new PrayerTimes(23.8103, 90.4125).getTime2(5)),
                main.get().prayerFragment.prayerTimeFragment.lblTimeIsha.getText().toString());
    }

    /** Epoch millis of a local "yyyy-MM-dd HH:mm" in the default zone. */
    private static long at(String localTime) throws Exception {
        // Parsed in the JVM default zone, which each test sets first.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).parse(localTime).getTime();
    }

    private static PrayerTimes timesFor(int year, int month, int day, double latitude, double longitude, int convention, int school) {
        PrayerSettings.convention = convention;
        PrayerSettings.asrSchool = school;
        // The statics are set to the same values that are passed as arguments, so code that reads
        // PrayerSettings agrees with the constructor.
        PrayerSettings.higherLatitudeMode = 2;
        return new PrayerTimes(year, month, day, Calendar.WEDNESDAY, latitude, longitude, convention, school);
    }

    private static void assertNear(String expectedLocalTime, long actual) throws Exception {
        long difference = Math.abs(actual - at(expectedLocalTime));
        // Two minutes of slack covers rounding against the reference, and the failure message
        // shows both times.
        assertTrue(expectedLocalTime + " against " + new Date(actual), difference <= 2 * 60000L);
    }

    @Test
    public void givenConventionDecidesTheTimesWhateverIsStored() {
        long isha = timesFor(2024, 3, 20, 23.8103, 90.4125, 4, 0).getTime2(5);
        // The stored convention is changed to 3 after the first computation. The second instance
        // still gets 4 as an argument, so its Isha must equal the first.
        PrayerSettings.convention = 3;
        assertEquals(isha, new PrayerTimes(2024, 3, 20, Calendar.WEDNESDAY, 23.8103, 90.4125, 4, 0).getTime2(5));
    }

    @Test
    public void timesMatchTheAdhanReferenceInDhaka() throws Exception {
        PrayerTimes times = timesFor(2024, 3, 20, 23.8103, 90.4125, 4, 0);
        String[] adhan = {"2024-03-20 04:47", "2024-03-20 06:02", "2024-03-20 12:07", "2024-03-20 16:28",
                "2024-03-20 18:10", "2024-03-20 19:25"};
        // getTime2 indices 0 to 5 are compared in order with the six reference times, Fajr through
        // Isha, with sunrise at 1.
        for (int i = 0; i < adhan.length; i++) {
            assertNear(adhan[i], times.getTime2(i));
        }
    }

    @Test
    public void highLatitudeNightWithoutFajrAngleUsesTheTwilightFraction() throws Exception {
        // London at midsummer: the sun never sinks 18 degrees, so Fajr and Isha have no hour angle
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/London"));
        // Convention 0 with school 1 is the second reference setting; timesFor also sets
        // high-latitude mode 2 for it.
        PrayerTimes times = timesFor(2024, 6, 21, 51.5074, -0.1278, 0, 1);
        assertNear("2024-06-21 02:31", times.getFajrTime());
        assertNear("2024-06-21 13:03", times.getDhuhrTime());
        assertNear("2024-06-21 17:25", times.getAsrTime());
        assertNear("2024-06-21 23:27", times.getIshaTime());
    }

    @Test
    public void knownHijriDateWithTheUsersAdjustment() {
        // 20 March 2024 is 10 Ramadan 1445 (Ramadan 1445 began on 11 March 2024 by the Umm al-Qura calendar)
        int[] hijri = HijriCalendar.toHijri(HijriCalendar.toDayNumber(2024, 3, 20));
        // The month number from toHijri indexes monthNames directly.
        assertEquals("[1445, 9, 10]", Arrays.toString(hijri));
        assertEquals("রমজান", HijriCalendar.monthNames[hijri[1]]);
        // toHijri applies hijriAdjustment itself, shifting by that many days, so the same day
        // number now gives day 11.
        PrayerSettings.hijriAdjustment = 1;
        assertEquals(11, HijriCalendar.toHijri(HijriCalendar.toDayNumber(2024, 3, 20))[2]);
    }

    @Test
    public void makkahIshaComesTwoHoursAfterMaghribInRamadanOnly() {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Riyadh"));
        PrayerTimes ramadan = timesFor(2024, 3, 20, 21.4225, 39.8262, 3, 1);
        // Integer division of the millisecond gap gives whole minutes. Requiring exactly 120 and
        // 90 means Isha must be Maghrib plus a fixed delay.
        assertEquals(120, (ramadan.getIshaTime() - ramadan.getMaghribTime()) / 60000L);
        PrayerTimes dhulQadah = timesFor(2024, 5, 20, 21.4225, 39.8262, 3, 1);
        assertEquals(90, (dhulQadah.getIshaTime() - dhulQadah.getMaghribTime()) / 60000L);
    }

    /**
     * Sets the default zone so that the clock shows hour:minute now, and returns the longitude
     * whose sun keeps that clock.
     */
    private static double clockAt(int hour, int minute) {
        long day = 86400000L, half = day / 2;
        // currentTimeMillis % day is the UTC time of day. The difference to the wanted clock is
        // shifted by half a day, wrapped with floorMod and shifted back, which lands it in -12 h
        // to +12 h. For a wanted 00:10 at UTC 18:10, -18 h becomes -21,600,000 + 86,400,000 =
        // 64,800,000, minus half a day gives +6 h.
        long offset = Math.floorMod(hour * 3600000L + minute * 60000L - System.currentTimeMillis() % day + half, day) - half;
        TimeZone.setDefault(new SimpleTimeZone((int) offset, "solar"));
        // At 15 degrees of longitude per hour, a +6 h offset gives 90 E, where mean solar noon
        // falls near 12:00 on this clock.
        return offset / 3600000.0 * 15.0;
    }

    @Test
    public void aroundMidnightTheNightIsSplitAndYesterdaysTableMovesOn() {
        PrayerSettings.convention = 4;
        PrayerSettings.asrSchool = 0;
        // ten past midnight on the equator: midnight (about 23:25) has passed, the last third
        // (about 01:10) is next
        PrayerTimes night = new PrayerTimes(0.0, clockAt(0, 10));
        // Index 8, the last third, is still ahead, and index 7, the midpoint of the night, has
        // just passed.
        assertEquals(8, night.getNextPrayer());
        assertEquals(7, night.getPreviousPrayer());

        // a page kept open since yesterday: at ten in the morning Dhuhr is next, not a time gone by
        double longitude = clockAt(10, 0);
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        PrayerTimes kept = new PrayerTimes(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH) + 1,
                yesterday.get(Calendar.DAY_OF_MONTH), yesterday.get(Calendar.DAY_OF_WEEK), 0.0, longitude, 4, 0);
        // refresh runs before the checks, and they need its Dhuhr to fall today, since yesterday's
        // Dhuhr is already past.
        kept.refresh();
        assertEquals(2, kept.getNextPrayer());
        assertTrue(kept.getTime2(2) > System.currentTimeMillis());
    }
}

/*
 * Checks the four home-screen widget providers under Robolectric by placing the device where solar
 * time is a chosen hour. The shadow widget manager then creates a widget, and each image view's
 * bitmap is compared pixel for pixel with text rendered by TextBitmapUtils. Expected times come
 * from a PrayerTimes built on the coordinates placeAt saved, so widget and test compute from the
 * same input. The minute alarm is inspected and fired through the shadow AlarmManager. Static
 * PrayerSettings fields and the default time zone change during a test and are restored after each
 * one.
 */
package com.veltenia.salatbn.prayersegment.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import app.location.PrayerSettings;
import app.prayer.core.HijriCalendar;
import app.prayer.core.PrayerTimes;
import app.share.ThemeColors;

import com.veltenia.salatbn.App;
import com.veltenia.salatbn.R;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowToast;

import util.text.TextBitmapUtils;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppWidgetManager manager = AppWidgetManager.getInstance(app);
    private final AlarmManager alarms = app.getSystemService(AlarmManager.class);
    private final String[] names = app.getResources().getStringArray(R.array.prayerNames);
    /**
     * Captured when the test instance is built, before placeAt replaces the default zone, so
     * tearDown can put it back.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void tearDown() {
        // PrayerSettings keeps the location in static fields that outlive one test; clearing them
        // stops one test's place from leaking into the next.
        PrayerSettings.lastLocation = null;
        PrayerSettings.locationTime = 0;
        TimeZone.setDefault(zone);
    }

    /**
     * Saves, as the app does, a location at 23.81 N where the sun's time is now the given hour,
     * makes that the device's time zone, and starts the app with it as a widget broadcast would.
     */
    private PrayerTimes placeAt(double hour) {
        // Minutes elapsed since midnight UTC, with a fraction, read from the wall clock.
        double utcMinutes = System.currentTimeMillis() % 86400000L / 60000.0;
        // Offset in whole minutes that makes local time equal hour, folded into -720..719; two
        // remainders are needed because Java's % keeps the sign. E.g. hour 13.5 at 20:00 UTC: 810
        // - 1200 = -390, -390 % 1440 = -390, + 2160 = 1770, % 1440 = 330, - 720 = -390 minutes,
        // giving longitude -97.5.
        long offset = (Math.round(hour * 60 - utcMinutes) % 1440 + 1440 + 720) % 1440 - 720;
        // A fixed-offset zone with no daylight saving, so local time stays at that offset from UTC
        // all year.
        TimeZone.setDefault(new SimpleTimeZone((int) offset * 60000, "Solar"));
        // commit writes synchronously, so the values are stored before App.onCreate runs; the
        // longitude is offset / 4 because solar time moves four minutes per degree.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("hasSavedLocation", true)
                .putString("locationLatitude", "23.8103").putString("locationLongitude", String.valueOf(offset / 4.0))
                .putLong("locationTime", System.currentTimeMillis()).commit();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Cleared again here because placeAt can run twice in one test, and the location from the
        // first call must be gone before onCreate runs.
        PrayerSettings.lastLocation = null;
        ((App) app).onCreate();
        return new PrayerTimes(23.8103, offset / 4.0);
    }

    /**
     * Idling the main looper after sending lets the receivers run before the caller asserts.
     */
    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * An explicit intent, delivered only to the given provider class.
     */
    private void broadcast(String action, Class<? extends AppWidgetProvider> provider) {
        broadcast(new Intent(action).setClass(app, provider));
    }

    /**
     * The widgets draw their text into bitmaps, so the view's drawable is read as a
     * BitmapDrawable; the view comes from the shadow manager's inflation of the widget's current
     * RemoteViews.
     */
    private Bitmap shown(int widgetId, int viewId) {
        ImageView view = shadowOf(manager).getViewFor(widgetId).findViewById(viewId);
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /** The view shows the text drawn in the app font at the given size and colour. */
    private void assertShows(String text, float size, int color, int widgetId, int viewId) {
        // sameAs compares size, config and pixels, so both glyphs and colour must match; the text
        // itself becomes the failure message.
        assertTrue(text, TextBitmapUtils.createBitmap(text, app, size, color).sameAs(shown(widgetId, viewId)));
    }

    @Test
    public void nextPrayerWidgetShowsThePrayersAroundNowAndToastsTheTimeLeft() {
        // At solar 13:30 the widget's previous prayer is name index 2 and its next is index 3.
        PrayerTimes pt = placeAt(13.5);
        int id = shadowOf(manager).createWidgets(WidgerNext.class, R.layout.widget_next, 1)[0];

        assertShows(names[2], 18f, Color.BLACK, id, R.id.ivPreviousSalat);
        assertShows(names[3], 18f, Color.BLACK, id, R.id.ivNextSalat);
        String dhuhr = App.toBanglaTime(app, pt.getTime2(2)), asr = App.toBanglaTime(app, pt.getTime2(3));
        assertShows(dhuhr, 18f, Color.BLACK, id, R.id.ivPreviousSalatTime);
        assertShows(asr, 18f, Color.BLACK, id, R.id.ivNextSalatTime);
        // The Hijri date is derived from pt's Gregorian date through its Julian day; the result
        // holds year, month and day at indexes 0, 1 and 2.
        int[] hijri = HijriCalendar.fromJulianDay(HijriCalendar.julianDay(pt.year, pt.month, pt.day));
        assertShows(App.toBanglaNumber(hijri[2]), 32f, Color.WHITE, id, R.id.ivDateDay);
        assertShows(HijriCalendar.hijriMonthNames[hijri[1]], 12f, Color.WHITE, id, R.id.ivMonth);
        assertShows(HijriCalendar.weekdayNames[Calendar.getInstance().get(Calendar.DAY_OF_WEEK)], 12f, Color.WHITE, id, R.id.ivWeekday);
        View widget = shadowOf(manager).getViewFor(id);
        long now = System.currentTimeMillis();
        ProgressBar progress = widget.findViewById(R.id.pb);
        // Secondary progress is the percent of the gap between previous and next prayer already
        // gone, by integer division; e.g. 90 minutes into a 210-minute gap gives 42. The tolerance
        // of 1 covers the clock moving between render and now.
        assertEquals(100 * (now - pt.getTime2(2)) / (pt.getTime2(3) - pt.getTime2(2)), progress.getSecondaryProgress(), 1);

        widget.findViewById(R.id.rlNext).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String toast = ShadowToast.getTextOfLatestToast();
        // The toast may be built just before or just after the second clock read, so the time left
        // from either reading is accepted.
        assertTrue(toast, toast.equals(TextBitmapUtils.formatTimeLeft(pt.getTime2(3) - now))
                || toast.equals(TextBitmapUtils.formatTimeLeft(pt.getTime2(3) - System.currentTimeMillis())));
    }

    @Test
    public void clockWidgetAfterSunsetShowsTheNextHijriDayBesideTodaysDate() {
        // At solar 21:00 the present prayer is name index 5 and the next is index 6.
        PrayerTimes pt = placeAt(21);
        int id = shadowOf(manager).createWidgets(WidgetClock.class, R.layout.widget_clock, 1)[0];

        assertShows(names[5] + " " + HijriCalendar.formatTime(app, pt.getTime2(5)), 14f, Color.WHITE, id, R.id.ivSalatPresent);
        assertShows(names[6] + " " + HijriCalendar.formatTime(app, pt.getTime2(6)), 14f, Color.WHITE, id, R.id.ivSalatNext);
        // One day past pt's date, because after sunset the widget shows the next Hijri day beside
        // today's Gregorian date.
        int[] hijri = HijriCalendar.fromJulianDay(HijriCalendar.julianDay(pt.year, pt.month, pt.day) + 1);
        Calendar today = Calendar.getInstance();
        // Hijri day, month and year, then today's weekday, Gregorian day in Bengali digits and
        // month name in the default locale.
        String date = App.toBanglaNumber(hijri[2]) + ", " + HijriCalendar.hijriMonthNames[hijri[1]] + " "
                + App.toBanglaNumber(hijri[0]) + " - "
                + today.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault()) + ", "
                + App.toBanglaNumber(today.get(Calendar.DAY_OF_MONTH)) + " "
                + today.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault());
        assertShows(date, 14f, Color.WHITE, id, R.id.ivGregorianDayMonthYear);
        ProgressBar progress = shadowOf(manager).getViewFor(id).findViewById(R.id.pb);
        long now = System.currentTimeMillis();
        assertEquals(100 * (now - pt.getTime2(5)) / (pt.getTime2(6) - pt.getTime2(5)), progress.getSecondaryProgress(), 1);
    }

    /**
     * ROWS, TIMES and PRAYERS are parallel: entry i gives the row, the time image and the prayer
     * index for one line of the all-prayers widgets; the last line is prayer index 8, and indexes
     * 6 and 7 have no line.
     */
    private static final int[] ROWS = {R.id.rlFajr, R.id.llSunrise, R.id.llDhuhr, R.id.llAsr, R.id.llMaghrib, R.id.llIsha, R.id.llQiyam};
    private static final int[] TIMES = {R.id.ivTimeFajr, R.id.ivTimeSunrise, R.id.ivTimeDhuhr, R.id.ivTimeAsr,
            R.id.ivTimeMaghrib, R.id.ivTimeIsha, R.id.ivTimeQiyam};
    private static final int[] PRAYERS = {0, 1, 2, 3, 4, 5, 8};

    /** Every prayer's time at the given size, and only the given prayer's row tinted. */
    private void assertAllPrayers(PrayerTimes pt, int id, float size, int tinted) {
        for (int i = 0; i < PRAYERS.length; i++) {
            assertShows(App.toBanglaTime(app, pt.getTime2(PRAYERS[i])), size, Color.WHITE, id, TIMES[i]);
            View row = shadowOf(manager).getViewFor(id).findViewById(ROWS[i]);
            // Only the row whose prayer index equals tinted carries the theme's primary colour;
            // every other row is transparent. The message names the prayer of a failing row.
            assertEquals(names[PRAYERS[i]], PRAYERS[i] == tinted ? ThemeColors.getPrimaryColor(app) : Color.TRANSPARENT,
                    ((ColorDrawable) row.getBackground()).getColor());
        }
    }

    @Test
    public void horizontalWidgetShowsEveryTimeAndTintsThePreviousPrayer() {
        PrayerTimes pt = placeAt(13.5);
        int id = shadowOf(manager).createWidgets(WidgetAllPrayerHorizontal.class, R.layout.widget_all_prayers_hor, 1)[0];
        // The horizontal layout draws times at size 14 and tints prayer 2 at solar 13:30.
        assertAllPrayers(pt, id, 14f, 2);
    }

    @Test
    public void verticalWidgetMovesTheTintWhenTheMinuteAlarmRedrawsIt() {
        PrayerTimes pt = placeAt(13.5);
        int id = shadowOf(manager).createWidgets(WidgetAllPrayerVertical.class, R.layout.widget_all_prayers_ver, 1)[0];
        assertAllPrayers(pt, id, 18f, 2);

        // Moving the place to solar 21:00 changes the zone and saved location; the widget keeps
        // its old drawing until something redraws it.
        pt = placeAt(21);
        // An implicit broadcast carrying the action of the vertical widget's minute alarm, which
        // the last test reads from the scheduled alarm; it triggers the redraw.
        broadcast(new Intent("com.veltenia.salatbn.WidgetAllPrayerVertical.WIDGET_UPDATE"));
        assertAllPrayers(pt, id, 18f, 5);
    }

    @Test
    public void minuteAlarmIsSetRedrawsTheWidgetAndIsCancelledWithTheLastOne() {
        placeAt(13.5);
        // ACTION_APPWIDGET_ENABLED is what schedules the alarm, so it is sent before any widget
        // exists.
        broadcast(AppWidgetManager.ACTION_APPWIDGET_ENABLED, WidgerNext.class);
        int id = shadowOf(manager).createWidgets(WidgerNext.class, R.layout.widget_next, 1)[0];
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC, alarm.getType());
        long now = System.currentTimeMillis();
        // An RTC alarm, not a wake-up one, set for a moment within the next minute.
        assertTrue(alarm.getTriggerAtMs() > now && alarm.getTriggerAtMs() <= now + 60000);

        Bitmap before = shown(id, R.id.ivNextSalat);
        shadowOf(alarms).fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        // assertNotSame checks identity: a redraw installs a new bitmap object even when its
        // pixels match.
        assertNotSame(before, shown(id, R.id.ivNextSalat));
        // Firing consumed the alarm, so one scheduled alarm afterwards means the redraw set the
        // next one.
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());

        broadcast(AppWidgetManager.ACTION_APPWIDGET_DISABLED, WidgerNext.class);
        // Disabling the provider, as happens when its last widget goes, leaves no alarm.
        assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
    }

    @Test
    public void withoutALocationTheWidgetKeepsWhatItShowed() {
        placeAt(13.5);
        int id = shadowOf(manager).createWidgets(WidgetClock.class, R.layout.widget_clock, 1)[0];
        Bitmap before = shown(id, R.id.ivSalatNext);
        // With no location the redraw is skipped: the same bitmap object stays, yet the next
        // minute's alarm is still set.
        PrayerSettings.lastLocation = null;
        shadowOf(alarms).fireAlarm(shadowOf(alarms).peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(before, shown(id, R.id.ivSalatNext));
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
    }

    @Test
    public void removingTheLastHorizontalWidgetLeavesTheVerticalOnesRefreshing() {
        // Each provider's enable adds its own alarm; disabling the horizontal one must cancel only
        // its own, told apart by the action of the intent saved in the PendingIntent.
        broadcast(AppWidgetManager.ACTION_APPWIDGET_ENABLED, WidgetAllPrayerVertical.class);
        broadcast(AppWidgetManager.ACTION_APPWIDGET_ENABLED, WidgetAllPrayerHorizontal.class);
        broadcast(AppWidgetManager.ACTION_APPWIDGET_DISABLED, WidgetAllPrayerHorizontal.class);
        List<ScheduledAlarm> left = shadowOf(alarms).getScheduledAlarms();
        assertEquals(1, left.size());
        assertEquals("com.veltenia.salatbn.WidgetAllPrayerVertical.WIDGET_UPDATE",
                shadowOf(left.get(0).operation).getSavedIntent().getAction());
    }
}

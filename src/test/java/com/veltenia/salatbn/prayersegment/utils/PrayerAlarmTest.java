/*
 * Checks the prayer alarm chain. AlarmUtils receives a broadcast, posts the prayer's notification
 * 35 when that prayer is still current, and schedules the next prayer's alarm. PrayerReceiver
 * silences the phone after a delay, posts notification 40, and restores normal mode after a
 * duration or when that notification's action is pressed. Every test first calls
 * saveLocationAfter, which stores a place and reruns App.onCreate so that the static
 * PrayerSettings and PrayerPrefs hold what a fresh process would load. resetStatics then undoes
 * those statics and the default time zone.
 */
package com.veltenia.salatbn.prayersegment.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.ImageView;
import android.widget.NumberPicker;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import app.location.PrayerSettings;
import app.prayer.core.PrayerPrefs;
import app.prayer.core.PrayerTimes;

import com.veltenia.salatbn.R;
import com.veltenia.salatbn.main.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.function.ToLongFunction;

/**
 * Prayer alarms, notifications and the per-prayer silent mode.
 * The app takes the time from the JVM clock (new Date()), which Robolectric's clock does not
 * drive, so each test moves the saved place instead: along Dhaka's latitude, to the longitude and
 * time zone where the prayer under test began the given minutes before now.
 */
@RunWith(RobolectricTestRunner.class)
public class PrayerAlarmTest {
    /**
     * Latitude shared by every saved place; saveLocationAfter varies only the longitude and the
     * time zone.
     */
    private static final double DHAKA_LATITUDE = 23.8103;
    /**
     * Captured when the class loads, so resetStatics can restore the zone that each test replaces.
     */
    private static final TimeZone ZONE = TimeZone.getDefault();
    /**
     * Suffix appended to the prayer name in notification 35's title.
     */
    private static final String TIME_HAS_COME = " \u098f\u09b0 \u09b8\u09ae\u09df \u09b9\u09df\u09c7\u099b\u09c7";

    private final Application app = RuntimeEnvironment.getApplication();
    private final AlarmManager alarmManager = app.getSystemService(AlarmManager.class);
    private final NotificationManager notificationManager = app.getSystemService(NotificationManager.class);
    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);

    @After
    public void resetStatics() {
        PrayerSettings.lastLocation = null;
        PrayerPrefs.silentModeKey = "silent_mode";
        PrayerPrefs.silentStartTimeKey = "silent_start_time";
        PrayerPrefs.silentDurationTimeKey = "silent_duration_time";
        PrayerPrefs.valueStartTimeKey = "value_start_time";
        PrayerPrefs.valueEndTimeKey = "value_end_time";
        TimeZone.setDefault(ZONE);
    }

    /**
     * Asr began 5 minutes ago, so the first run posts notification 35 with the Asr title and one
     * of the random reminder texts, and sets the next alarm at Maghrib.
     */
    @Test
    public void alarmJustAfterAsrNotifiesOnceAndSchedulesMaghrib() {
        saveLocationAfter(15, PrayerTimes::getAsrTime, 5);

        send(new Intent(app, AlarmUtils.class));
        Notification notification = shadowOf(notificationManager).getNotification(35);
        assertEquals(app.getString(R.string.prayer_name_asr) + TIME_HAS_COME, title(notification));
        assertTrue(Arrays.asList(app.getResources().getStringArray(R.array.randomReminderTxt)).contains(text(notification)));
        assertEquals(prayerTimes().getMaghribTime(), nextAlarm(AlarmUtils.class).triggerAtTime);

        // the next run for the same prayer schedules again but posts nothing
        notificationManager.cancelAll();
        send(new Intent(app, AlarmUtils.class));
        assertNull(shadowOf(notificationManager).getNotification(35));
        // Still exactly one alarm after two runs, so rescheduling does not stack entries.
        assertEquals(1, shadowOf(alarmManager).getScheduledAlarms().size());
    }

    /**
     * With prayer notifications off, even a prayer marked silent posts nothing, yet the Maghrib
     * alarm is still set, so the chain continues.
     */
    @Test
    public void notificationSwitchOffKeepsTheChainQuiet() {
        saveLocationAfter(15, PrayerTimes::getAsrTime, 5);
        PrayerSettings.setNotifyPrayer(app, false);
        preferences.edit().putBoolean("silent_mode_asr", true).commit();

        send(new Intent(app, AlarmUtils.class));

        assertTrue(shadowOf(notificationManager).getAllNotifications().isEmpty());
        assertEquals(prayerTimes().getMaghribTime(), nextAlarm(AlarmUtils.class).triggerAtTime);
        assertEquals(1, shadowOf(alarmManager).getScheduledAlarms().size());
    }

    /**
     * A boot broadcast an hour after Dhuhr only reschedules: the next alarm is Asr and no
     * notification appears.
     */
    @Test
    public void bootSchedulesTheNextPrayer() {
        saveLocationAfter(12, PrayerTimes::getDhuhrTime, 60);

        send(new Intent(Intent.ACTION_BOOT_COMPLETED));

        assertEquals(prayerTimes().getAsrTime(), nextAlarm(AlarmUtils.class).triggerAtTime);
        assertTrue(shadowOf(notificationManager).getAllNotifications().isEmpty());
    }

    /**
     * Maghrib began 5 minutes ago, but opening the main screen only schedules Isha and does not
     * post notification 35.
     */
    @Test
    public void prayerTimesPageSchedulesTheFirstAlarmQuietly() throws InterruptedException {
        saveLocationAfter(17, PrayerTimes::getMaghribTime, 5);

        Robolectric.buildActivity(MainActivity.class).setup();
        // the page schedules on a thread of its own
        for (int i = 0; i < 100 && shadowOf(alarmManager).getScheduledAlarms().isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }

        assertEquals(prayerTimes().getIshaTime(), nextAlarm(AlarmUtils.class).triggerAtTime);
        assertNull(shadowOf(notificationManager).getNotification(35));
    }

    /**
     * On a Friday the Dhuhr alarm moves 30 minutes earlier for the first call, and otherwise it is
     * exactly Dhuhr. For example, Dhuhr at 12:10 on a Friday gives an alarm at 11:40.
     */
    @Test
    public void fajrAlarmSchedulesDhuhrOrOnFridayTheFirstCall() {
        saveLocationAfter(5, PrayerTimes::getFajrTime, 5);

        send(new Intent(app, AlarmUtils.class));

        assertEquals(app.getString(R.string.prayer_name_fajr) + TIME_HAS_COME,
                title(shadowOf(notificationManager).getNotification(35)));
        PrayerTimes times = prayerTimes();
        long firstCall = times.isFriday() ? 30 * 60000 : 0;
        assertEquals(times.getDhuhrTime() - firstCall, nextAlarm(AlarmUtils.class).triggerAtTime);
    }

    /**
     * 33 minutes after Maghrib still counts as current and notifies. 37 minutes after does not,
     * and the alarm moves on to Isha, so the cut-off lies between the two.
     */
    @Test
    public void prayerCountsAsCurrentFor35Minutes() {
        saveLocationAfter(17, PrayerTimes::getMaghribTime, 33);
        send(new Intent(app, AlarmUtils.class));
        assertEquals(app.getString(R.string.prayer_name_maghrib) + TIME_HAS_COME,
                title(shadowOf(notificationManager).getNotification(35)));

        notificationManager.cancelAll();
        saveLocationAfter(17, PrayerTimes::getMaghribTime, 37);
        send(new Intent(app, AlarmUtils.class));
        assertNull(shadowOf(notificationManager).getNotification(35));
        assertEquals(prayerTimes().getIshaTime(), nextAlarm(AlarmUtils.class).triggerAtTime);
    }

    /**
     * After Isha the next alarm is getTime2(8) instead of the next Fajr.
     */
    @Test
    public void ishaAlarmWakesForTonightsQiyam() {
        saveLocationAfter(19, PrayerTimes::getIshaTime, 5);
        send(new Intent(app, AlarmUtils.class));

        assertEquals(app.getString(R.string.prayer_name_isha) + TIME_HAS_COME,
                title(shadowOf(notificationManager).getNotification(35)));
        // the time the page shows in its Qiyam row, before the next Fajr
        assertEquals(prayerTimes().getTime2(8), nextAlarm(AlarmUtils.class).triggerAtTime);
    }

    /**
     * Dhuhr began 2 minutes ago, with a 3-minute start delay and a 20-minute duration. The
     * AlarmUtils run sets prayerState 3 and a PrayerReceiver alarm. Firing that alarm turns on
     * do-not-disturb, sets state 0 and posts notification 40. Firing the restore alarm then allows
     * all interruptions again, sets state 2 and removes the notification.
     */
    @Test
    public void silentModeSilencesAfterTheAzanDelayAndRestoresAfterTheDuration() {
        saveLocationAfter(12, PrayerTimes::getDhuhrTime, 2);
        preferences.edit().putBoolean("silent_mode_duhr", true).putInt("silent_start_dhuhr", 3)
                .putInt("silent_duration_dhuhr", 20).commit();
        shadowOf(notificationManager).setNotificationPolicyAccessGranted(true);

        // The delay counts from when the alarm runs, not from Dhuhr's start two minutes earlier,
        // so the current time is the reference; the 2-second tolerance absorbs the run itself.
        long azan = new Date().getTime();
        send(new Intent(app, AlarmUtils.class));
        assertEquals(3, preferences.getInt("prayerState", -1));
        ScheduledAlarm silence = nextAlarm(PrayerReceiver.class);
        assertEquals(azan + 3 * 60000, silence.triggerAtTime, 2000);

        shadowOf(alarmManager).fireAlarm(silence);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(NotificationManager.INTERRUPTION_FILTER_NONE, notificationManager.getCurrentInterruptionFilter());
        assertEquals(0, preferences.getInt("prayerState", -1));
        Notification notification = shadowOf(notificationManager).getNotification(40);
        // On a Friday the title uses the Jumuah name instead of Dhuhr.
        String dhuhr = app.getString(prayerTimes().isFriday() ? R.string.prayer_name_jumuah : R.string.prayer_name_dhuhr);
        assertEquals(dhuhr + " " + app.getString(R.string.prayers_silence_mode), title(notification));
        // The duration is written in Bengali digits, and 20 minutes reads as a bare minute count.
        assertEquals(app.getString(R.string.phone) + " ২০ " + app.getString(R.string.minute) + " "
                + app.getString(R.string.have_been_silent), text(notification));
        assertEquals(app.getString(R.string.click_to_turn_to_normal_mode), notification.actions[0].title.toString());
        ScheduledAlarm restore = nextAlarm(PrayerReceiver.class);
        assertEquals(new Date().getTime() + 20 * 60000, restore.triggerAtTime, 2000);

        shadowOf(alarmManager).fireAlarm(restore);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(NotificationManager.INTERRUPTION_FILTER_ALL, notificationManager.getCurrentInterruptionFilter());
        assertEquals(2, preferences.getInt("prayerState", -1));
        assertNull(shadowOf(notificationManager).getNotification(40));
    }

    /**
     * Asr has a 90-minute silence and state 3 already saved, so a NOTIFY=ALARM broadcast silences
     * at once and writes the duration as 1 hour 30 minutes. The notification's first action then
     * restores normal mode, sets state 2 and clears the notification.
     */
    @Test
    public void turnToNormalActionRestoresAtOnce() throws PendingIntent.CanceledException {
        saveLocationAfter(15, PrayerTimes::getAsrTime, 10);
        preferences.edit().putBoolean("silent_mode_asr", true).putInt("silent_duration_asr", 90).commit();
        shadowOf(notificationManager).setNotificationPolicyAccessGranted(true);
        // State 3 is the value the AlarmUtils run writes before a delayed silence, as the Dhuhr
        // silent-mode test asserts; here it is prepared by hand.
        PrayerPrefs.savePrayerState(app, 3);

        send(new Intent(app, PrayerReceiver.class).putExtra("NOTIFY", "ALARM"));
        Notification notification = shadowOf(notificationManager).getNotification(40);
        assertEquals(app.getString(R.string.phone) + " ১ " + app.getString(R.string.hour) + " ৩০ "
                + app.getString(R.string.minute) + " " + app.getString(R.string.have_been_silent), text(notification));
        assertEquals(NotificationManager.INTERRUPTION_FILTER_NONE, notificationManager.getCurrentInterruptionFilter());

        // Sending the action's PendingIntent stands for tapping the button.
        notification.actions[0].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(NotificationManager.INTERRUPTION_FILTER_ALL, notificationManager.getCurrentInterruptionFilter());
        assertEquals(2, preferences.getInt("prayerState", -1));
        assertNull(shadowOf(notificationManager).getNotification(40));
        // the timed restore is dropped, so nothing silences the phone again before the next prayer
        for (ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            assertNotEquals(PrayerReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        }
    }

    /**
     * Picks start position 3 and duration position 4 in Asr's dialog and saves. It then checks the
     * stored minutes and the changed icon, and that reopening shows the same labels even though
     * another prayer's dialog was saved in between.
     */
    @Test
    public void silentDialogSavesWhatItShowsAndTheIconFollows() {
        saveLocationAfter(12, PrayerTimes::getDhuhrTime, 30);
        shadowOf(notificationManager).setNotificationPolicyAccessGranted(true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ImageView icon = activity.findViewById(R.id.ivSilentAsr);
        assertEquals(R.drawable.alarm_note, shadowOf(icon.getDrawable()).getCreatedFromResId());

        AlertDialog dialog = openSilentDialog(icon);
        ((SwitchCompat) dialog.findViewById(R.id.switchSilent)).setChecked(true);
        NumberPicker start = dialog.findViewById(R.id.npStartTime);
        NumberPicker end = dialog.findViewById(R.id.npDuration);
        choose(start, 3);
        choose(end, 4);
        // Picker values start at one while the displayed arrays start at zero, hence the minus
        // one.
        String[] shown = {start.getDisplayedValues()[start.getValue() - 1], end.getDisplayedValues()[end.getValue() - 1]};
        // Start labels are clock times in Bengali digits: one or two hour digits and two minute
        // digits.
        assertTrue(shown[0], shown[0].matches("[০-৯]{1,2}:[০-৯]{2}"));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(dialog.isShowing());
        assertTrue(preferences.getBoolean("silent_mode_asr", false));
        assertEquals(R.drawable.alarm_note_off, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // the start is the third five-minute mark after Asr, the end four marks after it
        int toFirstMark = 5 - (int) (prayerTimes().getAsrTime() / 60000 % 5);
        assertEquals(toFirstMark + 10, preferences.getInt("silent_start_asr", -1));
        // Duration position 4 is stored as 20 minutes, five minutes per position.
        assertEquals(20, preferences.getInt("silent_duration_asr", -1));

        // another prayer's dialog keeps its own picker positions
        AlertDialog sunrise = openSilentDialog(activity.findViewById(R.id.ivSilentSunrise));
        choose(sunrise.findViewById(R.id.npStartTime), 1);
        choose(sunrise.findViewById(R.id.npDuration), 1);
        sunrise.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog reopened = openSilentDialog(icon);
        start = reopened.findViewById(R.id.npStartTime);
        end = reopened.findViewById(R.id.npDuration);
        assertTrue(((SwitchCompat) reopened.findViewById(R.id.switchSilent)).isChecked());
        assertEquals(shown[0], start.getDisplayedValues()[start.getValue() - 1]);
        assertEquals(shown[1], end.getDisplayedValues()[end.getValue() - 1]);
    }

    @Test
    public void silentDialogOfAPrayerLateInItsHourStartsOnTheNextHour() {
        // Asr at minute 57 of its hour (the zones are whole hours, so the minute is the same everywhere)
        saveLocationAfter(15, PrayerTimes::getAsrTime, Math.floorMod((int) (new Date().getTime() / 60000 % 60) - 57, 60));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        NumberPicker start = openSilentDialog(activity.findViewById(R.id.ivSilentAsr)).findViewById(R.id.npStartTime);
        // With Asr at minute 57, the earliest start offered is on the hour.
        assertTrue(start.getDisplayedValues()[0], start.getDisplayedValues()[0].endsWith(":০০"));
    }

    /**
     * Checking the switch without notification-policy access is undone at once and nothing is
     * saved. A dialog appears whose positive button opens the notification policy access settings.
     */
    @Test
    public void silentSwitchWithoutDoNotDisturbAccessAsksForIt() {
        saveLocationAfter(12, PrayerTimes::getDhuhrTime, 30);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ImageView icon = activity.findViewById(R.id.ivSilentMaghrib);
        SwitchCompat silentSwitch = openSilentDialog(icon).findViewById(R.id.switchSilent);

        silentSwitch.setChecked(true);
        AlertDialog access = (AlertDialog) ShadowDialog.getLatestDialog();
        assertFalse(silentSwitch.isChecked());
        assertFalse(preferences.getBoolean("silent_mode_maghrib", false));

        access.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS,
                shadowOf(app).getNextStartedActivity().getAction());
    }

    /**
     * Clicks a prayer's silence icon and returns the dialog it opened, failing at once if none is
     * showing.
     */
    private AlertDialog openSilentDialog(ImageView icon) {
        icon.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /** Turns the picker as a user does: the value changes, then its listener hears of it. */
    private static void choose(NumberPicker picker, int value) {
        int old = picker.getValue();
        picker.setValue(value);
        // setValue alone does not call the listener, so the listener is invoked by hand with the
        // old and new values.
        shadowOf(picker).getOnValueChangeListener().onValueChange(picker, old, value);
    }

    /**
     * Saves, the way the app saves a fix, a place at Dhaka's latitude where the given prayer began
     * minutesAgo minutes before now at about localHour o'clock, sets that place's time zone, and
     * loads the settings as App.onCreate does when a new process starts for a receiver.
     */
    private void saveLocationAfter(int localHour, ToLongFunction<PrayerTimes> prayer, int minutesAgo) {
        // a stored convention and school, so they do not follow whatever country the locale left
        preferences.edit().putInt("convention", 3).putInt("school", 1).commit();
        app.onCreate(); // the settings the new process will load
        // The instant at which the prayer should have begun.
        long target = new Date().getTime() - minutesAgo * 60000L;
        // Finds the zone offset, folded into -12..+11, in which target's UTC hour reads as
        // localHour. For example, target at 09:00 UTC with localHour 15 gives floorMod(15-9+12,
        // 24)-12 = 6, so GMT+6.
        int zoneHours = Math.floorMod(localHour - (int) (target / 3600000 % 24) + 12, 24) - 12;
        TimeZone.setDefault(TimeZone.getTimeZone(String.format(Locale.US, "GMT%+d", zoneHours)));
        // 15 degrees per hour puts the place at the centre of that zone, as the first guess for
        // the search.
        double longitude = zoneHours * 15;
        for (int tries = 0; ; tries++) {
            // The loop stops once the computed prayer is within a minute of target, and ten tries
            // without converging fail the test. For example, a prayer 8 minutes later than target
            // gives an error of 480000 ms and moves the place 2 degrees east.
            long error = prayer.applyAsLong(new PrayerTimes(DHAKA_LATITUDE, longitude)) - target;
            if (Math.abs(error) < 60000) {
                break;
            }
            assertTrue("no such place", tries < 10);
            // one degree further east brings every prayer four minutes earlier
            longitude += error / 240000.0;
        }

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        preferences.edit().putBoolean("hasSavedLocation", true)
                .putString("locationLatitude", String.valueOf(DHAKA_LATITUDE))
                .putString("locationLongitude", String.valueOf(longitude))
                .putLong("locationTime", new Date().getTime()).commit();
        // Cleared so the reload must build lastLocation from the preferences just written instead
        // of keeping the previous place.
        PrayerSettings.lastLocation = null;
        app.onCreate();
    }

    private PrayerTimes prayerTimes() {
        // Recomputes the times for the place the app loaded, so the expected alarm times come from
        // the same calculation the app uses.
        return new PrayerTimes(PrayerSettings.lastLocation.getLatitude(), PrayerSettings.lastLocation.getLongitude());
    }

    private void send(Intent intent) {
        // Broadcasts and then idles, so the receivers run before the test asserts.
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the first scheduled alarm whose PendingIntent targets the given receiver class,
     * matched by component class name, and fails if there is none.
     */
    private ScheduledAlarm nextAlarm(Class<?> receiver) {
        for (ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(receiver.getName())) {
                return alarm;
            }
        }
        throw new AssertionError("no alarm for " + receiver.getSimpleName());
    }

    private static String title(Notification notification) {
        // Reads the title extra; a notification without one throws a NullPointerException here.
        return notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }

    private static String text(Notification notification) {
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }
}

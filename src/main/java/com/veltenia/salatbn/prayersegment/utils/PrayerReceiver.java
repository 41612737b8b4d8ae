/*
 * Runs a small state machine that silences the phone around each prayer and restores it
 * afterwards, driven by alarms aimed back at this receiver. handleAzan stores state 3 and, if
 * silent mode is on for the current period, arms a delayed alarm. onReceive then reads the stored
 * state: at 3 it silences the phone and arms a restore alarm for the configured duration, and at 0
 * it restores normal mode. getSilentSettingKeys chooses whose start, duration and mode preferences
 * apply by finding the next prayer time from today's PrayerTimes. scheduleAlarm owns the single
 * pending alarm for this receiver.
 */
package com.veltenia.salatbn.prayersegment.utils;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.media.AudioManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.widget.Toast;

import app.location.PrayerSettings;
import app.prayer.core.PrayerPrefs;
import app.prayer.core.PrayerTimes;

import com.veltenia.salatbn.App;
import com.veltenia.salatbn.R;

import androidx.core.app.NotificationCompat;

import timber.log.Timber;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class PrayerReceiver extends BroadcastReceiver {

    public PrayerReceiver() {
    }
    /**
     * Returns three preference keys in the order start, duration, mode. The set belongs to the
     * prayer period now under way, found from the next upcoming time. With Fajr next, the Isha
     * keys are used; with Dhuhr or the Jumuah first call next, the Fajr keys; with Asr next, the
     * Dhuhr keys; and so on. The array is built fresh on every call, so each caller that indexes
     * it twice triggers two calculations.
     */
    public static String[] getSilentSettingKeys(Context context)
    {

        String[] setting_keys;
        // These PrayerPrefs defaults stay in place when no location is stored, or when the
        // previous night's Isha is still ahead.
        setting_keys = new String[]{ PrayerPrefs.silentStartTimeKey,
                PrayerPrefs.silentDurationTimeKey,
                PrayerPrefs.silentModeKey};


        boolean hasJumuahFirstCall = PrayerSettings.isJumuahFirstCallEnabled();
        long jumuahFirstCallTime = PrayerSettings.getJumuahFirstCallMinutes();
        Location location = PrayerSettings.lastLocation;
        if (location != null ) {
            GregorianCalendar d1 = new GregorianCalendar();
            d1.setTimeInMillis(new Date().getTime());
            int day = d1.get(Calendar.DAY_OF_MONTH);
            int month = d1.get(Calendar.MONTH) + 1;
            int year = d1.get(Calendar.YEAR);
            int dayOfWeek = d1.get(Calendar.DAY_OF_WEEK);

            PrayerTimes prayerTimes = new PrayerTimes(year, month, day, dayOfWeek,
                    location.getLatitude(),
                    location.getLongitude(),
                    PrayerSettings.convention,
                    PrayerSettings.asrSchool);
            final long currentTime = new Date().getTime();

            // The branches follow day order, and the first future time decides. A still-future
            // previous Isha keeps the default keys.
            if (prayerTimes.getPreviousIshaTime()>currentTime) {
                long nextAlarm = prayerTimes.getPreviousIshaTime();
                Timber.d("nextalarmishaprevious %d",nextAlarm);
            }
            else if (prayerTimes.getFajrTime()>currentTime) {
                long nextAlarm = prayerTimes.getFajrTime();
                // Callers read index 0 as the delay before silencing, index 1 as the silence
                // length in minutes, and index 2 as the on/off flag.
                setting_keys[0] = "silent_start_isha"; // prayer general starting time settings
                setting_keys[1] = "silent_duration_isha"; // prayer duration settings
                setting_keys[2] = "silent_mode_isha"; //mode settings
                Timber.d("nextalarmfajr %d",nextAlarm);
            }
            else
            {
                // On a Friday with the first call enabled, a future first call gets the Fajr keys,
                // just as a future Dhuhr does below.
                if (prayerTimes.isFriday() && hasJumuahFirstCall && (prayerTimes.getDhuhrTime() - (60l*jumuahFirstCallTime*1000l) > currentTime)) {
                    long nextAlarm = prayerTimes.getDhuhrTime() - (60l*jumuahFirstCallTime*1000l);
                    setting_keys[0] = "silent_start_fazr";
                    setting_keys[1] = "silent_duration_fazr";
                    setting_keys[2] = "silent_mode_fazr";
                    Timber.d("nextalarmjummah %d",nextAlarm);
                }
                else if (prayerTimes.getDhuhrTime()>currentTime) {
                    long nextAlarm = prayerTimes.getDhuhrTime();
                    setting_keys[0] = "silent_start_fazr";
                    setting_keys[1] = "silent_duration_fazr";
                    setting_keys[2] = "silent_mode_fazr";
                    Timber.d("nextalarmdhur %d",nextAlarm);
                }
                else if (prayerTimes.getAsrTime()>currentTime) {
                    long nextAlarm = prayerTimes.getAsrTime();
                    setting_keys[0] = "silent_start_dhuhr";
                    setting_keys[1] = "silent_duration_dhuhr";
                    setting_keys[2] = "silent_mode_duhr";
                    Timber.d("nextalarmasr %d",nextAlarm);
                }
                else if (prayerTimes.getMaghribTime()>currentTime) {
                    long nextAlarm = prayerTimes.getMaghribTime();
                    setting_keys[0] = "silent_start_asr";
                    setting_keys[1] = "silent_duration_asr";
                    setting_keys[2] = "silent_mode_asr"; //mode settings
                    Timber.d("nextalarmmaghrib %d",nextAlarm);
                }
                else if (prayerTimes.getIshaTime()>currentTime) {
                    long nextAlarm = prayerTimes.getIshaTime();
                    setting_keys[0] = "silent_start_maghrib";
                    setting_keys[1] = "silent_duration_maghrib";
                    setting_keys[2] = "silent_mode_maghrib";
                    Timber.d("nextalarmisha %d",nextAlarm);
                }
                else if (prayerTimes.getNextFajrTime()>currentTime) {
                    long nextAlarm = prayerTimes.getNextFajrTime();
                    setting_keys[0] = "silent_start_isha";
                    setting_keys[1] = "silent_duration_isha";
                    setting_keys[2] = "silent_mode_isha";
                    Timber.d("nextalarmfajrnext %d",nextAlarm);
                }
                else {
                    long nextAlarm = prayerTimes.getNextDhuhrTime();
                    setting_keys[0] = "silent_start_fazr";
                    setting_keys[1] = "silent_duration_fazr";
                    setting_keys[2] = "silent_mode_fazr";
                    Timber.d("nextalardhuhrnext %d",nextAlarm);
                }
            }
        }
        return setting_keys;
    }




    /**
     * Marks the cycle as state 3 before anything else, whether or not azan is enabled, so the next
     * alarm handled from the stored state will silence the phone. Only when azan is on and the
     * current period's mode flag is true does it arm that alarm. The delay is the number of
     * minutes stored under the start key, defaulting to 3.
     */
    public static  void handleAzan(Context context)
    {
        Timber.tag("silence").d("onDoingAzan");
        PrayerPrefs.savePrayerState(context, 3);
        if (PrayerSettings.isAzanEnabled(context)) {


            String silent_mode_key = getSilentSettingKeys(context)[2];
            // The mode flag defaults to false, so a period with no stored setting is never
            // silenced.
            if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean(silent_mode_key, false)) {
                // set alarm
                final long currentTime = new Date().getTime();
                String silent_key_start = getSilentSettingKeys(context)[0];
                int time_duration_Azan = PreferenceManager.getDefaultSharedPreferences(context).getInt(silent_key_start, 3);
                // Example: a stored value of 5 puts the alarm 300000 ms after now.
                final long goBackToNormalMode = (time_duration_Azan * 60 * 1000) + currentTime;
                // This replaces any pending alarm for this receiver, including a restore alarm,
                // because scheduleAlarm reuses the same PendingIntent identity.
                PrayerReceiver.scheduleAlarm(context, goBackToNormalMode);
            }

        }
    }
    /**
     * Alarm firings carry NOTIFY=ALARM and fall through to the stored state. Only a notification
     * tap, carrying NOTIFICATION, forces state 0. A null intent is handled like an alarm.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String str_notify = null;
        if (intent != null) {
            str_notify = intent.getStringExtra("NOTIFY");
        }
        int cur_state;
        if (str_notify != null && str_notify.equals("NOTIFICATION")) {
            // user tapped the notification action: go back to normal mode
            Timber.tag("silence").d("NOTIFY %s",str_notify);
            // The cancel below works with a freshly built intent because PendingIntent matching
            // ignores extras. So it finds the one scheduleAlarm created with request code 0.
            cur_state = 0;
            // the timed restore is no longer due, and would otherwise silence the phone again
            ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(PendingIntent.getBroadcast(context, 0, new Intent(context, PrayerReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT));

        } else {
            // Reads the int stored under prayerState in the default preferences, which is 0 when
            // absent. Any value other than 0, 2 or 3 leaves the switch without action.
            cur_state = PreferenceManager.getDefaultSharedPreferences(context).getInt("prayerState", 0);
        }



        switch (cur_state) {
            // State 0 ends the silence. On Android 7 and later, it lifts Do Not Disturb if
            // notification policy access is granted; otherwise it only shows a toast asking for
            // that access. Older releases, including 6.0, set the ringer back to normal. It then
            // stores 2 and removes silence notification 40.
            case 0:

                Timber.tag("silence").d("onWaitingAzan");
                if(Build.VERSION.SDK_INT> Build.VERSION_CODES.M) {
                    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    if(!notificationManager.isNotificationPolicyAccessGranted()) {
                        Toast.makeText(context, context.getString(R.string.silent_dialog_description), Toast.LENGTH_LONG) .show();
                    }
                    else  notificationManager.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_ALL);
                }else{
                   AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                    audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                }
                PrayerPrefs.savePrayerState(context, 2);
                ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(40);
                break;


            // State 2 waits for the next prayer. An alarm arriving in this state restarts the
            // cycle through handleAzan.
            case 2:
                PrayerReceiver.handleAzan(context);
                break;


            case 3:

                // State 3 begins the silence. It stores 0 first, so the alarm armed below restores
                // the phone. It then switches to no interruptions or a silent ringer under the
                // same version and access rules as state 0, and posts notification 40.
                Timber.tag("silence").d("onWaitingPrayer");
                PrayerPrefs.savePrayerState(context, 0);
                if(Build.VERSION.SDK_INT> Build.VERSION_CODES.M) {
                    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    if(!notificationManager.isNotificationPolicyAccessGranted()) {
                        Toast.makeText(context, context.getString(R.string.silent_dialog_description), Toast.LENGTH_LONG) .show();
                    }
                    else notificationManager.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_NONE);
                }else{
                    AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                    audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                }


                // set alarm
                final long currentTime = new Date().getTime();
                String silent_key_duration = getSilentSettingKeys(context)[1];// time duration
                // The silence length in minutes comes from the current period's duration key. The
                // restore alarm replaces any pending alarm for this receiver.
                int time_duration_silence = PrayerPrefs.getIntPref(context,silent_key_duration);
                // Example: 20 minutes puts the restore alarm 1200000 ms ahead.
                final long goBackToNormalMode = (time_duration_silence * 60 * 1000) + currentTime;
                PrayerReceiver.scheduleAlarm(context, goBackToNormalMode);

                //notifiy

                int time_silence_min = PrayerPrefs.getIntPref(context,getSilentSettingKeys(context)[1]);
                StringBuilder time_silence = new StringBuilder(context.getString(R.string.phone));
                // Durations over an hour are split into hours and minutes: 90 minutes gives 1, the
                // hour label, then 30 before the minute label. Exactly 60 stays as 60 minutes. All
                // numbers pass through App.formatNumber.
                if(time_silence_min>60) {
                    int hours = time_silence_min /60;
                    int min = time_silence_min %60;
                    time_silence.append(" ");
                    time_silence.append(App.formatNumber(hours));
                    time_silence.append(" ");
                    time_silence.append(context.getString(R.string.hour));
                    time_silence.append(" ");

                    time_silence.append(App.formatNumber(min));

                } else {
                    time_silence.append(" ");
                    time_silence.append(App.formatNumber(time_silence_min));
                }
                time_silence.append(" ");
                time_silence.append(context.getString(R.string.minute));
                time_silence.append(" ");
                time_silence.append(context.getString(R.string.have_been_silent));

                NotificationCompat.Builder builder = new NotificationCompat.Builder(context, context.getString(R.string.channel_id));
                builder.setSmallIcon(R.drawable.ic_stat_prayertime);
                StringBuilder spActiveTitle = new StringBuilder();
                // The prayer name for the title is found with the same 35-minute windows and order
                // as scheduleAlarms. It stays empty when no location is stored or no window
                // matches.
                String prayerName ="";
                boolean hasJumuahFirstCall = PrayerSettings.isJumuahFirstCallEnabled();
                long jumuahFirstCallTime = PrayerSettings.getJumuahFirstCallMinutes();
                Location location = PrayerSettings.lastLocation;
                if (location != null ) {
                    Timber.d("notifysetalarm %s %b",location.toString(),false);
                    GregorianCalendar d1 = new GregorianCalendar();
                    d1.setTimeInMillis(new Date().getTime());
                    int day = d1.get(Calendar.DAY_OF_MONTH);
                    int month = d1.get(Calendar.MONTH) + 1;
                    int year = d1.get(Calendar.YEAR);
                    int dayOfWeek = d1.get(Calendar.DAY_OF_WEEK);
                    PrayerTimes prayerTimes = new PrayerTimes(year, month, day, dayOfWeek,
                            location.getLatitude(),
                            location.getLongitude(),
                            PrayerSettings.convention,
                            PrayerSettings.asrSchool);
                    // a prayer that started within the last 35 minutes counts as the current one
                    final long currentTimePrayer = new Date().getTime();
                    final long backTime = currentTimePrayer - (35 * 60000);
                    long nextAlarm = 0;
                    long prayerTime = 0;

                    String[] customSalatSpecial =new String[]{};
                    if (prayerTimes.getQiyamTime() < currentTimePrayer && prayerTimes.getQiyamTime() > backTime) {
                        prayerName = context.getString(R.string.prayer_name_qiyam);
                        customSalatSpecial = context.getResources().getStringArray(R.array.qiyam_special);
                        nextAlarm = prayerTimes.getFajrTime();
                        prayerTime = prayerTimes.getQiyamTime();
                        // Each match also writes lastNotifiedTime, which scheduleAlarms compares
                        // against before playing sound. A later call there for the same recorded
                        // time therefore stays quiet.
                        PrayerSettings.setLastNotifiedTime(context,prayerTimes.getQiyamTime());
                    } else if (prayerTimes.getNextFajrTime() < currentTimePrayer && prayerTimes.getNextFajrTime() > backTime) {
                        //next alarm we are setting next dhuhr
                        if ((prayerTimes.getIshaTime() == prayerTimes.getNextFajrTime())) {
                            prayerName = context.getString(R.string.prayer_name_isha_and_fajr);
                            nextAlarm = prayerTimes.getNextDhuhrTime();
                            prayerTime = prayerTimes.getIshaTime();
                        } else {
                            prayerName = context.getString(R.string.prayer_name_fajr);
                            nextAlarm = prayerTimes.getNextDhuhrTime();
                            prayerTime = prayerTimes.getNextFajrTime();
                        }
                        PrayerSettings.setLastNotifiedTime(context,prayerTime);

                    } else if (prayerTimes.getIshaTime() < currentTimePrayer && prayerTimes.getIshaTime() > backTime) {
                        prayerName = context.getString(R.string.prayer_name_isha);
                        customSalatSpecial = context.getResources().getStringArray(R.array.isha_special);

                        // Here the next alarm is set one day after the Qiyam time that PrayerTimes
                        // returns for today.
                        nextAlarm = prayerTimes.getQiyamTime()+(24*60*60*1000);
                        prayerTime = prayerTimes.getIshaTime();
                        PrayerSettings.setLastNotifiedTime(context,prayerTime);
                    } else if (prayerTimes.getMaghribTime() < currentTimePrayer && prayerTimes.getMaghribTime() > backTime) {
                        prayerName = context.getString(R.string.prayer_name_maghrib);

                        nextAlarm = prayerTimes.getIshaTime();
                        prayerTime = prayerTimes.getMaghribTime();
                        PrayerSettings.setLastNotifiedTime(context,prayerTime);
                    } else if (prayerTimes.getAsrTime() < currentTimePrayer && prayerTimes.getAsrTime() > backTime) {
                        prayerName = context.getString(R.string.prayer_name_asr);
                        nextAlarm = prayerTimes.getMaghribTime();
                        prayerTime = prayerTimes.getAsrTime();
                        PrayerSettings.setLastNotifiedTime(context,prayerTime);
                    } else if (prayerTimes.getDhuhrTime() < currentTimePrayer && prayerTimes.getDhuhrTime() > backTime) {

                        prayerName = context.getString(prayerTimes.isFriday() ? R.string.prayer_name_jumuah : R.string.prayer_name_dhuhr);
                        nextAlarm = prayerTimes.getAsrTime();
                        prayerTime = prayerTimes.getDhuhrTime();
                        PrayerSettings.setLastNotifiedTime(context,prayerTime);
                    } else if (prayerTimes.isFriday() && hasJumuahFirstCall && ((prayerTimes.getDhuhrTime()-(jumuahFirstCallTime*60*1000l))) < currentTimePrayer && (prayerTimes.getDhuhrTime()) > currentTimePrayer) {
                        prayerName = context.getString( R.string.jumuah_first_call);
                        customSalatSpecial = context.getResources().getStringArray(R.array.jumuah_special);
                        nextAlarm = prayerTimes.getDhuhrTime();
                        prayerTime = prayerTimes.getDhuhrTime();
                        PrayerSettings.setLastNotifiedTime(context,prayerTime);
                    } else if (prayerTimes.getFajrTime() < currentTimePrayer && prayerTimes.getFajrTime() > backTime) {
                        //next alarm we are setting next dhuhr
                        if (prayerTimes.getPreviousIshaTime() == prayerTimes.getFajrTime()) {
                            prayerName = context.getString(R.string.prayer_name_isha_and_fajr);
                            customSalatSpecial = context.getResources().getStringArray(R.array.isha_special);
                            nextAlarm = prayerTimes.getDhuhrTime();
                            prayerTime = prayerTimes.getFajrTime();
                        } else {
                            prayerName = context.getString(R.string.prayer_name_fajr);
                            prayerTime = prayerTimes.getFajrTime();
                        }
                        PrayerSettings.setLastNotifiedTime(context,prayerTime);
                    } else if (prayerTimes.getPreviousIshaTime() < currentTimePrayer && prayerTimes.getPreviousIshaTime() > backTime) {
                        prayerName = context.getString(R.string.prayer_name_isha);
                        customSalatSpecial =  context.getResources().getStringArray(R.array.isha_special);
                        nextAlarm = prayerTimes.getFajrTime();
                        prayerTime = prayerTimes.getPreviousIshaTime();
                        PrayerSettings.setLastNotifiedTime(context,prayerTime);

                    }


                }
                // The title is the prayer name, a space, then the silence-mode label. With no
                // match, it begins with the space alone.
                spActiveTitle.append(prayerName);
                spActiveTitle.append(" ");
                spActiveTitle.append( context.getString(R.string.prayers_silence_mode));

                builder.setContentTitle(spActiveTitle.toString());
                builder.setContentText(time_silence);

                builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_stat_prayertime ));
                builder.setAutoCancel(true);
                // Both the tap and the action button send NOTIFY=NOTIFICATION back to this
                // receiver, which forces state 0. Request code 1 keeps this PendingIntent apart
                // from the alarm's request code 0, so cancelling the alarm leaves it untouched.
                Intent notifIntent = new Intent(context, PrayerReceiver.class);
                notifIntent.putExtra("NOTIFY", "NOTIFICATION");

                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 1, notifIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                builder.setContentIntent(pendingIntent);
                builder.addAction(R.drawable.ic_stat_prayertime, context.getString(R.string.click_to_turn_to_normal_mode), pendingIntent);

                ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(40, builder.build());
                Timber.tag("silence").d("Notific");

                break;

        }
    }

    /**
     * Arms the single alarm for this receiver with request code 0. FLAG_CANCEL_CURRENT drops any
     * earlier PendingIntent of that identity, so a new call replaces the previous alarm rather
     * than adding a second. Android 6 and later use setAndAllowWhileIdle, which can fire during
     * Doze but not at an exact moment. Versions 4.4 to 5.x use the inexact set, and older versions
     * use an inexact repeating alarm every half day.
     */
    public static void scheduleAlarm(final Context context, final long alarmTime) {
        Intent alarmIntent = new Intent(context, PrayerReceiver.class);
        alarmIntent.putExtra("NOTIFY", "ALARM");
        PendingIntent alarmPendingIntent = PendingIntent.getBroadcast(context, 0, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarmTime, alarmPendingIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            am.set(AlarmManager.RTC_WAKEUP, alarmTime, alarmPendingIntent);
        } else {
            am.setInexactRepeating(AlarmManager.RTC_WAKEUP, alarmTime, AlarmManager.INTERVAL_HALF_DAY, alarmPendingIntent);
        }
        Timber.tag("boot Alarm set").d("" + new SimpleDateFormat("hh:mm a dd-MMM-yyyy").format(new Date(alarmTime)));
    }



}

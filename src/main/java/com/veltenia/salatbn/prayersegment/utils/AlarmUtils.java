/*
 * Works out which prayer period has just begun, can post a notification for it, and then arms the
 * one exact alarm that brings control back here at the next prayer time. scheduleAlarms builds
 * today's PrayerTimes from the last stored location and checks the current moment against a
 * 35-minute window after each time. It records the matched time as the last notified one, so a
 * repeat call inside the same window stays quiet. The alarm it arms targets this receiver. Its
 * onReceive reschedules and then hands over to PrayerReceiver.handleAzan, so each firing arms the
 * next one in a chain.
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
import android.os.Build;

import app.location.PrayerSettings;
import app.prayer.core.PrayerTimes;

import com.veltenia.salatbn.R;
import com.veltenia.salatbn.main.MainActivity;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import timber.log.Timber;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Random;

/**
 * Serves both as the target of the scheduling alarm and as the holder of the static scheduling
 * routine. The system creates it through the public no-argument constructor.
 */
public class AlarmUtils extends BroadcastReceiver {


    public AlarmUtils() {
    }


    /**
     * Schedule the next alarm based on calculations from location, date and time and settings
     *
     * @param context context
     * @param playNotify true if it should play the notification sound
     */
    public static void scheduleAlarms(Context context, boolean playNotify) {
        // Sound is allowed only when the caller asks for it and azan is enabled in settings. The
        // branches below can only turn it further off, never back on.
        if (!playNotify || !PrayerSettings.isAzanEnabled(context)) {
            playNotify = false;
        }

        boolean hasJumuahFirstCall = PrayerSettings.isJumuahFirstCallEnabled();
        long jumuahFirstCallTime = PrayerSettings.getJumuahFirstCallMinutes();
        // With no stored location, nothing is computed, no notification is posted and no alarm is
        // armed, so the chain stops until something calls this again.
        Location location = PrayerSettings.lastLocation;
        if (location != null) {
            Timber.d("notifysetalarm %s %b",location.toString(),playNotify);
            GregorianCalendar d1 = new GregorianCalendar();
            d1.setTimeInMillis(new Date().getTime());
            int day = d1.get(Calendar.DAY_OF_MONTH);
            // Calendar months are zero-based, so one is added before PrayerTimes receives them.
            // For example, March reads as 2 here and 3 is passed.
            int month = d1.get(Calendar.MONTH) + 1;
            int year = d1.get(Calendar.YEAR);
            int dayOfWeek = d1.get(Calendar.DAY_OF_WEEK);
            PrayerTimes prayerTimes = new PrayerTimes(year, month, day, dayOfWeek,
                    location.getLatitude(),
                    location.getLongitude(),
                    PrayerSettings.convention,
                    PrayerSettings.asrSchool);
            // a prayer that started within the last 35 minutes counts as the current one
            final long currentTime = new Date().getTime();
            // Example: at 15:40 the backTime is 15:05, so an Asr time of 15:30 matches, while one
            // of 15:00 is already outside the window.
            final long backTime = currentTime - (35 * 60000);
            // Zero means no prayer matched. The fallback after the notification step then picks
            // the next future time instead.
            long nextAlarm = 0;
            String prayerName = "";
            String[] customSalatSpecial =new String[]{};
            // The branches are tried in this fixed order and the first match wins. Each one sets
            // the title, optional special texts and the following prayer as the next alarm. It
            // enables sound only if this prayer time differs from the last notified one, then
            // stores it, so a second call within the same window posts nothing.
            if (prayerTimes.getQiyamTime() < currentTime && prayerTimes.getQiyamTime() > backTime) {
                prayerName = context.getString(R.string.prayer_name_qiyam);
                customSalatSpecial = context.getResources().getStringArray(R.array.qiyam_special);
                nextAlarm = prayerTimes.getFajrTime();
                playNotify = playNotify && prayerTimes.getQiyamTime()!= PrayerSettings.getLastNotifiedTime(context) ;//play sound only for first occurence
                PrayerSettings.setLastNotifiedTime(context,prayerTimes.getQiyamTime());
            } else if (prayerTimes.getNextFajrTime() < currentTime && prayerTimes.getNextFajrTime() > backTime) {
                //next alarm we are setting next dhuhr
                if ((prayerTimes.getIshaTime() == prayerTimes.getNextFajrTime())) {
                    prayerName = context.getString(R.string.prayer_name_isha_and_fajr);
                    nextAlarm = prayerTimes.getNextDhuhrTime();
                    playNotify = playNotify && prayerTimes.getIshaTime()!= PrayerSettings.getLastNotifiedTime(context);
                    PrayerSettings.setLastNotifiedTime(context, prayerTimes.getIshaTime());
                } else {
                    prayerName = context.getString(R.string.prayer_name_fajr);
                    nextAlarm = prayerTimes.getNextDhuhrTime();
                    playNotify = playNotify && prayerTimes.getNextFajrTime()!= PrayerSettings.getLastNotifiedTime(context);
                    PrayerSettings.setLastNotifiedTime(context, prayerTimes.getNextFajrTime());
                }
            } else if (prayerTimes.getIshaTime() < currentTime && prayerTimes.getIshaTime() > backTime) {
                prayerName = context.getString(R.string.prayer_name_isha);
                customSalatSpecial = context.getResources().getStringArray(R.array.isha_special);

                // Next alarm is tonight's Qiyam time.
                nextAlarm = prayerTimes.getQiyamTime();
                playNotify = playNotify && prayerTimes.getIshaTime()!= PrayerSettings.getLastNotifiedTime(context);
                PrayerSettings.setLastNotifiedTime(context, prayerTimes.getIshaTime());
            } else if (prayerTimes.getMaghribTime() < currentTime && prayerTimes.getMaghribTime() > backTime) {
                prayerName = context.getString(R.string.prayer_name_maghrib);

                nextAlarm = prayerTimes.getIshaTime();
                playNotify = playNotify && prayerTimes.getMaghribTime()!= PrayerSettings.getLastNotifiedTime(context);
                PrayerSettings.setLastNotifiedTime(context, prayerTimes.getMaghribTime());
            } else if (prayerTimes.getAsrTime() < currentTime && prayerTimes.getAsrTime() > backTime) {
                prayerName = context.getString(R.string.prayer_name_asr);
                nextAlarm = prayerTimes.getMaghribTime();
                playNotify = playNotify && prayerTimes.getAsrTime()!= PrayerSettings.getLastNotifiedTime(context);
                PrayerSettings.setLastNotifiedTime(context, prayerTimes.getAsrTime());
            } else if (prayerTimes.getDhuhrTime() < currentTime && prayerTimes.getDhuhrTime() > backTime) {

                prayerName = context.getString(prayerTimes.isFriday() ? R.string.prayer_name_jumuah : R.string.prayer_name_dhuhr);
                nextAlarm = prayerTimes.getAsrTime();
                playNotify = playNotify && prayerTimes.getDhuhrTime()!= PrayerSettings.getLastNotifiedTime(context);
                PrayerSettings.setLastNotifiedTime(context, prayerTimes.getDhuhrTime());
            } else if (prayerTimes.isFriday() && hasJumuahFirstCall && ((prayerTimes.getDhuhrTime()-(jumuahFirstCallTime*60*1000l))) < currentTime && (prayerTimes.getDhuhrTime()) > currentTime) {
                prayerName = context.getString( R.string.jumuah_first_call);
                customSalatSpecial = context.getResources().getStringArray(R.array.jumuah_special);
                nextAlarm = prayerTimes.getDhuhrTime();
                playNotify = playNotify && prayerTimes.getDhuhrTime()-(jumuahFirstCallTime*60*1000l)!= PrayerSettings.getLastNotifiedTime(context);
                PrayerSettings.setLastNotifiedTime(context, prayerTimes.getDhuhrTime()-(jumuahFirstCallTime*60*1000l));
            } else if (prayerTimes.getFajrTime() < currentTime && prayerTimes.getFajrTime() > backTime) {
                //next alarm we are setting next dhuhr
                if (prayerTimes.getPreviousIshaTime() == prayerTimes.getFajrTime()) {
                    prayerName = context.getString(R.string.prayer_name_isha_and_fajr);
                    customSalatSpecial = context.getResources().getStringArray(R.array.isha_special);
                    // On Fridays with the first call enabled, the alarm after Fajr is moved
                    // earlier by the configured minutes. It then fires at the first call, where
                    // the first call branch above will match.
                    nextAlarm = prayerTimes.getDhuhrTime() - (prayerTimes.isFriday() && hasJumuahFirstCall ? (jumuahFirstCallTime * 60 * 1000l) : 0);
                    playNotify = playNotify && prayerTimes.getFajrTime()!= PrayerSettings.getLastNotifiedTime(context);
                    PrayerSettings.setLastNotifiedTime(context, prayerTimes.getFajrTime());
                } else {
                    prayerName = context.getString(R.string.prayer_name_fajr);
                    nextAlarm = prayerTimes.getDhuhrTime() - (prayerTimes.isFriday() && hasJumuahFirstCall ? (jumuahFirstCallTime * 60 * 1000l) : 0);
                    playNotify = playNotify && prayerTimes.getFajrTime()!= PrayerSettings.getLastNotifiedTime(context);
                    PrayerSettings.setLastNotifiedTime(context, prayerTimes.getFajrTime());
                }
            } else if (prayerTimes.getPreviousIshaTime() < currentTime && prayerTimes.getPreviousIshaTime() > backTime) {
                prayerName = context.getString(R.string.prayer_name_isha);
                customSalatSpecial =  context.getResources().getStringArray(R.array.isha_special);
                nextAlarm = prayerTimes.getFajrTime();
                playNotify = playNotify && prayerTimes.getPreviousIshaTime()!= PrayerSettings.getLastNotifiedTime(context);
                PrayerSettings.setLastNotifiedTime(context, prayerTimes.getPreviousIshaTime());
            } else {
                // Outside every window no notification is shown, and the name and texts keep their
                // empty defaults.
                playNotify = false;
            }


            // A fixed suffix from the escaped literal is appended to form the notification title.
            // This happens even when no prayer matched, though then nothing is posted.
            prayerName = prayerName + " \u098f\u09b0 \u09b8\u09ae\u09df \u09b9\u09df\u09c7\u099b\u09c7";
            Random random = new Random();
            // a is uniform over 0 to 9, and a % 3 equals 1 only for 1, 4 and 7. So the general
            // texts replace a special list three times in ten. An empty list is always replaced,
            // because nextInt needs a positive bound.
            int a=random.nextInt(10);
            // general reminder text roughly one time in three, or when there is no special text
            if((a % 3) == 1 || customSalatSpecial.length==0)
                customSalatSpecial = context.getResources().getStringArray(R.array.randomReminderTxt);

            int randomVal = random.nextInt(customSalatSpecial.length);
            if (playNotify) {
                // The channel id comes from a string resource. On Android 8 and later, that
                // channel must already exist for the notification to appear.
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context, context.getString(R.string.channel_id));
                builder.setSmallIcon(R.drawable.ic_stat_prayertime);

                builder.setContentTitle(prayerName);
                builder.setContentText(customSalatSpecial[randomVal]);
                builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_stat_prayertime ));
                builder.setAutoCancel(true);

                // Tapping opens MainActivity. FLAG_UPDATE_CURRENT keeps one PendingIntent with
                // request code 0 and refreshes its extras. The fixed notification id 35 makes each
                // new prayer notice replace the previous one.
                Intent intentAdvanced = new Intent(context, MainActivity.class);

                // open MainActivity in a fresh task, as TaskStackBuilder does
                builder.setContentIntent(TaskStackBuilder.create(context).addNextIntent(intentAdvanced).getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT));

                ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(35, builder.build());

            }

            // Fallback when no window matched: choose the earliest upcoming time. Times are
            // checked in day order, from the previous night's Isha through Fajr, the Jumuah first
            // call, Dhuhr, Asr, Maghrib, Isha and the next Fajr. The next day's Dhuhr is used when
            // all of them have passed.
            if (nextAlarm==0)
            {
                if (prayerTimes.getPreviousIshaTime()>currentTime) {
                    nextAlarm = prayerTimes.getPreviousIshaTime();
                    Timber.d("nextalarmishaprevious %d",nextAlarm);
                }
                else if (prayerTimes.getFajrTime()>currentTime) {
                    nextAlarm = prayerTimes.getFajrTime();
                    Timber.d("nextalarmfajr %d",nextAlarm);
                }
                else
                {
                    // On Fridays the first call is preferred over Dhuhr only while its start is
                    // still in the future. For example, with Dhuhr at 13:00 and 45 minutes, that
                    // start is 12:15.
                    if (prayerTimes.isFriday() && hasJumuahFirstCall && (prayerTimes.getDhuhrTime() - (60l*jumuahFirstCallTime*1000l) > currentTime)) {
                        nextAlarm = prayerTimes.getDhuhrTime() - (60l*jumuahFirstCallTime*1000l);
                        Timber.d("nextalarmjummah %d",nextAlarm);
                    }
                    else if (prayerTimes.getDhuhrTime()>currentTime) {
                        nextAlarm = prayerTimes.getDhuhrTime();
                        Timber.d("nextalarmdhur %d",nextAlarm);
                    }
                    else if (prayerTimes.getAsrTime()>currentTime) {
                        nextAlarm = prayerTimes.getAsrTime();
                        Timber.d("nextalarmasr %d",nextAlarm);
                    }
                    else if (prayerTimes.getMaghribTime()>currentTime) {
                        nextAlarm = prayerTimes.getMaghribTime();
                        Timber.d("nextalarmmaghrib %d",nextAlarm);
                    }
                    else if (prayerTimes.getIshaTime()>currentTime) {
                        nextAlarm = prayerTimes.getIshaTime();
                        Timber.d("nextalarmisha %d", nextAlarm);
                    }
                    else if (prayerTimes.getNextFajrTime()>currentTime) {
                        nextAlarm = prayerTimes.getNextFajrTime();
                        Timber.d("nextalarmfajrnext %d",nextAlarm);
                    }
                    else {
                        nextAlarm = prayerTimes.getNextDhuhrTime();
                        Timber.d("nextalardhuhrnext %d",nextAlarm);
                    }
                }

            }
            Timber.d("nextalarmnotzero %d",nextAlarm);

            AlarmManager amAzan = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent bootIntent = new Intent(context, AlarmUtils.class);
            // Request code 1 with an explicit intent to this class identifies the scheduling
            // alarm. Cancelling it first leaves at most one pending instance.
            PendingIntent pendingBootIntent = PendingIntent.getBroadcast(context, 1, bootIntent, 0);
            amAzan.cancel(pendingBootIntent);

            // Android 6 and later use setExactAndAllowWhileIdle so the alarm fires on time even
            // during Doze. From 4.4, plain set became inexact, hence setExact there. Older
            // versions get exact timing from set.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                amAzan.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, nextAlarm, pendingBootIntent);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                amAzan.setExact(AlarmManager.RTC_WAKEUP, nextAlarm, pendingBootIntent);
            } else {
                amAzan.set(AlarmManager.RTC_WAKEUP, nextAlarm, pendingBootIntent);
            }

            Timber.d("boot Alarm set %s",new SimpleDateFormat("hh:mm a dd-MMM-yyyy").format(new Date(nextAlarm)));
        }
    }




    /**
     * Each firing reschedules first, which may post the prayer notification and arms the next
     * alarm. It then passes to handleAzan, which starts the silence cycle for this prayer.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Timber.d("onreciver %s",intent.toString());
        // true - play on nextsalah start notify sound
        scheduleAlarms(context,true);
        PrayerReceiver.handleAzan(context);
    }


}

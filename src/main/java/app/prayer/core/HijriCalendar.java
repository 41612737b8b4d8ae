/*
 * Converts between Gregorian dates, Julian days, epoch milliseconds and tabular Hijri dates, and
 * formats clock times. A Gregorian date goes to a Julian day through toJulianDay, fromJulianDay
 * turns that into a Hijri date using islamicToJulianDay, and the month and weekday arrays give its
 * names. The only shared state is PrayerSettings.hijriAdjustment, read on every fromJulianDay
 * call, so changing it moves every later Hijri date by that many days.
 */
package app.prayer.core;

import android.content.Context;
import android.text.format.DateFormat;

import app.location.PrayerSettings;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Calendar arithmetic for PrayerTimes and the Hijri date shown on the main screen and the
 * widgets. Dates passed as year, month and day are Gregorian civil dates with month 1-12. Julian
 * days are the Julian day number of the date, counted at noon, so 2000-01-01 gives 2451545.0.
 * Hijri dates follow the tabular (arithmetical) Islamic calendar.
 */
public class HijriCalendar {

    /**
     * Hijri month names indexed by month 1-12; index 0 is unused.
     */
    public static final String[] monthNames = new String[]{"",
            "মুহাররম", "সফর", "রবিউল আউয়াল", "রবিউস সানি", "জমাদিউল আউয়াল", "জমাদিউস সানি",
            "রজব", "শাবান", "রমজান", "শাওয়াল", "জিলকদ", "জিলহজ্জ"};
    /**
     * Same array object as monthNames, not a copy, so a change through either name shows in both.
     */
    public static final String[] hijriMonthNames = monthNames;

    /**
     * Weekday names indexed like Calendar.DAY_OF_WEEK, 1 Sunday to 7 Saturday; index 0 is unused.
     */
    public static final String[] dayNames = new String[]{"",
            "রবিবার", "সোমবার", "মঙ্গলবার", "বুধবার", "বৃহস্পতিবার", "শুক্রবার", "শনিবার"};
    public static final String[] weekdayNames = dayNames;

    /**
     * Julian day of the midnight that starts 1 Muharram 1 AH (16 July 622, Julian calendar).
     */
    public static final double ISLAMIC_EPOCH = 1948439.5;

    /**
     * Julian day number of 1970-01-01, the day epoch milliseconds count from.
     */
    public static final double UNIX_EPOCH_DAY = 2440588.0;

    /**
     * Year, month 1-12, day of month and day of week (Calendar.DAY_OF_WEEK, 1 Sunday) of the
     * instant in the default time zone.
     */
    public static int[] toHijriParts(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return new int[]{calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.DAY_OF_WEEK)};
    }

    /**
     * Julian day number of a Gregorian date (Meeus, Astronomical Algorithms, ch. 7). A day past the
     * end of the month runs on into the next month, so 31 April gives 1 May.
     */
    public static double toJulianDay(int year, int month, int day) {
        // January and February count as months 13 and 14 of the previous year, so the leap day
        // falls at the end of the counted year.
        if (month <= 2) {
            year -= 1;
            month += 12;
        }
        int century = year / 100;
        int gregorianCorrection = 2 - century + century / 4;
        // For 2000-01-01: year 1999, month 13 and correction -13 give 2452653 + 428 + 1 - 13 -
        // 1524 = 2451545.
        return Math.floor(365.25 * (year + 4716)) + Math.floor(30.6001 * (month + 1)) + day + gregorianCorrection - 1524;
    }

    public static double julianDay(int year, int month, int day) {
        return toJulianDay(year, month, day);
    }

    public static double toDayNumber(int year, int month, int day) {
        return toJulianDay(year, month, day);
    }

    /**
     * Hijri year, month 1-12 (9 is Ramadan) and day of the civil day that contains the given
     * Julian day, moved by PrayerSettings.hijriAdjustment days.
     */
    public static int[] fromJulianDay(double julianDay) {
        // midnight that starts the day, plus the user's adjustment
        double jd = Math.floor(julianDay - 0.5) + 0.5 + PrayerSettings.hijriAdjustment;
        // Traced for 2000-01-01 with an adjustment of 0: jd is 2451544.5 and the year is
        // floor(15103796 / 10631) = 1420; the month is ceil((2451544.5 - 2451314.5) / 29.5) + 1 =
        // 9; the day is 2451544.5 - 2451521.5 + 1 = 24, so 24 Ramadan 1420.
        int year = (int) Math.floor((30.0 * (jd - ISLAMIC_EPOCH) + 10646.0) / 10631.0);
        // Capped at 12 because the last days of a year can otherwise round up to a thirteenth
        // month.
        int month = (int) Math.min(12.0, Math.ceil((jd - (29.0 + islamicToJulianDay(year, 1, 1))) / 29.5) + 1.0);
        int day = (int) (jd - islamicToJulianDay(year, month, 1)) + 1;
        return new int[]{year, month, day};
    }

    public static int[] toHijri(double julianDay) {
        return fromJulianDay(julianDay);
    }

    /**
     * Julian day of the midnight that starts the given tabular Hijri date. Years 2, 5, 7, 10, 13,
     * 16, 18, 21, 24, 26 and 29 of each 30-year cycle have 355 days, the others 354.
     */
    public static double islamicToJulianDay(int year, int month, int day) {
        // ceil(29.5 * (month - 1)) gives odd months 30 days and even months 29, so month 2 starts
        // 30 days and month 3 59 days after month 1; floor((3 + 11 * year) / 30) counts the leap
        // days of the years before.
        return day + Math.ceil(29.5 * (month - 1)) + (year - 1) * 354.0 + Math.floor((3 + 11 * year) / 30.0) + ISLAMIC_EPOCH - 1.0;
    }

    /**
     * Epoch milliseconds of 00:00 UTC on the given Gregorian date plus the given hours (UTC).
     */
    public static long toMillis(int year, int month, int day, double hours) {
        // Both Julian days are whole numbers, so the difference is an exact day count: 2000-01-01
        // gives 10957 days, 946684800000 ms, before the hours are added.
        long days = (long) (toJulianDay(year, month, day) - UNIX_EPOCH_DAY);
        return days * 86400000L + Math.round(hours * 3600000.0);
    }

    /**
     * Local clock time as plain ASCII "hour:minute" without an AM/PM marker, on the 24-hour clock
     * when the device uses it.
     */
    public static String formatTime(Context context, long millis) {
        // Locale.US keeps the digits ASCII; the formatter uses the default time zone.
        String pattern = DateFormat.is24HourFormat(context) ? "HH:mm" : "h:mm";
        return new SimpleDateFormat(pattern, Locale.US).format(millis);
    }
}

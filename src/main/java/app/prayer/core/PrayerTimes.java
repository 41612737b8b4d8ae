/*
 * Computes one day's prayer times from the sun's position. The date becomes Julian centuries since
 * J2000.0, from which the sun's declination and the equation of time follow; depression angles are
 * turned into hour angles around solar noon. setDateLocation stores the date and place, loads
 * adjustments and angles, then calls updateTimes, which fills the time fields read by getTime2,
 * getCurrentPrayer and the getters. Most times are rounded up to the next whole minute. When an
 * angle is never reached, a higher-latitude rule takes a fraction of the night instead, and
 * midnight and the last third also depend on the current clock.
 */
package app.prayer.core;

import com.veltenia.salatbn.R;

import app.location.PrayerSettings;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import timber.log.Timber;

public class PrayerTimes
{
    /**
     * Per-time offsets in hours, set by loadSettings. sunriseAdjust and sunsetAdjust also shift
     * the sunrise and sunset that the higher-latitude fallbacks measure the night from.
     */
    public double fajrAdjust = 0.0;
    public double sunriseAdjust = 0.0;
    public double dhuhrAdjust = 0.0;
    public double asrAdjust = 0.0;
    public double sunsetAdjust = 0.0;
    public double ishaAdjust = 0.0;
    /**
     * Hours added after Isha's angle time. setMethod zeroes both, then method 3 sets 1.5 and 2.0;
     * calcIshaTime picks extraIshaHours in month 9.
     */
    public double lateIshaHours = 0.0;
    public double extraIshaHours = 0.0;
    /**
     * Sun depression below the horizon, in degrees, at Fajr and Isha; set by setMethod.
     */
    public double fajrAngle;
    public double ishaAngle;
    /**
     * updateTimes fills these millisecond times. getTime2 maps indices 0–6 to fajrTime through
     * midnightTime, 7 to prevMidnightTime and 8 to lastThirdTime.
     */
    public long prevMidnightTime;
    public long fajrTime;
    public long sunriseTime;
    public long dhuhrTime;
    public long asrTime;
    public long maghribTime;
    public long ishaTime;
    public long midnightTime;
    public long lastThirdTime;
    /**
     * When an angle is never reached, 0 takes half the night, 1 a seventh and 2 a share of
     * angle/60. Other values fall to the normal formula.
     */
    public int higherLatitudeMode = 2;
    public int year;
    public int month;
    public int day;
    public double latitude;
    public double longitude;
    /**
     * Shadow lengths added in the Asr altitude: 1.0 or 2.0, chosen by setMethod.
     */
    public double asrFactor = 1.0;
    public int dayOfWeek;
    public int weekDay;
    /**
     * Julian centuries since J2000.0, the time argument of every solar formula here.
     */
    public double julianCentury;

    public PrayerTimes(final int year, final int month, final int day, final int dayOfWeek, final double latitude, final double longitude, final int calculationMethod, final int aSRMethod) {
        // reading a static field makes sure the settings class is initialised
        int settingsFlag = PrayerSettings.flag;
        setDateLocation(year, month, day, dayOfWeek, latitude, longitude, calculationMethod, aSRMethod);
        Timber.d("lat long %s %s", new Object[] { String.valueOf(latitude), String.valueOf(longitude) });
    }

    public PrayerTimes(final double latitude, final double longitude) {
        // reading a static field makes sure the settings class is initialised
        int settingsFlag = PrayerSettings.flag;
        // The four parts for the current instant are used as year, month, day and day of week,
        // with the stored method and Asr school.
        final int[] date = HijriCalendar.toHijriParts((new Date()).getTime());
        final int calculationMethod = PrayerSettings.convention;
        final int aSRMethod = PrayerSettings.asrSchool;
        setDateLocation(date[0], date[1], date[2], date[3], latitude, longitude, calculationMethod, aSRMethod);
    }

    /**
     * Returns minutes by which apparent solar time leads mean time. The degree result is
     * multiplied by 4 because the sun moves one degree in four minutes, and y is tan²(ε/2) of the
     * obliquity.
     */
    public static double equationOfTime(final double century) {
        final double obliquityRad = Math.toRadians(obliquity(century));
        final double meanLongitudeRad = Math.toRadians(meanLongitude(century));
        final double meanAnomaly = Math.toRadians((35999.05029 - 0.0001537 * century) * century + 357.52911);
        final double eccentricity = 0.016708634 - (1.267e-07 * century + 4.2037e-05) * century;
        final double tan = Math.tan(obliquityRad / 2.0);
        final double y = tan * tan;
        final double doubleLongitude = meanLongitudeRad * 2.0;
        final double sin = Math.sin(doubleLongitude);
        final double cos = Math.cos(doubleLongitude);
        final double sinFourLongitude = Math.sin(meanLongitudeRad * 4.0);
        final double sinAnomaly = Math.sin(meanAnomaly);
        return Math.toDegrees(eccentricity * 4.0 * y * sinAnomaly * cos + (sin * y - 2.0 * eccentricity * sinAnomaly) - 0.5 * y * y * sinFourLongitude
                - 1.25 * eccentricity * eccentricity * Math.sin(meanAnomaly * 2.0)) * 4.0;
    }

    /**
     * Degrees reduced into [0, 360). For century 0.25 the raw 9280.66 becomes 280.66 after 25
     * whole turns are removed.
     */
    public static double meanLongitude(final double century) {
        final double longitude = 280.46646 + century * (36000.76983 + 3.032E-4 * century);
        return longitude - 360.0 * Math.floor(longitude / 360.0);
    }

    /**
     * Degrees: a mean obliquity polynomial in centuries near 23.44°, plus a 0.00256° term in the
     * same node angle that sunDeclination uses.
     */
    public static double obliquity(final double century) {
        return Math.cos(Math.toRadians(125.04 - century * 1934.136)) * 0.00256
                + (((21.448 - ((0.00059 - 0.001813 * century) * century + 46.815) * century) / 60.0 + 26.0) / 60.0 + 23.0);
    }

    /**
     * Degrees: the apparent longitude is the mean longitude plus the equation of centre, corrected
     * by the node term. It is then projected through the obliquity as asin(sin λ · sin ε).
     */
    public static double sunDeclination(final double century) {
        final double obliquityRad = Math.toRadians(obliquity(century));
        final double omega = Math.toRadians(125.04 - 1934.136 * century);
        final double meanLongitude = meanLongitude(century);
        final double meanAnomaly = Math.toRadians((35999.05029 - 0.0001537 * century) * century + 357.52911);
        final double center = (1.914602 - (1.4e-05 * century + 0.004817) * century) * Math.sin(1.0 * meanAnomaly);
        final double centerSum = (0.019993 - 0.000101 * century) * Math.sin(2.0 * meanAnomaly) + center;
        final double apparentLongitude = Math.toRadians(Math.sin(meanAnomaly * 3.0) * 0.000289 + centerSum + meanLongitude - 0.00569
                - Math.sin(omega) * 0.00478);
        final double sin = Math.sin(obliquityRad);
        return Math.toDegrees(Math.asin(Math.sin(apparentLongitude) * sin));
    }

    /**
     * Each setting is divided by 60, so a stored 30 becomes 0.5 hours. fajrAdjust is added only
     * in the Fajr calculations.
     */
    public void loadSettings() {
        fajrAdjust = PrayerSettings.angle0 / 60.0;
        sunriseAdjust = PrayerSettings.angle1 / 60.0;
        dhuhrAdjust = PrayerSettings.angle2 / 60.0;
        asrAdjust = PrayerSettings.angle3 / 60.0;
        sunsetAdjust = PrayerSettings.angle4 / 60.0;
        ishaAdjust = PrayerSettings.angle5 / 60.0;
        // This also reads the stored higher-latitude mode, which setDateLocation then replaces
        // with 2.
        setMethod(PrayerSettings.convention, PrayerSettings.asrSchool, PrayerSettings.higherLatitudeMode);
    }

    public final void setDateLocation(final int year, final int month, final int day, final int dayOfWeek, final double latitude, final double longitude, final int calculationMethod, final int aSRMethod) {
        final double julianDay = HijriCalendar.toJulianDay(year, month, day);
        Timber.d("year month day %d %d %d", new Object[] { year, month, day });
        this.year = year;
        this.month = month;
        this.day = day;
        this.dayOfWeek = dayOfWeek;
        this.weekDay = dayOfWeek;
        this.latitude = latitude;
        this.longitude = longitude;
        // 2451545.0 is the J2000.0 day and 36525 days make one Julian century, so a date 36525
        // days after that epoch gives 1.0.
        this.julianCentury = (julianDay - 2451545.0) / 36525.0;
        // loadSettings also calls setMethod with the stored method. The arguments replace it
        // before updateTimes.
        loadSettings();
        this.latitude = latitude;
        this.longitude = longitude;
        // The third argument fixes the higher-latitude mode at 2 for every call through here.
        setMethod(calculationMethod, aSRMethod, 2);
        // Must run last, since every calc method reads the fields set above.
        updateTimes();
    }

    public long getTime2(final int index) {
        switch (index) {
            // Indices outside 0–8 return 0.
            default:
                return 0L;
            case 0:
                return fajrTime;
            case 1:
                return sunriseTime;
            case 2:
                return dhuhrTime;
            case 3:
                return asrTime;
            case 4:
                return maghribTime;
            case 5:
                return ishaTime;
            case 6:
                return midnightTime;
            case 7:
                return prevMidnightTime;
            case 8:
                return lastThirdTime;
        }
    }

    public final void setMethod(final int calculationMethod, final int asrJuristic, final int higherLatitudeMode) {
        this.higherLatitudeMode = higherLatitudeMode;
        // Any other asrJuristic value leaves asrFactor unchanged; a new object starts at 1.0.
        switch (asrJuristic) {
            case 0: {
                asrFactor = 2.0;
                break;
            }
            case 1: {
                asrFactor = 1.0;
                break;
            }
        }
        lateIshaHours = extraIshaHours = 0.0;
        // Methods outside 0–4 keep the previous angles.
        switch (calculationMethod) {
            case 4: {
                fajrAngle = 18.0;
                ishaAngle = 18.0;
                break;
            }
            case 3: {
                fajrAngle = 18.5;
                // Isha here uses the sunrise/sunset angle plus a fixed 1.5 h delay, or 2.0 h in
                // month 9.
                ishaAngle = 0.8333333333333334;
                lateIshaHours = 1.5;
                extraIshaHours = 2.0;
                break;
            }
            case 2: {
                fajrAngle = 19.5;
                ishaAngle = 17.5;
                break;
            }
            case 1: {
                fajrAngle = 15.0;
                ishaAngle = 15.0;
                break;
            }
            case 0: {
                fajrAngle = 18.0;
                ishaAngle = 17.0;
                break;
            }
        }
    }

    public int getCurrentPrayer() {
        // Recomputes first, because midnightTime and lastThirdTime depend on the clock at the
        // moment they are computed.
        updateTimes();
        final long time = new Date().getTime();
        // Checked before Fajr because Fajr is still ahead inside this window too. Between midnight
        // and the last third the result is 8.
        if (lastThirdTime > time && midnightTime < time) {
            return 8;
        }
        // Otherwise the result is the index of the first time still ahead, so 0 means Fajr has not
        // come yet.
        if (fajrTime > time) {
            return 0;
        }
        if (sunriseTime > time) {
            return 1;
        }
        if (dhuhrTime > time) {
            return 2;
        }
        if (asrTime > time) {
            return 3;
        }
        if (maghribTime > time) {
            return 4;
        }
        if (ishaTime > time) {
            return 5;
        }
        if (midnightTime > time) {
            return 6;
        }
        // Reached only once midnightTime has passed and the last-third window no longer holds.
        return 7;
    }

    public int getPreviousPrayer() {
        int currentPrayer;
        // Steps back one index, wrapping 0 to 8.
        if ((currentPrayer = getCurrentPrayer() - 1) == -1) {
            currentPrayer = 8;
        }
        return currentPrayer;
    }

    public static int getConventionNameRes(final int method) {
        switch (method) {
            // Codes match the method cases of setMethod; anything else yields -1.
            default: {
                return -1;
            }
            case 4: {
                return R.string.convention_name_karachi;
            }
            case 3: {
                return R.string.convention_name_makkah;
            }
            case 2: {
                return R.string.convention_name_egypt;
            }
            case 1: {
                return R.string.convention_name_isna;
            }
            case 0: {
                return R.string.convention_name_mwl;
            }
        }
    }

    public final double solarNoonHours() {
        // Hours of solar noon: 12, minus one hour per 15° of east longitude, minus the equation of
        // time. Longitude 45 with zero equation gives 9.0, and no time zone offset is added here.
        return 12.0 - longitude / 15.0 - equationOfTime(julianCentury) / 60.0;
    }

    public final double nextSolarNoonHours() {
        // The constant is 1/36525, one day in centuries, so this is the next day's noon.
        return 12.0 - longitude / 15.0 - equationOfTime(julianCentury + 2.7378507871321012e-05) / 60.0;
    }

    public final double prevSolarNoonHours() {
        // Same with the previous day's century.
        return 12.0 - longitude / 15.0 - equationOfTime(julianCentury - 2.7378507871321012e-05) / 60.0;
    }

    public final double sunHourAngle(final double angle) {
        return hourAngleAt(angle, julianCentury);
    }

    public final double hourAngleAt(final double angle, final double century) {
        // Solves cos H = (−sin a − sin δ sin φ)/(cos δ cos φ), so a is a depression below the
        // horizon, and returns H in hours (degrees × 1/15).
        final double minusSinAngle = -Math.sin(Math.toRadians(angle));
        final double sin = Math.sin(Math.toRadians(latitude));
        final double numerator = minusSinAngle - Math.sin(Math.toRadians(sunDeclination(century))) * sin;
        final double cos = Math.cos(Math.toRadians(latitude));
        final double acos = Math.acos(numerator / (Math.cos(Math.toRadians(sunDeclination(century))) * cos));
        // NaN means the sun never reaches that depression on this day. The Fajr and Isha callers
        // switch to a higher-latitude rule on it.
        if (Double.isNaN(acos)) {
            return acos;
        }
        return Math.toDegrees(acos) * 0.06666666666666667;
    }

    public long calcAsrTime() {
        // The Asr altitude is atan(1/(tan|φ−δ| + factor)), negated because hourAngleAt takes a
        // depression. With φ equal to δ and factor 1, the altitude is 45°.
        final double hours = solarNoonHours() + sunHourAngle(Math.toDegrees(Math.atan(1.0 / (Math.tan(Math.toRadians(Math.abs(latitude - sunDeclination(julianCentury)))) + asrFactor))) * -1.0) + asrAdjust;
        final long millis = HijriCalendar.toMillis(year, month, day, hours);
        // Rounds down to the minute, then adds one, so 12:03:20 and 12:03:00 both become 12:04:00.
        return millis - millis % 60000L + 60000L;
    }

    public long calcDhuhrTime() {
        final long millis = HijriCalendar.toMillis(year, month, day, solarNoonHours() + dhuhrAdjust);
        return millis - millis % 60000L + 60000L;
    }

    public long calcNextDhuhrTime() {
        // The next day's noon on the same date fields, moved forward one day in milliseconds.
        final long millis = HijriCalendar.toMillis(year, month, day, nextSolarNoonHours() + dhuhrAdjust) + 86400000L;
        return millis - millis % 60000L + 60000L;
    }

    public long calcFajrTime() {
        final double hourAngle = sunHourAngle(fajrAngle);
        if (Double.isNaN(hourAngle)) {
            double divisor;
            // Fallback when the sun never reaches fajrAngle: Fajr lies a fraction of the previous
            // night before sunrise.
            switch (higherLatitudeMode) {
                case 2: {
                    divisor = 60.0 / fajrAngle;
                    break;
                }
                case 1: {
                    divisor = 7.0;
                    break;
                }
                case 0: {
                    divisor = 2.0;
                    break;
                }
                default: {
                    // other methods use the regular formula below
                    divisor = 0.0;
                    break;
                }
            }
            if (divisor != 0.0) {
                // Example: previous sunset 20:00 and sunrise 04:00 with mode 1 give 8 h / 7 ≈ 1 h
                // 8 min 34 s, so Fajr ≈ 02:51:26 plus fajrAdjust. This branch is not rounded to a
                // minute.
                return calcSunriseTime() - (long)((calcSunriseTime() - calcPrevSunsetTime()) / divisor) + (long)(fajrAdjust * 3600.0 * 1000.0);
            }
        }
        final long millis = HijriCalendar.toMillis(year, month, day, solarNoonHours() - hourAngle + fajrAdjust);
        return millis - millis % 60000L + 60000L;
    }

    public final long calcNextSunriseTime() {
        // Tomorrow's sunrise: noon and hour angle both use the next day's century, and one day in
        // milliseconds is added.
        final double hours = nextSolarNoonHours() - hourAngleAt(0.8333333333333334, julianCentury + 2.7378507871321012e-05) + sunriseAdjust;
        final long millis = HijriCalendar.toMillis(year, month, day, hours) + 86400000L;
        return millis - millis % 60000L + 60000L;
    }

    public final long calcPrevSunsetTime() {
        // Yesterday's sunset, from the previous day's century, minus one day in milliseconds.
        final double hours = prevSolarNoonHours() + hourAngleAt(0.8333333333333334, julianCentury - 2.7378507871321012e-05) + sunsetAdjust;
        final long millis = HijriCalendar.toMillis(year, month, day, hours) - 86400000L;
        return millis - millis % 60000L + 60000L;
    }

    public long calcNextFajrTime() {
        final double hourAngleAt = hourAngleAt(fajrAngle, julianCentury + 2.7378507871321012e-05);
        if (Double.isNaN(hourAngleAt)) {
            double divisor;
            switch (higherLatitudeMode) {
                case 2: {
                    divisor = 60.0 / fajrAngle;
                    break;
                }
                case 1: {
                    divisor = 7.0;
                    break;
                }
                case 0: {
                    divisor = 2.0;
                    break;
                }
                default: {
                    // other methods use the regular formula below
                    divisor = 0.0;
                    break;
                }
            }
            if (divisor != 0.0) {
                // Same rule as calcFajrTime applied to tonight, from today's sunset to tomorrow's
                // sunrise.
                return calcNextSunriseTime() - (long)((calcNextSunriseTime() - calcSunsetTime()) / divisor) + (long)(fajrAdjust * 3600.0 * 1000.0);
            }
        }
        final long millis = HijriCalendar.toMillis(year, month, day, nextSolarNoonHours() - hourAngleAt + fajrAdjust) + 86400000L;
        return millis - millis % 60000L + 60000L;
    }

    public long calcSunriseTime() {
        // 0.8333° (50′) is the depression used for sunrise and sunset; sunrise is that hour angle
        // before noon.
        final long millis = HijriCalendar.toMillis(year, month, day, solarNoonHours() - sunHourAngle(0.8333333333333334) + sunriseAdjust);
        return millis - millis % 60000L + 60000L;
    }

    public long calcSunsetTime() {
        // Sunset is the same hour angle after noon, used for maghribTime and the date change.
        final long millis = HijriCalendar.toMillis(year, month, day, solarNoonHours() + sunHourAngle(0.8333333333333334) + sunsetAdjust);
        return millis - millis % 60000L + 60000L;
    }

    public long calcLastThirdTime() {
        long millis = (new Date()).getTime();
        long sunsetTime = calcSunsetTime();
        // Two thirds of the night from today's sunset to tomorrow's Fajr. Sunset 19:00 and next
        // Fajr 05:00 give 01:40.
        long result = (calcNextFajrTime() - calcSunsetTime()) / 3L * 2L + sunsetTime;
        // At or before fajrTime the night in progress began yesterday, so the result moves back
        // one day. This reads the fajrTime field and so depends on what updateTimes last stored.
        if (millis <= fajrTime) {
            result = result - 86400000L;
        }
        return result;
    }

    public long calcMidnightTime() {
        long millis = (new Date()).getTime();
        long sunsetTime = calcSunsetTime();
        // Halfway through the same night: 19:00 to 05:00 gives 00:00.
        long result = (calcNextFajrTime() - calcSunsetTime()) / 2L + sunsetTime;
        if (millis <= fajrTime) {
            result = result - 86400000L;
        }
        return result;
    }

    public boolean isFriday() {
        // Uses the date at Dhuhr, not at the current instant.
        final long calcDhuhrTime = calcDhuhrTime();
        final GregorianCalendar gregorianCalendar = new GregorianCalendar();
        gregorianCalendar.setTimeInMillis(calcDhuhrTime);
        // Read in the default time zone.
        return gregorianCalendar.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY;
    }

    public void updateTimes() {
        Timber.d("getMidnitePrev %s %d", new Object[] { new SimpleDateFormat("h:mm", Locale.getDefault()).format(calcMidnightTime() - 86400000L), calcMidnightTime() - 86400000L });
        // Runs before fajrTime is reassigned below, so its back-shift test uses the previous
        // pass's fajrTime, which is 0 on the first pass.
        prevMidnightTime = calcMidnightTime() - 86400000L;
        fajrTime = calcFajrTime();
        sunriseTime = calcSunriseTime();
        dhuhrTime = calcDhuhrTime();
        asrTime = calcAsrTime();
        maghribTime = calcSunsetTime();
        ishaTime = calcIshaTime();
        // midnightTime and lastThirdTime come after fajrTime, so they test against this pass's
        // Fajr.
        midnightTime = calcMidnightTime();
        lastThirdTime = calcLastThirdTime();
    }

    public long calcIshaTime() {
        final double sunHourAngle = sunHourAngle(ishaAngle);
        double lateIshaHours;
        // The month comes from the fromJulianDay parts for this date, and extraIshaHours applies
        // when it is 9. Both delays are 0 unless method 3 is set.
        if (HijriCalendar.fromJulianDay(HijriCalendar.toJulianDay(year, month, day))[1] == 9) {
            lateIshaHours = extraIshaHours;
        }
        else {
            lateIshaHours = this.lateIshaHours;
        }
        if (Double.isNaN(sunHourAngle)) {
            double divisor;
            switch (higherLatitudeMode) {
                case 2: {
                    divisor = 60.0 / ishaAngle;
                    break;
                }
                case 1: {
                    divisor = 7.0;
                    break;
                }
                case 0: {
                    divisor = 2.0;
                    break;
                }
                default: {
                    // other methods use the regular formula below
                    divisor = 0.0;
                    break;
                }
            }
            if (divisor != 0.0) {
                // Fallback: Isha lies a fraction of tonight after sunset, plus ishaAdjust and the
                // delay. ishaAngle 18 with mode 2 gives a divisor of 3.33, so 30% of the night.
                return calcSunsetTime() + (long)((calcNextSunriseTime() - calcSunsetTime()) / divisor) + (long)((ishaAdjust + lateIshaHours) * 3600.0 * 1000.0);
            }
        }
        // Normal case: the hour angle after noon plus the delay and adjustment, all in hours.
        final long millis = HijriCalendar.toMillis(year, month, day, solarNoonHours() + sunHourAngle + lateIshaHours + ishaAdjust);
        return millis - millis % 60000L + 60000L;
    }

    public long calcPrevIshaTime() {
        final double hourAngleAt = hourAngleAt(ishaAngle, julianCentury - 2.7378507871321012e-05);
        double lateIshaHours;
        // The month test reads today's date fields, not the previous day's.
        if (HijriCalendar.fromJulianDay(HijriCalendar.toJulianDay(year, month, day))[1] == 9) {
            lateIshaHours = extraIshaHours;
        }
        else {
            lateIshaHours = this.lateIshaHours;
        }
        if (Double.isNaN(hourAngleAt)) {
            double divisor;
            switch (higherLatitudeMode) {
                case 2: {
                    divisor = 60.0 / ishaAngle;
                    break;
                }
                case 1: {
                    divisor = 7.0;
                    break;
                }
                case 0: {
                    divisor = 2.0;
                    break;
                }
                default: {
                    // other methods use the regular formula below
                    divisor = 0.0;
                    break;
                }
            }
            if (divisor != 0.0) {
                // This fallback spans last night, from yesterday's sunset to today's sunrise.
                return calcPrevSunsetTime() + (long)((calcSunriseTime() - calcPrevSunsetTime()) / divisor) + (long)((ishaAdjust + lateIshaHours) * 3600.0 * 1000.0);
            }
        }
        // The previous day's noon and hour angle, moved back one day in milliseconds.
        final long millis = HijriCalendar.toMillis(year, month, day, prevSolarNoonHours() + hourAngleAt + lateIshaHours + ishaAdjust) - 86400000L;
        return millis - millis % 60000L + 60000L;
    }

    /**
     * Recomputes the times for today with the stored settings, so a timetable kept past midnight
     * moves on to the new day.
     */
    public void refresh() {
        final int[] date = HijriCalendar.toHijriParts((new Date()).getTime());
        // Keeps the stored latitude and longitude; the higher-latitude mode becomes 2 again
        // through setDateLocation.
        setDateLocation(date[0], date[1], date[2], date[3], latitude, longitude, PrayerSettings.convention, PrayerSettings.asrSchool);
    }

    public int getNextPrayer() {
        // Same index as getCurrentPrayer, which already names the next time ahead.
        return getCurrentPrayer();
    }

    /**
     * The Hijri date changes at sunset.
     */
    public long getDateChangeTime() {
        return calcSunsetTime();
    }

    public long getFajrTime() {
        return fajrTime;
    }

    public long getDhuhrTime() {
        return dhuhrTime;
    }

    public long getAsrTime() {
        return asrTime;
    }

    public long getMaghribTime() {
        return maghribTime;
    }

    public long getIshaTime() {
        return ishaTime;
    }

    public long getQiyamTime() {
        return lastThirdTime;
    }

    public long getNextFajrTime() {
        // This and the two getters below compute on each call rather than reading fields that
        // updateTimes fills.
        return calcNextFajrTime();
    }

    public long getNextDhuhrTime() {
        return calcNextDhuhrTime();
    }

    public long getPreviousIshaTime() {
        return calcPrevIshaTime();
    }
}

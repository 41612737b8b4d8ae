/*
 * Application entry point that loads prayer and display settings into static PrayerSettings
 * fields, starts background start-up work and tracks launches. onCreate first reads preferences on
 * the calling thread. It then hands font setup, the Bengali locale, the notification channel, and
 * version-specific font and overscroll work to a thread pool. Finally it counts the launch to
 * decide whether to show the tutorial and the rating prompt. The static helpers turn numbers and
 * formatted times into Bengali digits through toBanglaText. instance is set in onCreate, so
 * getInstance returns null before that.
 */
package com.veltenia.salatbn;

import android.Manifest;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import app.cache.BitmapCache;
import app.location.PrayerSettings;
import app.prayer.core.HijriCalendar;
import app.share.ThemeColors;
import app.util.StringHelper;

import com.veltenia.salatbn.text.NativeRenderer;

import app.log.Logger;

import androidx.core.content.ContextCompat;
import util.text.TextBitmapUtils;

import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class App extends Application {
    public static final PrayerSettings settings =  new PrayerSettings();
    /**
     * Set to true in onCreate on every fifth launch while show_rating_dialog is still 3; nothing
     * here resets it.
     */
    public static boolean showRating = false;
    public static App instance;

    /**
     * Arabic font size that the font and caches were last prepared for; -1 means never loaded or
     * the last load failed, so the next loadArabicFont call loads again.
     */
    public int loadedFontSize = -1;

    public static App getInstance() {
        return instance;
    }

    /**
     * Loads the Quran font only when the configured Arabic size differs from the recorded one:
     * with 24 recorded and the setting changed to 28 it reloads once, and later calls do nothing.
     * It can run on a pool thread from onCreate as well as from other callers.
     */
    public void loadArabicFont() {
        if (loadedFontSize != PrayerSettings.arabicFontSize) {
            try {
                NativeRenderer.loadFontStream(getAssets().open("me_quran.ttf"));
                BitmapCache cache = BitmapCache.getInstance();
                // Both caches are trimmed to -1 so bitmaps and pixel arrays made before this load
                // are dropped and drawn again.
                cache.bitmaps.trimToSize(-1);
                cache.pixelArrays.trimToSize(-1);
                loadedFontSize = PrayerSettings.arabicFontSize;
            } catch (IOException ex) {
                ex.printStackTrace();
                // Resetting to -1 makes the next call try again.
                loadedFontSize = -1;
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.debug("application onCreate");
        instance = this;
        // Eight threads, so the tasks below run concurrently, in no fixed order relative to each
        // other or to the rest of onCreate; the settings are loaded first, before anything reads them.
        ExecutorService es = Executors.newFixedThreadPool(8);
        // Invoked with run() on the calling thread, not submitted to es, which is what keeps the
        // settings load ahead of the pool tasks.
        new Runnable() {
            @Override
            public void run() {
                long lastT = SystemClock.uptimeMillis();
                Context context = instance;
                PrayerSettings.preferences = PreferenceManager.getDefaultSharedPreferences(context);
                PrayerSettings.wordByWord = PrayerSettings.preferences.getBoolean("wordbyword", true);
                PrayerSettings.arabicFontSize = PrayerSettings.preferences.getInt("fontSizeArabic", 24);
                PrayerSettings.translationFontSize = PrayerSettings.preferences.getInt("fontSizeTranslation", 18);
                PrayerSettings.launchCount = PrayerSettings.preferences.getInt("app_launch_count", 0);
                try {
                    PrayerSettings.countryCode = TextBitmapUtils.getCountryCode(context);
                    // The per-country defaults hold the convention at index 0 and the Asr school
                    // at index 1, and a stored preference still wins over them. A missing entry
                    // gives null, which throws when indexed and falls into the catch below.
                    int[] defaults = PrayerSettings.countryWeekends.get(PrayerSettings.countryCode);
                    PrayerSettings.convention = PrayerSettings.preferences.getInt("convention", defaults[0]);
                    PrayerSettings.asrSchool = PrayerSettings.preferences.getInt("school", defaults[1]);
                } catch (Exception ex) {
                    // no per-country defaults available: fall back to fixed ones
                    PrayerSettings.convention = PrayerSettings.preferences.getInt("convention", 3);
                    PrayerSettings.asrSchool = PrayerSettings.preferences.getInt("school", 1);
                }
                PrayerSettings.higherLatitudeMode = PrayerSettings.preferences.getInt("higherLatitudeMode", 2);
                PrayerSettings.angle0 = PrayerSettings.preferences.getInt("manual_adjustment0", 0);
                PrayerSettings.angle1 = PrayerSettings.preferences.getInt("manual_adjustment1", 0);
                PrayerSettings.angle2 = PrayerSettings.preferences.getInt("manual_adjustment2", 0);
                PrayerSettings.angle3 = PrayerSettings.preferences.getInt("manual_adjustment3", 0);
                PrayerSettings.angle4 = PrayerSettings.preferences.getInt("manual_adjustment4", 0);
                PrayerSettings.angle5 = PrayerSettings.preferences.getInt("manual_adjustment5", 0);
                PrayerSettings.hijriAdjustment = PrayerSettings.preferences.getInt("hijri_adjustment", 0);
                // With no saved city, the upper-cased country code is used instead.
                PrayerSettings.lastCity = PrayerSettings.preferences.getString("city", PrayerSettings.countryCode.toUpperCase());
                LocationManager locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
                // A saved location is restored only when fine location is granted, no location is
                // set yet, and hasSavedLocation was stored as true.
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && PrayerSettings.lastLocation == null
                        && PrayerSettings.preferences.getBoolean("hasSavedLocation", false)) {
                    PrayerSettings.lastLocation = new Location("");
                    // Coordinates are stored as strings and parsed with Double.valueOf; the stored
                    // time, 0 by default, becomes the location's fix time.
                    PrayerSettings.lastLocation.setLatitude(Double.valueOf(PrayerSettings.preferences.getString("locationLatitude", "0.0")));
                    PrayerSettings.lastLocation.setLongitude(Double.valueOf(PrayerSettings.preferences.getString("locationLongitude", "0.0")));
                    PrayerSettings.locationTime = PrayerSettings.preferences.getLong("locationTime", 0L);
                    PrayerSettings.lastLocation.setTime(PrayerSettings.locationTime);
                    Logger.debug("setlastknownloc pref %s", PrayerSettings.lastLocation);
                }
                PrayerSettings.defaultQari = PrayerSettings.preferences.getInt("defaultQari", 23);
                Logger.debug("loadingprefs %b", ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);
                Logger.debug("Loadprefs %d ms done", StringHelper.elapsedSince(lastT));
            }
        }.run();
        es.execute(new Runnable() {
            @Override
            public void run() {
                long lastT = SystemClock.uptimeMillis();
                // Sets Kalpurush.ttf as the default font for Calligraphy-wrapped contexts; this
                // runs on a pool thread.
                CalligraphyConfig.initDefault(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath("Kalpurush.ttf")
                                .build());
                Logger.debug("Timex font load %d ms done", StringHelper.elapsedSince(lastT));

            }
        });
        es.execute(new Runnable() {
            @Override
            public void run() {
                long lastT = SystemClock.uptimeMillis();
                Resources res = App.this.getResources();
                Configuration conf = res.getConfiguration();
                // Forces the Bengali locale on the app resources and the JVM default, whatever the
                // device language is; setLocale is used from API 17 and the locale field before
                // that.
                Locale loc = new Locale("bn");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    conf.setLocale(loc);
                } else {
                    conf.locale = loc;
                }
                res.updateConfiguration(conf, res.getDisplayMetrics());
                Locale.setDefault(loc);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationManager mNotificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
                    // The channel is looked up first so it is created only once; an existing
                    // channel is left as it is.
                    NotificationChannel mChannel = mNotificationManager.getNotificationChannel(App.this.getString(R.string.channel_id));
                    if(mChannel==null){
                        mChannel =
                                new NotificationChannel(App.this.getString(R.string.channel_id), App.this.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
                        // Configure the notification channel.
                        mChannel.setDescription(App.this.getString(R.string.channel_description));
                        mNotificationManager.createNotificationChannel(mChannel);
                    }
                }
                Logger.debug("Timex bookmark load %d ms done", StringHelper.elapsedSince(lastT));
            }

        });
        // older devices load the Arabic font up front
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            es.execute(new Runnable() {
                @Override
                public void run() {
                    long lastT = SystemClock.uptimeMillis();
                    // Runs on a pool thread, so loadedFontSize is written off the main thread
                    // here.
                    loadArabicFont();
                    Logger.debug("Timex legacy fontload %d ms done", StringHelper.elapsedSince(lastT));

                }
            });
        }

        // Timing starts here, so the final log covers only the launch counting below and not the
        // work above.
        long lastT = SystemClock.uptimeMillis();
        // tint the platform overscroll drawables on pre-Lollipop devices
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            es.execute(new Runnable() {
                @Override
                public void run() {
                    Context c = instance;
                    // The platform's own overscroll_glow and overscroll_edge drawables are looked
                    // up by name in the android package and tinted with the theme's primary color.
                    // SRC_IN keeps each drawable's alpha shape and replaces its color.
                    Drawable edgeEffect = ContextCompat.getDrawable(c,c.getResources().getIdentifier("overscroll_glow", "drawable", "android"));
                    edgeEffect.setColorFilter(ThemeColors.getPrimaryColor(c), PorterDuff.Mode.SRC_IN);
                    edgeEffect = ContextCompat.getDrawable(c,c.getResources().getIdentifier("overscroll_edge", "drawable", "android"));
                    edgeEffect.setColorFilter(ThemeColors.getPrimaryColor(c), PorterDuff.Mode.SRC_IN);
                }
            });
        }
        SharedPreferences prefManager = PreferenceManager
                .getDefaultSharedPreferences(this);
        // onCreate runs once per process, so the count rises on every process start; the new value
        // is saved asynchronously with apply.
        int launch_count = prefManager.getInt("app_launch_count", 0);
        launch_count++;
        prefManager.edit().putInt("app_launch_count", launch_count).apply();
        // Only the first launch opens the tutorial; FLAG_ACTIVITY_NEW_TASK is required because the
        // Application context is not an Activity.
        if (launch_count == 1) {
            Intent requestRefreshIntent = new Intent(this, TutorialActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(requestRefreshIntent);
        }
        // While show_rating_dialog still holds its default of 3, launches 5, 10, 15 and so on set
        // showRating.
        if (prefManager.getInt("show_rating_dialog", 3) == 3) {
            if (launch_count > 0 && launch_count % 5 == 0) {
                showRating = true;
            }
        }
        Logger.debug("Time App oncreate %d ms", StringHelper.elapsedSince(lastT));
    }
    /**
     * Formats the integer with Integer.toString and then converts its digits, so -15 becomes a
     * minus sign followed by Bengali one and five.
     */
    public static String toBanglaNumber(int num) {
        return toBanglaText(Integer.toString(num));
    }
    /**
     * Same as toBanglaNumber.
     */
    public static String formatNumber(int num) {
        return toBanglaNumber(num);
    }
    /**
     * Formats the timestamp through HijriCalendar.formatTime for the given context, then converts
     * the digits in the result.
     */
    public static String toBanglaTime(Context activity, long timeStamp) {
        return toBanglaText(HijriCalendar.formatTime(activity, timeStamp));
    }
    /**
     * Same as toBanglaTime.
     */
    public static String formatTime(Context activity, long timeStamp) {
        return toBanglaTime(activity, timeStamp);
    }
    /**
     * Every char below 2534 other than - + : . is shifted up by 2486, so '7' (55) becomes 2541,
     * the Bengali seven, while the ':' in "07:30" is kept. Chars at 2534 or above, Bengali digits
     * included, are left alone, so converting a string twice changes nothing.
     */
    public static String toBanglaText(String original) {
        CharSequence engnums = original;
        StringBuilder banglanums = new StringBuilder(engnums);
        for (int i = 0; i < banglanums.length(); i++) {
            // shift ASCII characters into the Bengali digit range, keeping separators
            char ch = banglanums.charAt(i);
            if (ch < 2534 && (ch != '-') && (ch != '+') && (ch != ':') && (ch != '.')) {
                ch += 2486;
                banglanums.setCharAt(i, ch);
            }
        }

        return banglanums.toString();
    }
}

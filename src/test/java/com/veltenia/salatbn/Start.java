/*
 * Launches one chosen activity and saves what it draws, together with its visible texts. System
 * properties pick the activity, its int or String extras, and an optional location. A location
 * grants the permission, supplies a GPS last fix and sets a matching default time zone.
 * Accelerometer and magnetometer shadows are registered on every run. With a location,
 * MainActivity runs first whenever another screen is the target. Each launch is followed by
 * settle, and the target's decor view is then drawn to a PNG while writeTexts walks it for the
 * text file.
 */
package com.veltenia.salatbn;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.veltenia.salatbn.main.MainActivity;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.time.Duration;
import java.util.Locale;
import java.util.TimeZone;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app as its host does (not part of the test run; see README):
 * mvn -q test -Dtest=Start [-Dactivity=com.veltenia.salatbn.viewerpage.ViewerActivity] [-Dextras=page=1,idnum=2]
 *   [-Dlocation=23.8103,90.4125] (the device's location: permission granted, LocationManager's last fix)
 * Robolectric creates App, launches the activity, runs the main looper and lets the app's background
 * loads finish, then this writes target/screen-NAME.png and target/screen-NAME.txt (the visible texts).
 * With a location and another activity, MainActivity starts first and saves the location, as when a
 * user opens the app before reaching that screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {
    @Test
    public void start() throws Exception {
        // Without -Dactivity the main screen is used, and a class name that cannot be found throws
        // ClassNotFoundException here.
        Class<?> type = Class.forName(System.getProperty("activity", "com.veltenia.salatbn.main.MainActivity"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        // An empty property splits into one empty string, and the check on '=' skips it.
        for (String pair : System.getProperty("extras", "").split(",")) {
            if (!pair.contains("=")) continue;
            // The pair is split at the first '=', so the value may itself contain '='; for
            // example, page=1 gives key "page" and value "1".
            String key = pair.substring(0, pair.indexOf('=')), value = pair.substring(pair.indexOf('=') + 1);
            // Whole numbers, with an optional minus sign, become int extras (idnum=2 gives int 2),
            // and anything else becomes a String. A number too large for an int makes parseInt
            // throw.
            if (value.matches("-?\\d+")) intent.putExtra(key, Integer.parseInt(value));
            else intent.putExtra(key, value);
        }
        String[] latLng = System.getProperty("location", "").split(",");
        // Any other number of parts, including the empty default, leaves location off. For
        // longitude 90.4125 the zone below is GMT+6 (90.4125 / 15 = 6.03, rounded to 6), and for
        // -74.006 it is GMT-5.
        if (latLng.length == 2) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(Double.parseDouble(latLng[0]));
            fix.setLongitude(Double.parseDouble(latLng[1]));
            // The fix carries the current time, so its age is zero when the app reads it.
            fix.setTime(System.currentTimeMillis());
            LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
            shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
            shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
            // a phone's automatic time zone is the one of the place it is at (15 degrees an hour)
            TimeZone.setDefault(TimeZone.getTimeZone(String.format(Locale.US, "GMT%+d", Math.round(fix.getLongitude() / 15))));
        }
        // the phone's accelerometer and magnetometer, which the qibla compass reads
        ShadowSensorManager sensors = shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
        // These are added whether or not a location was given, so the compass screen finds both
        // sensors.
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
        // Only with a location and some other target: MainActivity takes the fix first, and its
        // toast is cleared so that any toast printed later comes from the target screen.
        if (latLng.length == 2 && type != MainActivity.class) {
            Robolectric.buildActivity(MainActivity.class).setup();
            settle();
            ShadowToast.reset();
        }
        // The unchecked cast lets any class named by the property be built; a class that is not an
        // Activity fails at this point.
        @SuppressWarnings("unchecked")
        Activity activity = Robolectric.buildActivity((Class<Activity>) type, intent).setup().get();
        settle();
        // A toast and a self-finish do not appear in the decor view's drawing, so they are
        // reported on the console instead.
        if (ShadowToast.getTextOfLatestToast() != null) System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        if (activity.isFinishing()) System.out.println(type.getSimpleName() + " finished itself");
        View decor = activity.getWindow().getDecorView();
        // The bitmap has the decor's laid-out size, which follows the w360dp-h640dp-xhdpi
        // qualifier: about 720 by 1280 pixels at xhdpi's scale of 2.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        // NATIVE graphics mode makes draw produce real pixels in the bitmap.
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and one file pair is written per activity
        // class, overwriting the previous pair.
        String name = "target/screen-" + type.getSimpleName();
        try (FileOutputStream out = new FileOutputStream(name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // UTF-8 keeps the Bengali texts intact.
        try (PrintWriter texts = new PrintWriter(name + ".txt", "UTF-8")) {
            writeTexts(decor, texts);
        }
        System.out.println("wrote " + new File(name + ".png").getAbsolutePath() + " and " + name + ".txt");
    }

    /** Runs the main looper, and lets the app's background threads finish in real time. */
    private static void settle() throws InterruptedException {
        // The looper's clock first moves two seconds ahead so that delayed posts run. Ten rounds
        // of a real 100 ms sleep, each followed by an idle, then pick up work posted from
        // background threads, about one second in all.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        for (int i = 0; i < 10; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void writeTexts(View view, PrintWriter texts) {
        // A view that is not shown is skipped together with its whole subtree. Texts come out in
        // depth-first order of the view tree.
        if (!view.isShown()) return;
        // Empty TextViews are left out, and a TextView that is also a ViewGroup is still descended
        // into.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) writeTexts(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}

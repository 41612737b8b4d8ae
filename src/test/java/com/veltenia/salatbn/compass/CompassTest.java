/*
 * Checks the qibla bearing formula and CompassActivity. The activity needs both
 * PrayerSettings.lastLocation and the accelerometer and magnetometer, and without either it shows
 * a toast and finishes. Each test sets the static location and registers the shadow sensors before
 * the activity starts. It then sends sensor events and reads the end angles of the arrow and dial
 * rotations through reflection. tearDown clears the static location so that every test starts
 * without one.
 */
package com.veltenia.salatbn.compass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Looper;
import android.view.animation.Animation;
import android.widget.TextView;

import app.compass.CompassFragment;
import app.location.PrayerSettings;

import com.veltenia.salatbn.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import util.text.TextBitmapUtils;

/**
 * The qibla screen from the saved location, turned by the accelerometer and magnetometer.
 */
@RunWith(RobolectricTestRunner.class)
public class CompassTest {

    @After
    public void tearDown() {
        // lastLocation is static and would otherwise carry one test's location into the next.
        PrayerSettings.lastLocation = null;
    }

    private static void saveLocation(double latitude, double longitude) {
        // The provider name is left empty, and only the coordinates are set.
        Location location = new Location("");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        PrayerSettings.lastLocation = location;
    }

    private static SensorManager sensorManager() {
        return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
    }

    /**
     * Must run before the activity starts, because the activity looks for the sensors on start;
     * the test without sensors works by not calling this.
     */
    private static ShadowSensorManager addSensors() {
        ShadowSensorManager sensors = shadowOf(sensorManager());
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
        return sensors;
    }

    /**
     * Idling runs the work the activity posted during setup before anything is asserted.
     */
    private static CompassActivity start() {
        CompassActivity activity = Robolectric.buildActivity(CompassActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void qiblaBearingMatchesReferenceBearings() {
        // published great-circle bearings to the Kaaba
        assertEquals(58.5, TextBitmapUtils.qiblaAngle(40.7128, -74.0060), 1.0);   // New York
        // Each bearing is checked to within one degree. Bearings are clockwise from north in the
        // range 0 to 360, as Jakarta's 295.2 shows in place of -64.8.
        assertEquals(119.0, TextBitmapUtils.qiblaAngle(51.5074, -0.1278), 1.0);   // London
        assertEquals(295.2, TextBitmapUtils.qiblaAngle(-6.2088, 106.8456), 1.0);  // Jakarta
    }

    @Test
    public void showsTheQiblaAngleAndTurnsTheDialWithTheSensors() {
        saveLocation(23.8103, 90.4125); // Dhaka, qibla about 277.6
        ShadowSensorManager sensors = addSensors();
        Sensor accel = sensorManager().getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        Sensor mag = sensorManager().getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        CompassActivity activity = start();

        TextView angle = activity.findViewById(R.id.tvLblAngle);
        assertEquals("উত্তর দিক হতে কিবলা: ২৭৭ ডিগ্রি", angle.getText().toString());
        Animation arrow = activity.findViewById(R.id.imgCompassArrowDirection).getAnimation();
        // mToDegrees is the private end angle of the rotation, read by reflection. It is 277 for a
        // bearing near 277.6, so the fraction is dropped rather than rounded.
        assertEquals(277f, (float) ReflectionHelpers.getField(arrow, "mToDegrees"), 0f);

        // lying flat, magnetic north to the device's right: the device points west (azimuth 270),
        // so the dial turns by +90 (the short way round from 0)
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accel, new float[] {0f, 0f, 9.81f}).build());
        // Both readings are needed. Gravity of 9.81 on +z means the device is lying flat, an x of
        // 20 puts magnetic north to the right, and -40 is the field's vertical part.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(mag, new float[] {20f, 0f, -40f}).build());
        Animation dial = activity.findViewById(R.id.flLytCompass).getAnimation();
        assertEquals(90f, (float) ReflectionHelpers.getField(dial, "mToDegrees"), 0.5f);
        CompassFragment fragment = (CompassFragment) activity.getSupportFragmentManager().findFragmentById(R.id.flContent);
        // The fragment stores the dial's end angle of 90, not the raw azimuth of 270.
        assertEquals(90f, fragment.mCurrentAzimuth, 0.5f);
    }

    @Test
    public void dialFollowsTheSensorsAgainWhenTheScreenComesBack() {
        saveLocation(23.8103, 90.4125);
        ShadowSensorManager sensors = addSensors();
        Sensor accel = sensorManager().getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        Sensor mag = sensorManager().getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        ActivityController<CompassActivity> controller = Robolectric.buildActivity(CompassActivity.class).setup();
        // After a full pause, stop, restart and resume, the events sent below must still reach the
        // fragment, so its sensor listening has to resume along with the screen.
        controller.pause().stop().restart().start().resume();

        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accel, new float[] {0f, 0f, 9.81f}).build());
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(mag, new float[] {20f, 0f, -40f}).build());
        CompassFragment fragment = (CompassFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.flContent);
        assertEquals(90f, fragment.mCurrentAzimuth, 0.5f);
    }

    @Test
    public void withoutASavedLocationItSaysSoAndCloses() {
        // Sensors are present here, so the only thing missing is the saved location.
        addSensors();
        CompassActivity activity = start();
        assertEquals("কোন সেভকৃত লোকেশন নেই", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutCompassSensorsItSaysSoAndCloses() {
        saveLocation(23.8103, 90.4125);
        // addSensors is not called, so neither default sensor is found.
        CompassActivity activity = start();
        assertEquals("আপনার ফোনে কোন কম্পাস সেন্সর নাই, ফিরে যান", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}

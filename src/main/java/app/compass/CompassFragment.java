/*
 * Shows a compass dial that turns with the device heading, and an arrow set to the qibla angle
 * computed from the last stored location. onCreateView inflates the layout, looks up both sensors,
 * registers this fragment for their events and sets the arrow and label once. onSensorChanged then
 * smooths each reading, derives the heading and animates the dial container, while onGlobalLayout
 * sizes that container to fit the measured root. onPause and onResume remove and re-add the
 * listeners, and the sensorsRegistered flag keeps them from being registered twice.
 */
package app.compass;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.veltenia.salatbn.App;
import com.veltenia.salatbn.R;

import app.location.PrayerSettings;
import util.text.TextBitmapUtils;
import app.log.Logger;

/*
 * Show a qibla compass
 * The dial is turned by the heading worked out from the accelerometer and magnetometer.
 * The qibla angle is calculated from prayerSettings.lastLocation and shown as text and
 * by rotating the arrow.
 */

public class CompassFragment extends Fragment implements ViewTreeObserver.OnGlobalLayoutListener, SensorEventListener {

    public View rl;

    @SuppressWarnings("deprecation")
    public Display display;
    public SensorManager sensorManager;
    public Sensor accelSensor;
    public Sensor magSensor;

    /**
     * Smoothing factors handed to lowPass, one for accelerometer readings and the other for
     * magnetometer readings.
     */
    private static final float alpha = 0.5f;
    private static final float alphaMag = 0.8f;

    /**
     * Filtered sensor vectors are kept across events so each new reading is blended with the
     * previous result; rotMat holds the 9 entries of the 3x3 matrix that getRotationMatrix fills,
     * and orientVals receives azimuth, pitch and roll in radians.
     */
    public final float[] accelVals = new float[3];
    public final float[] magVals = new float[3];
    public final float[] orientVals = new float[3];
    public final float[] rotMat = new float[9];

    /**
     * Last measured size of the root view; onGlobalLayout compares against it to skip resizing
     * when nothing changed.
     */
    public float heightHeader = 0f;
    public float widthHeader = 0f;

    /**
     * True while a dial animation runs; onSensorChanged drops headings until onAnimationEnd clears
     * it.
     */
    public boolean animation = false;
    public boolean readyToDraw = false;
    /**
     * sensorsRegistered tracks listener registration; accelOk and magOk turn true once each sensor
     * has delivered a reading, and the heading is computed only after both have.
     */
    public boolean sensorsRegistered = false;
    public boolean accelOk = false;
    public boolean magOk = false;

    public CompassFragment() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rl = inflater.inflate(R.layout.fragment_compass, container, false);
        // Reset so the first layout pass after inflation always resizes the compass.
        heightHeader = 0f;
        widthHeader = 0f;
        animation = false;

        WindowManager windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
        sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        accelSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        magSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

        tvLblDir = rl.findViewById(R.id.tvLblAngle);
        imCompassDir = rl.findViewById(R.id.imgCompassArrowDirection);

        // Each layout pass calls onGlobalLayout, which fits the compass container to the root
        // size.
        rl.getViewTreeObserver().addOnGlobalLayoutListener(this);
        readyToDraw = true;

        // Without either sensor no heading can be computed, so the host activity is finished after
        // a notice.
        if (accelSensor != null && magSensor != null) {
            sensorsRegistered = true;
            sensorManager.registerListener(this, accelSensor, SensorManager.SENSOR_DELAY_GAME);
            sensorManager.registerListener(this, magSensor, SensorManager.SENSOR_DELAY_GAME);
        } else {
            Toast.makeText(getActivity(), "আপনার ফোনে কোন কম্পাস সেন্সর নাই, ফিরে যান", Toast.LENGTH_LONG).show();
            getActivity().finish();
        }

        // Both branches set the title and the qibla label; a fresh start animates the arrow over
        // half a second, while a restored state uses a zero duration.
        if (savedInstanceState == null) {
            getActivity().setTitle(R.string.qibla);
            Location loc = PrayerSettings.lastLocation;
            // With no stored location, the label and arrow are left as inflated.
            if(loc == null){
                return rl;
            }
            Logger.log("location %s", loc.toString());
            if (readyToDraw) {
                // The cast truncates the angle to whole degrees; that value is used both in the
                // label and for the arrow.
                int qiblaAngle = (int) TextBitmapUtils.qiblaAngle(loc.getLatitude(), loc.getLongitude());
                tvLblDir.setText("উত্তর দিক হতে কিবলা: "+ App.formatNumber(qiblaAngle) + " ডিগ্রি");
                /* QIBLA DIRECTION ROTATE ANIMATION */
                RotateAnimation torotate = new RotateAnimation(0f, qiblaAngle, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                // The arrow rotates from 0 about its own centre, and fill-after keeps it at the
                // qibla angle once the animation is done.
                torotate.setDuration(500L);
                torotate.setRepeatCount(0);
                torotate.setRepeatMode(Animation.REVERSE);
                torotate.setFillAfter(true);
                imCompassDir.startAnimation(torotate);
            }
        } else {
            Location loc = PrayerSettings.lastLocation;
            getActivity().setTitle(R.string.qibla);
            if (loc != null) {
                int qiblaAngle = (int) TextBitmapUtils.qiblaAngle(loc.getLatitude(), loc.getLongitude());
                tvLblDir.setText("উত্তর দিক হতে কিবলা:"+ App.formatNumber(qiblaAngle) + " ডিগ্রি");
                /* QIBLA DIRECTION ROTATE ANIMATION */
                // Restored state: set the arrow at once, without animating.
                RotateAnimation torotate = new RotateAnimation(0f, qiblaAngle, Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
                torotate.setDuration(0L);
                torotate.setRepeatCount(0);
                torotate.setRepeatMode(Animation.REVERSE);
                torotate.setFillAfter(true);
                imCompassDir.startAnimation(torotate);
            }
        }

        return rl;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {

        /* GET ACCELEROMETER READINGS */
        Sensor senser = event.sensor;
        if (senser == accelSensor) {
            // lowPass returns a filtered vector; copying it back into the stored array makes it
            // the base for the next reading.
            float[] filtered = TextBitmapUtils.lowPass(accelVals, event.values, alpha);
            System.arraycopy(filtered, 0, accelVals, 0, filtered.length);
            accelOk = true;
        }

        /* GET MAGNETOMETER READINGS */
        else if (senser == magSensor) {
            float[] filtered = TextBitmapUtils.lowPass(magVals, event.values, alphaMag);
            System.arraycopy(filtered, 0, magVals, 0, filtered.length);
            magOk = true;
        }

        /* IF BOTH READINGS ARE AVAILABLE... */
        if (!(accelOk && magOk)) {
            return;
        }

        // With a null inclination matrix, getRotationMatrix builds the device rotation from
        // gravity and the magnetic field; getOrientation then yields the azimuth in radians, from
        // -π to π.
        SensorManager.getRotationMatrix(rotMat, null, accelVals, magVals);
        SensorManager.getOrientation(rotMat, orientVals);

        // Adding 360 keeps the degree value positive through the screen-rotation offsets, so the
        // modulo below gives 0 to 360; for example -90 becomes 270, ROTATION_90 makes it 360, and
        // the modulo gives 0.
        float azimuth = (float) (Math.toDegrees(orientVals[0]) + 360.0);

        // The sensor axes follow the device, so the heading is shifted by the current screen
        // rotation; ROTATION_0 needs no offset.
        switch (display.getRotation()) {
            case Surface.ROTATION_90:
                azimuth += 90f;
                break;
            case Surface.ROTATION_180:
                azimuth += 180f;
                break;
            case Surface.ROTATION_270:
                azimuth -= 90f;
                break;
        }

        azimuth %= 360f;

        /*
         * Check if either clockwise rotation (a path not crossing 360/0)
         * or counterclockwise rotation (a path crossing 360/0) is closer,
         * and shift the azimuth by a full turn for the shorter one.
         */
        float curAzimuth = -azimuth;
        // Example: the dial sits at -350 and the new heading is 10, so curAzimuth is -10; the gap
        // is 340 and curAzimuth is larger, so azimuth becomes 370 and the dial turns 20 degrees to
        // -370 instead of 340 degrees back.
        if (Math.abs(curAzimuth - mCurrentAzimuth) >= 180) {
            if (curAzimuth < mCurrentAzimuth) {
                azimuth -= 360f;
            } else {
                azimuth += 360f;
            }
        }

        // Readings that arrive while an animation runs are dropped, and mCurrentAzimuth stays at
        // the last started target.
        if (animation) {
            return;
        }

        animation = true;

        /* QIBLA DIRECTION ROTATE ANIMATION */
        RotateAnimation torotate = new RotateAnimation(mCurrentAzimuth, -azimuth, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        // When the 250 ms turn ends, the listener clears the flag so the next reading can start
        // another animation.
        torotate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                CompassFragment.this.animation = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        torotate.setDuration(250L);
        torotate.setFillAfter(true);

        // getView is null when no view exists; then the dial is not animated, though
        // mCurrentAzimuth still takes the new value.
        View view = getView();
        if (view != null) {
            View flLytCompass = view.findViewById(R.id.flLytCompass);
            flLytCompass.startAnimation(torotate);
        }

        // The dial is turned by the negative heading, so its north mark counters the device
        // rotation.
        mCurrentAzimuth = -azimuth;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregister the event listener...
        if (sensorsRegistered) {
            sensorManager.unregisterListener(this, accelSensor);
            sensorManager.unregisterListener(this, magSensor);
            sensorsRegistered = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // ...and register it again when the screen comes back.
        if (!sensorsRegistered && accelSensor != null && magSensor != null) {
            sensorsRegistered = true;
            sensorManager.registerListener(this, accelSensor, SensorManager.SENSOR_DELAY_GAME);
            sensorManager.registerListener(this, magSensor, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    /**
     * Rotation in degrees last targeted for the dial, which is the negative heading; after a
     * shortest-path shift it may lie outside -360 to 0.
     */
    public float mCurrentAzimuth = 0f;

    @Override
    public void onGlobalLayout() {

        // Setting layout params triggers another layout pass; returning when the size is unchanged
        // stops that from repeating.
        if (rl.getMeasuredWidth() == widthHeader && rl.getMeasuredHeight() == heightHeader) {
            return;
        }

        widthHeader = rl.getMeasuredWidth();
        heightHeader = rl.getMeasuredHeight();

        // Portrait: the side is the smaller of 83% of the width and 56.25% of the height, and the
        // box takes 90% of it with a twentieth as margin; for example 1080x1920 gives 896.4, an
        // 806 px box and 44 px margins.
        if (widthHeader < heightHeader) {
            float width = rl.getMeasuredWidth() * 0.83f;
            float height = rl.getMeasuredHeight() * 0.75f * 0.75f;
            float dialogSize = (width > height) ? height : width;

            LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) rl
                    .findViewById(R.id.flLytCompass).getLayoutParams();
            param.width = (int)(0.9f * dialogSize);
            param.height = (int)(0.9f * dialogSize);
            int margin = (int) (dialogSize / 20f);
            param.setMargins(margin, margin, margin, margin);
            rl.findViewById(R.id.flLytCompass).setLayoutParams(param);
        } else {
            // Landscape: the side is 90% of the height unless 66% of the width is at most 1.7
            // times that, in which case it is the width share divided by 1.7; for example
            // 1920x1080 gives 1267.2 against 1652.4, so 745.4, a 670 px box and 37 px margins.
            float width = rl.getMeasuredWidth() * 0.66f;
            float height = rl.getMeasuredHeight() * 0.9f;
            float dialogSize = (width > 1.7f * height) ? height : width / 1.7f;

            LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) rl
                    .findViewById(R.id.flLytCompass).getLayoutParams();
            param.width = (int)(0.9f * dialogSize);
            param.height = (int)(0.9f * dialogSize);
            int margin = (int) (dialogSize / 20f);
            param.setMargins(margin, margin, margin, margin);
            rl.findViewById(R.id.flLytCompass).setLayoutParams(param);
        }
    }

    /** ******************* CLASS VARIABLES ****************************** */

    /**
     * Label showing the qibla angle.
     */
    public TextView tvLblDir;

    /**
     * Arrow pointing towards the qibla.
     */
    public View imCompassDir;
}

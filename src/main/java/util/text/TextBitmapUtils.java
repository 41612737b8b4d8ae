/*
 * Static helpers that share no state. The bitmap code sizes its bitmap from the same Paint's font
 * metrics it then draws with. formatMillis and formatTimeLeft both go through formatDuration, and
 * toDisplayText then localises the digits. The country lookup falls back from the SIM to the
 * network to the default locale. qiblaAngle and lowPass supply the compass with a target bearing
 * and smoothed sensor readings.
 */
package util.text;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.telephony.TelephonyManager;
import android.util.TypedValue;

import app.cache.TypefaceCache;
import app.salat.detail.TafsirFragment;

import com.veltenia.salatbn.App;

import java.util.Locale;

/**
 * Text helpers: text drawn into bitmaps in the app font (widgets cannot use custom fonts), time-left
 * texts, the device country code, and the qibla and sensor maths of the compass.
 */
public class TextBitmapUtils {

    /**
     * The app font, the same file Calligraphy is given as default in App.
     */
    public static final String FONT_PATH = "Kalpurush.ttf";

    /**
     * Text colour of the three-argument createBitmap.
     */
    public static final int DEFAULT_TEXT_COLOR = Color.WHITE;

    /**
     * The Kaaba's position in decimal degrees, the fixed target that qiblaAngle measures toward.
     */
    public static final double KAABA_LATITUDE = 21.4225;
    public static final double KAABA_LONGITUDE = 39.8262;

    public static Bitmap createBitmap(String text, Context context, float sizeSp) {
        return createBitmap(text, context, sizeSp, DEFAULT_TEXT_COLOR);
    }

    /**
     * Draws text on one line in the app font, sizeSp scaled like a TextView's sp size, into a
     * transparent bitmap just large enough to hold it.
     */
    public static Bitmap createBitmap(String text, Context context, float sizeSp, int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
        paint.setTypeface(TypefaceCache.loadTypeface(context, FONT_PATH));
        paint.setColor(color);
        // Converting sp through the display metrics makes the size follow the user's font scale,
        // as a TextView would.
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sizeSp,
                context.getResources().getDisplayMetrics()));
        Paint.FontMetrics metrics = paint.getFontMetrics();

        // An empty text still gets a 1 px wide bitmap, since a bitmap cannot be 0 wide.
        int width = Math.max(1, (int) Math.ceil(paint.measureText(text)));
        // Ascent is negative, so ascent -30 and descent 8 give a 38 px tall bitmap.
        int height = Math.max(1, (int) Math.ceil(metrics.descent - metrics.ascent));
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Placing the baseline at -ascent puts the tallest glyphs at the top edge instead of
        // cutting them off above y = 0.
        canvas.drawText(text, 0, -metrics.ascent, paint);
        return bitmap;
    }

    /**
     * A duration as hours and minutes, "H:mm" in ASCII digits; seconds are dropped, so 5,399,000 ms
     * gives "1:29".
     */
    public static String formatDuration(long millis) {
        // Whole minutes come from truncating division, and hours are not capped at 24: 90,000,000
        // ms is 1500 minutes, which gives "25:00". Locale.US keeps the digits ASCII, so
        // toDisplayText is the only place they are converted.
        long minutes = millis / 60000L;
        return String.format(Locale.US, "%d:%02d", minutes / 60, minutes % 60);
    }

    /**
     * The time left until the epoch time given, formatted by formatDuration.
     */
    public static String formatMillis(long time) {
        // Reads the clock on every call, so repeated calls count down toward the given time.
        return formatDuration(time - System.currentTimeMillis());
    }

    /**
     * The countdown text: a duration in Bengali digits, e.g. "১:২৯".
     */
    public static String formatTimeLeft(long millis) {
        return toDisplayText(formatDuration(millis));
    }

    /**
     * Converts the digits to Bengali through App.toBanglaText, which also shifts every other ASCII
     * character except - + : and ., so only numbers and those separators should be passed.
     */
    public static String toDisplayText(String text) {
        return App.toBanglaText(text);
    }

    /**
     * The tafsir text for display, its Arabic passages shaped like the verse text of the tafsir page.
     */
    public static CharSequence shape(String text) {
        return TafsirFragment.Companion.shapeArabic(text);
    }

    /**
     * The device's lower-case ISO 3166 country code: the SIM's, else the network's, else the default
     * locale's (empty when that has none).
     */
    public static String getCountryCode(Context context) {
        String code = null;
        // getSystemService can return null where there is no telephony service, hence the null
        // check.
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephony != null) {
            code = telephony.getSimCountryIso();
            // An empty string counts as no answer, just as null does, so the network's code is
            // tried next.
            if (code == null || code.length() == 0) {
                code = telephony.getNetworkCountryIso();
            }
        }
        if (code == null || code.length() == 0) {
            // Locale.getCountry returns an empty string, not null, when there is no region, so
            // code is never null by the lowercase call.
            code = Locale.getDefault().getCountry();
        }
        // Locale.US avoids locale-specific case rules, such as the Turkish dotless i.
        return code.toLowerCase(Locale.US);
    }

    /**
     * The initial great-circle bearing from the given place to the Kaaba, in degrees clockwise from
     * true north, 0 to 360. From Dhaka (23.81N 90.41E) it is about 277.
     */
    public static double qiblaAngle(double latitude, double longitude) {
        double lat = Math.toRadians(latitude);
        double kaabaLat = Math.toRadians(KAABA_LATITUDE);
        // The longitude difference runs from the observer to the Kaaba, so it is positive when the
        // Kaaba lies to the east.
        double deltaLng = Math.toRadians(KAABA_LONGITUDE - longitude);
        double y = Math.sin(deltaLng) * Math.cos(kaabaLat);
        double x = Math.cos(lat) * Math.sin(kaabaLat) - Math.sin(lat) * Math.cos(kaabaLat) * Math.cos(deltaLng);
        // atan2 returns -180 to 180. Adding 360 and taking the remainder maps this onto 0 to 360,
        // so Dhaka's raw -83 becomes 277.
        return (Math.toDegrees(Math.atan2(y, x)) + 360.0) % 360.0;
    }

    /**
     * One step of a low-pass filter: each value of previous moves the share alpha of the way to the
     * matching input value. The result is a new array as long as previous; input must be at least
     * as long.
     */
    public static float[] lowPass(float[] previous, float[] input, float alpha) {
        float[] output = new float[previous.length];
        for (int i = 0; i < previous.length; i++) {
            // With alpha 0 the value stays at previous, and with alpha 1 it jumps to input. For
            // example, previous 10, input 20 and alpha 0.25 give 12.5.
            output[i] = previous[i] + alpha * (input[i] - previous[i]);
        }
        return output;
    }
}

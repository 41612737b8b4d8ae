/*
 * PrayerTimeFragment wires these static methods into one dialog: refreshDuration listens to the
 * start picker and ends in setValsDuration, which also listens to the duration picker, and
 * onDialogShown installs the save on the positive button. They share state through small arrays
 * owned by the fragment: newVal holds the two picker positions, startEndPref the start and end in
 * minutes after the prayer time, and changed whether each picker moved. Nothing is written until
 * the positive button is pressed, and then only if a picker moved.
 */
package app.silent;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.widget.CompoundButton;
import android.widget.NumberPicker;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import app.prayer.core.PrayerPrefs;
import app.silentmode.ui.NoOpClickListener;
import app.silentmode.ui.PolicyAccessListener;

import com.veltenia.salatbn.App;
import com.veltenia.salatbn.R;

import java.util.Arrays;

/**
 * The logic behind the per-prayer silent-mode dialog of PrayerTimeFragment. It works on the keys
 * PrayerPrefs currently points at: the switch under silentModeKey, the minutes from the prayer
 * time until the phone goes silent under silentStartTimeKey, the length of the silence in minutes
 * under silentDurationTimeKey (both read by PrayerReceiver), and the two picker positions under
 * valueStartTimeKey and valueEndTimeKey.
 * The pickers show five-minute slots. Slot i is 5 * i minutes after the first five-minute mark
 * strictly past the prayer time, and the start picker's value v shows slot v - 1.
 */
public class SilentPref {

    /**
     * Milliseconds from now until the given time, negative once it has passed.
     */
    public static long getRemainingMillis(long time) {
        return time - System.currentTimeMillis();
    }

    /**
     * For example "১ ঘণ্টা ৩০ মিনিট". The hour part is left out when there are no whole hours.
     */
    public static String formatRemainingTime(int hours, int minutes) {
        // The minute part appears even when minutes is 0, as on a whole hour.
        String minuteText = App.toBanglaNumber(minutes) + " \u09ae\u09bf\u09a8\u09bf\u099f";
        if (hours == 0) {
            return minuteText;
        }
        return App.toBanglaNumber(hours) + " \u0998\u09a3\u09cd\u099f\u09be " + minuteText;
    }

    /**
     * Saves the switch. Turning it on where the Do Not Disturb filter is used (strictly above M,
     * as in PrayerReceiver) without notification policy access asks for that access instead and
     * turns the switch back off, which saves false.
     */
    public static void onSilentSwitchChanged(Context context, SwitchCompat switchCompat, CompoundButton compoundButton, boolean checked) {
        // Turning the switch off skips the access check and always saves; only SDK levels above M
        // go through the check.
        if (checked && Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (!notificationManager.isNotificationPolicyAccessGranted()) {
                new AlertDialog.Builder(context)
                        .setMessage(R.string.silent_dialog_description)
                        .setPositiveButton(android.R.string.ok, new PolicyAccessListener(context))
                        .setNegativeButton(android.R.string.cancel, new NoOpClickListener())
                        .show();
                switchCompat.setChecked(false);
                return;
            }
        }
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(PrayerPrefs.silentModeKey, checked).apply();
    }

    /**
     * The end labels offered after the start picker's value startValue: count slots from
     * slices[startValue], the slot after the start. When fewer are left, count slots from the
     * first one.
     */
    public static String[] prepareEndTimes(String[] slices, int count, int startValue) {
        // With 12 slices and count 4, startValue 3 offers slots 3 to 6; with startValue 10, 10 + 4
        // exceeds 12, so slots 0 to 3 are offered instead.
        int first = startValue + count <= slices.length ? startValue : 0;
        return Arrays.copyOfRange(slices, first, first + count);
    }

    /**
     * The picker value (1-based) that shows value, or 0 when values does not hold it.
     */
    public static int findIndexOfDate(String[] values, String value) {
        for (int i = 0; i < values.length; i++) {
            if (values[i].equals(value)) {
                return i + 1;
            }
        }
        return 0;
    }

    /**
     * Start picker listener. It records the new start, offers the slots after it in the duration
     * picker, which keeps its position, and records the end that picker now shows.
     */
    public static void refreshDuration(String[] slices, int timeSlices, NumberPicker durationPicker, int startHour, int startMin,
                                       int[] startEndPref, int[] newVal, boolean[] changed, NumberPicker picker, int oldVal, int newValue) {
        newVal[0] = newValue;
        // Start value v shows slot v - 1, so value 2 with a prayer at minute 12 records 3 + 5 = 8
        // minutes.
        startEndPref[0] = slotMinutes(startMin, newValue - 1);
        changed[0] = true;

        // the same rule as the first fill in PrayerTimeFragment
        int count = timeSlices - newValue;
        // With 12 slots, start value 5 offers 7 ends, slices 5 to 11; start value 12 leaves no
        // slot after it, so all 12 are offered again from slot 0.
        if (count <= 0) {
            count = timeSlices;
        }
        String[] endTimes = prepareEndTimes(slices, count, newValue);
        int durationValue = durationPicker.getValue();
        // Labels are cleared before the range changes and set after it, so the picker never pairs
        // a label array with a range of a different size.
        durationPicker.setDisplayedValues(null);
        durationPicker.setMinValue(1);
        durationPicker.setMaxValue(endTimes.length);
        durationPicker.setDisplayedValues(endTimes);
        // The position the picker holds after the new range is passed as newValue, so the end
        // recorded is the label now shown, even though the start moved.
        setValsDuration(slices, startHour, startMin, startEndPref, changed, newVal, durationPicker, durationValue, durationPicker.getValue());
    }

    /**
     * Duration picker listener. It records the shown end as its slot index into slices (the
     * index PrayerTimeFragment reads back from valueEndTimeKey) and as minutes from the prayer
     * time, and the start as minutes from the prayer time.
     */
    public static void setValsDuration(String[] slices, int startHour, int startMin, int[] startEndPref, boolean[] changed,
                                       int[] newVal, NumberPicker picker, int oldVal, int newValue) {
        // The shown label is mapped back to its slot in slices, because the picker position alone
        // no longer says which slot it shows.
        int endSlot = findIndexOfDate(slices, picker.getDisplayedValues()[newValue - 1]) - 1;
        newVal[1] = endSlot;
        // The start is recomputed here too, so moving only the end picker still records a start in
        // minutes.
        startEndPref[0] = slotMinutes(startMin, newVal[0] - 1);
        startEndPref[1] = slotMinutes(startMin, endSlot);
        changed[1] = true;
    }

    /**
     * Both buttons were created without listeners. The positive one saves what the pickers
     * changed, the silence length being end minus start, and closes the dialog; the negative one
     * keeps closing it unsaved.
     */
    public static void onDialogShown(AlertDialog dialog, Context context, int[] newVal, int[] startEndPref, boolean[] changed,
                                     DialogInterface dialogInterface) {
        // getButton returns the button only once the dialog is shown, so this runs from the shown
        // callback. A listener set on the button replaces the dialog's own dismissing one, which
        // is why dismiss is called explicitly.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(view -> {
            if (changed[0] || changed[1]) {
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
                editor.putInt(PrayerPrefs.silentStartTimeKey, startEndPref[0]);
                // For example, a start of 8 and an end of 23 minutes store a silence of 15
                // minutes.
                editor.putInt(PrayerPrefs.silentDurationTimeKey, startEndPref[1] - startEndPref[0]);
                editor.putInt(PrayerPrefs.valueStartTimeKey, newVal[0]);
                editor.putInt(PrayerPrefs.valueEndTimeKey, newVal[1]);
                editor.apply();
            }
            dialogInterface.dismiss();
        });
    }

    /**
     * Minutes from a prayer time at minute startMin of its hour to the given slot.
     */
    private static int slotMinutes(int startMin, int slot) {
        // the first slot is the next five-minute mark strictly after the prayer time
        int firstSlot = startMin % 5 > 0 ? 5 - startMin % 5 : 5;
        // A prayer at minute 12 puts the first slot 3 minutes later; at minute 10 it is 5 minutes,
        // never 0. Slot 2 from minute 12 is 3 + 10 = 13 minutes.
        return firstSlot + slot * 5;
    }
}

/*
 * Stores the chosen list position as the convention number under the key "convention" and in
 * PrayerSettings.convention, then relabels the row with the name PrayerTimes.getConventionNameRes
 * gives for that number and closes the dialog.
 */
package app.location;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import app.prayer.core.PrayerTimes;

public class ConventionDialogListener implements DialogInterface.OnClickListener {

    public final ConventionClickListener clickListener;

    public ConventionDialogListener(ConventionClickListener L) {
        clickListener = L;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        SharedPreferences.Editor editor = PrayerSettings.preferences.edit();
        editor.putInt("convention", which);
        editor.commit();
        PrayerSettings.convention = which;

        clickListener.conventionDetails.setText(clickListener.settingsFragment.getActivity().getString(PrayerTimes.getConventionNameRes(which)));
        dialog.dismiss();
    }
}

/*
 * Saves the picked Asr position under the preference key "school", mirrors it into
 * PrayerSettings.asrSchool, shows the matching label in the row's TextView, then dismisses the
 * dialog.
 */
package app.location;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.veltenia.salatbn.R;

public class AsrDialogListener implements DialogInterface.OnClickListener {

    public final AsrClickListener clickListener;

    public AsrDialogListener(AsrClickListener L) {
        clickListener = L;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        SharedPreferences.Editor editor = PrayerSettings.preferences.edit();
        editor.putInt("school", which);
        // commit() writes synchronously, so the value is stored before the static field changes.
        editor.commit();
        PrayerSettings.asrSchool = which;

        String asrName = clickListener.settingsFragment.getActivity().getString(which == 0 ? R.string.asr_hanafi : which == 1 ? R.string.asr_not_hanafi : -1);
        clickListener.asrDetails.setText(asrName);

        dialog.dismiss();
    }
}

/*
 * Clicking the Asr row opens a cancelable single-choice dialog with the stored asrSchool checked;
 * an AsrDialogListener built from this listener saves the pick and relabels asrDetails.
 */
package app.location;

import android.view.View;
import android.widget.TextView;

import com.veltenia.salatbn.R;

import androidx.appcompat.app.AlertDialog;

/**
 * Opens the Asr list with asrSchool preselected. The order of R.array.asr_method must match the
 * labels: 0 Hanafi, 1 non-Hanafi.
 */
public class AsrClickListener implements View.OnClickListener {

    public final SettingsFragment settingsFragment;
    public final TextView asrDetails;

    public AsrClickListener(SettingsFragment fragment, TextView details) {
        settingsFragment = fragment;
        asrDetails = details;
    }

    @Override
    public void onClick(View v) {

        // The fragment's activity supplies the dialog context, so the fragment must be attached to
        // an activity when the row is clicked.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(settingsFragment.getActivity());
        dialogBuilder.setSingleChoiceItems(R.array.asr_method, PrayerSettings.asrSchool, new AsrDialogListener(this));
        dialogBuilder.setCancelable(true);
        dialogBuilder.show();
    }
}

package app.location;

import android.view.View;
import android.widget.TextView;

import com.veltenia.salatbn.R;

import androidx.appcompat.app.AlertDialog;

/**
 * Opens the convention list with the current convention preselected. The list position is used as
 * the convention number.
 */
public class ConventionClickListener implements View.OnClickListener {

    public final SettingsFragment settingsFragment;
    public final TextView conventionDetails;

    public ConventionClickListener(SettingsFragment fragment, TextView convention) {
        settingsFragment = fragment;
        conventionDetails = convention;
    }

    @Override
    public void onClick(View v) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(settingsFragment.getActivity());
        dialogBuilder.setSingleChoiceItems(R.array.convention_names, PrayerSettings.convention, new ConventionDialogListener(this));
        dialogBuilder.setCancelable(true);
        dialogBuilder.show();
    }
}

package app.location;

import android.view.View;
import android.widget.TextView;

import com.veltenia.salatbn.R;

import f.b.k.g_2;

/**
 * Opens the convention list with the current calcMethodC preselected. The list position is used as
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
        g_2.a dialogBuilder = new g_2.a(settingsFragment.h());
        dialogBuilder.a(R.array.convention_names, PrayerSettings.calcMethodC, new ConventionDialogListener(this));
        dialogBuilder.a.o = true;
        dialogBuilder.b();
    }
}

package app.location;

import android.view.View;
import android.widget.TextView;

import com.veltenia.salatbn.R;

import f.b.k.g_2;

/**
 * Opens the Asr list with calcMethodD preselected. The order of R.array.asr_method must match the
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

        g_2.a dialogBuilder = new g_2.a(settingsFragment.h());
        dialogBuilder.a(R.array.asr_method, PrayerSettings.calcMethodD, new AsrDialogListener(this));
        dialogBuilder.a.o = true;
        dialogBuilder.b();
    }
}

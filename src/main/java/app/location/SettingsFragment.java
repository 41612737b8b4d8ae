/*
 * Builds the settings screen, where each control starts from the static PrayerSettings values.
 * When a control changes, it writes its preference with commit() and updates the matching static
 * field. Two seek bars preview font sizes on Bismillah text while dragged and save only on
 * release. The convention and Asr rows hand off to their own click listeners, while the Hijri row
 * opens an inline choice dialog. Manual time adjustment needs PrayerSettings.lastLocation before
 * TimeAdjActivity opens, and PrayerSettings.preferences must be non-null by the time any listener
 * fires.
 */
package app.location;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.veltenia.salatbn.R;
import com.veltenia.salatbn.TutorialActivity;
import com.veltenia.salatbn.prefs.MySeekBar;
import com.veltenia.salatbn.prefs.TimeAdjActivity;

import app.prayer.core.PrayerTimes;
import androidx.appcompat.app.AlertDialog;
import timber.log.Timber;

public class SettingsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_settings, container, false);

        final SwitchCompat wbwSwitch = (SwitchCompat) rootView.findViewById(R.id.wbwStateCB);
        final MySeekBar sbArabicFontSize = (MySeekBar) rootView.findViewById(R.id.sbArabicFontSize);
        final MySeekBar sbBnFontSize = (MySeekBar) rootView.findViewById(R.id.sbBnFontSize);
        final TextView tvBismillahAr = (TextView) rootView.findViewById(R.id.tvBismillahAr);
        final TextView tvBismillahBn = (TextView) rootView.findViewById(R.id.tvBismillahBn);
        final SwitchCompat scNotification = (SwitchCompat) rootView.findViewById(R.id.scNotification);
        final LinearLayout llLytChooseConvention = (LinearLayout) rootView.findViewById(R.id.llLytChooseConvention);
        final LinearLayout llLytChooseAsr = (LinearLayout) rootView.findViewById(R.id.llLytChooseAsr);
        final TextView llLblChooseConventionDetails = (TextView) rootView.findViewById(R.id.llLblChooseConventionDetails);
        final TextView llLytChooseAsrDetails = (TextView) rootView.findViewById(R.id.llLytChooseAsrDetails);
        final TextView tvLytManualAdjustment = (TextView) rootView.findViewById(R.id.tvLytManualAdjustment);
        final TextView tvHijriAdj = (TextView) rootView.findViewById(R.id.tvHijriAdj);
        final TextView tvTutorial = (TextView) rootView.findViewById(R.id.tvTutorial);

        // Below Lollipop the seek bars are tinted by hand, with color filters on the progress
        // drawable and the thumb using the light and primary theme colors.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            sbArabicFontSize.getProgressDrawable().setColorFilter(ContextCompat.getColor(getContext(), R.color.primaryColorLight), PorterDuff.Mode.SRC_IN);
            sbArabicFontSize.getThumb().setColorFilter(ContextCompat.getColor(getContext(), R.color.primaryColor), PorterDuff.Mode.SRC_IN);

            sbBnFontSize.getProgressDrawable().setColorFilter(ContextCompat.getColor(getContext(), R.color.primaryColorLight), PorterDuff.Mode.SRC_IN);
            sbBnFontSize.getThumb().setColorFilter(ContextCompat.getColor(getContext(), R.color.primaryColor), PorterDuff.Mode.SRC_IN);
        }

        boolean wbwChecked = PrayerSettings.wordByWord;
        int translationFontSize = PrayerSettings.translationFontSize;
        int arabicFontSize = PrayerSettings.arabicFontSize;

        boolean notificationChecked = PrayerSettings.isAzanEnabled(getActivity());

        // Initial states are set before the listeners are attached, so restoring them does not
        // fire a save.
        wbwSwitch.setChecked(wbwChecked);

        // seek bar progress is the font size minus the smallest allowed size
        sbArabicFontSize.setMax(35 - 20);
        // Example: a stored Arabic size of 28 gives progress 8 on a bar of max 15; the translation
        // bar spans sizes 14 to 30 with max 16.
        sbArabicFontSize.setProgress(arabicFontSize - 20);
        sbBnFontSize.setMax(30 - 14);
        sbBnFontSize.setProgress(translationFontSize - 14);

        // TextView.setTextSize(float) uses sp, the same unit the drag listeners pass explicitly.
        tvBismillahAr.setTextSize(arabicFontSize);
        tvBismillahBn.setTextSize(translationFontSize);

        wbwSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Word-by-word is stored under "wordbyword" and mirrored into
                // PrayerSettings.wordByWord.
                SharedPreferences.Editor editor = PrayerSettings.preferences.edit();
                editor.putBoolean("wordbyword", isChecked);
                editor.commit();
                PrayerSettings.wordByWord = isChecked;
            }
        });

        sbArabicFontSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            // Last clamped size seen by onProgressChanged, read when the drag ends.
            public int selectedValue;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is turned back into a size, so progress 8 gives 28. The saved value is
                // clamped to 20..35, while the preview uses the unclamped size.
                int fontSize = progress + 20;
                selectedValue = fontSize;
                if (selectedValue > 35)
                    selectedValue = 35;
                else if (fontSize < 20) {
                    selectedValue = 20;
                }
                tvBismillahAr.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // The preview text is visible only while the thumb is held.
                tvBismillahAr.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The size is saved once on release, through setArabicFontSize, not on each
                // progress step.
                PrayerSettings.setArabicFontSize(selectedValue);
                tvBismillahAr.setVisibility(View.GONE);
            }
        });

        sbBnFontSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            public int selectedValue;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Same mapping with base 14: progress 4 gives 18, and the saved value is clamped
                // to 14..30.
                int fontSize = progress + 14;
                selectedValue = fontSize;
                if (selectedValue > 30)
                    selectedValue = 30;
                else if (fontSize < 14) {
                    selectedValue = 14;
                }
                tvBismillahBn.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                tvBismillahBn.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Saved once on release via setTranslationFontSize; the log then reads the static
                // field back.
                PrayerSettings.setTranslationFontSize(selectedValue);
                tvBismillahBn.setVisibility(View.GONE);
                Timber.d("text size %d", PrayerSettings.translationFontSize);
            }
        });

        scNotification.setChecked(notificationChecked);
        scNotification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Toggling goes through setNotifyPrayer with the activity, not through a direct
                // preference write.
                PrayerSettings.setNotifyPrayer(getActivity(), b);
            }
        });

        // Asr school 0 and 1 select the two Asr labels; the convention label comes from
        // PrayerTimes by convention number.
        String asrName = getActivity().getString(PrayerSettings.asrSchool == 0 ? R.string.asr_hanafi : PrayerSettings.asrSchool == 1 ? R.string.asr_not_hanafi : -1);
        String conventionName = getActivity().getString(PrayerTimes.getConventionNameRes(PrayerSettings.convention));

        llLblChooseConventionDetails.setText(conventionName);
        llLytChooseAsrDetails.setText(asrName);

        // Each row listener keeps this fragment and the label it must refresh after a choice.
        llLytChooseConvention.setOnClickListener(new ConventionClickListener(this, llLblChooseConventionDetails));
        llLytChooseAsr.setOnClickListener(new AsrClickListener(this, llLytChooseAsrDetails));

        tvLytManualAdjustment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a saved last location the adjustment screen is not opened, and a long
                // toast is shown instead.
                if (PrayerSettings.lastLocation == null) {
                    Toast.makeText(getActivity(), "\u0995\u09cb\u09a8 \u09b8\u09c7\u09ad\u0995\u09c3\u09a4 \u09b2\u09cb\u0995\u09c7\u09b6\u09a8 \u09a8\u09c7\u0987", Toast.LENGTH_LONG).show();
                } else
                    startActivity(new Intent(getActivity(), TimeAdjActivity.class));
            }
        });

        tvHijriAdj.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Example: a stored adjustment of -1 checks position 1, and choosing position 4
                // saves +2.
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
                // list positions are the adjustment shifted by 2
                dialogBuilder.setSingleChoiceItems(R.array.hijir_adjustment_values, PrayerSettings.hijriAdjustment + 2, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The list position is turned back into the adjustment before it is
                        // written under "hijri_adjustment" and into
                        // PrayerSettings.hijriAdjustment.
                        int adjustment = which - 2;
                        SharedPreferences.Editor editor = PrayerSettings.preferences.edit();
                        editor.putInt("hijri_adjustment", adjustment);
                        editor.commit();
                        PrayerSettings.hijriAdjustment = adjustment;
                        dialog.dismiss();
                    }
                });
                dialogBuilder.show();
            }
        });

        tvTutorial.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // setFlags replaces any existing intent flags rather than adding to them.
                startActivity(new Intent(getActivity(), TutorialActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        });

        return rootView;
    }

}

/*
 * Saves the reciter picked in the status bar's spinner: a position other than the stored
 * selectedQari writes that item's id under "defaultQari" with a synchronous commit, copies it to
 * PrayerSettings.defaultQari and records the position, while picking the current position again
 * does nothing.
 */
package app.audio;

import android.view.View;
import android.widget.AdapterView;

import app.location.PrayerSettings;
import com.veltenia.salatbn.audio.AudioStatusBar;

public class QariSpinnerListener implements AdapterView.OnItemSelectedListener {
	
	public final AudioStatusBar audioStatusBar;
	
	public QariSpinnerListener(AudioStatusBar audioStatusBar) {
		this.audioStatusBar = audioStatusBar;
	}
	@Override
	public void onItemSelected(final AdapterView<?> adapterView, final View view, final int i, final long l) {
		if (i != audioStatusBar.selectedQari) {
			audioStatusBar.preferences.edit().putInt("defaultQari", audioStatusBar.qariList.items.get(i).id).commit();
			PrayerSettings.defaultQari = audioStatusBar.qariList.items.get(i).id;
			audioStatusBar.selectedQari = i;
		}
	}
	
	@Override
	public void onNothingSelected(final AdapterView<?> adapterView) {
	
	}
}

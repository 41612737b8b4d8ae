/*
 * Builds a dialog where the user picks a start and end verse, a verse repeat count, a range repeat
 * count and whether playback stays inside the range, then starts or adjusts playback in the
 * hosting ViewerActivity. onCreateDialog reads the sura and ayah from the arguments and wires two
 * sura spinners whose selection listeners refill the paired ayah adapters. It then preloads the
 * controls from the controller's current request, or from the passed verse when there is none. The
 * repeat, restrict and position fields keep what was preloaded, and the OK listener compares the
 * new choices against them to decide between updating repeat settings in place and playing a new
 * range.
 */
package app.audio;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import app.util.counter.AudioRequest;
import app.audio.data.AudioUtils;
import app.audio.data.VersePosition;
import app.salat.SalatNames;
import com.veltenia.salatbn.App;
import com.veltenia.salatbn.R;
import com.veltenia.salatbn.audio.AudioService;
import com.veltenia.salatbn.viewerpage.ViewerActivity;

import timber.log.Timber;

public class AudioPanelDialog extends DialogFragment {


	public Spinner verseRepeatSpinner;
	public Spinner rangeRepeatSpinner;
	public CheckBox restrictCheckBox;
	public Spinner startSuraSpinner;
	public Spinner endSuraSpinner;
	public Spinner startAyahSpinner;
	public Spinner endAyahSpinner;

	public ArrayAdapter<CharSequence> startAyahAdapter;
	public ArrayAdapter<CharSequence> endAyahAdapter;
	/**
	 * Repeat and restrict values shown when the dialog opened; the OK handler compares the new
	 * choices against these to detect a change.
	 */
	public int verseRepeat;
	public int rangeRepeat;
	public boolean restrictToRange;

	/**
	 * initialPosition is the verse from the arguments, and onCreateDialog sets fallbackPosition to
	 * that same object.
	 */
	public VersePosition initialPosition;
	public VersePosition fallbackPosition;
	/**
	 * Set to the running request's range when the dialog opens during playback and to null
	 * otherwise, so a match on OK means the playing range was kept.
	 */
	public VersePosition startPosition;
	public VersePosition endPosition;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		final FragmentActivity activity = getActivity();
		final LayoutInflater inflater = activity.getLayoutInflater();

		// Start time for the two elapsed-time log lines below, one after inflation and one after
		// the whole dialog is set up.
		final long inflateViewStart = SystemClock.uptimeMillis();
		final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("\u0995\u09bf\u09b0\u09be\u09a4 \u0995\u09b0\u09c1\u09a8");


		// The verse comes from the fragment arguments; a missing key reads as 0.
		Bundle savedState = getArguments();

		final int cur_sura = savedState.getInt("sura", 0);
		final int cur_aya = savedState.getInt("aya", 0);
		initialPosition = new VersePosition(cur_sura, cur_aya);
		fallbackPosition = initialPosition;

		final View contentView = inflater.inflate(R.layout.audio_panelbc, null);

		final long viewInflated = SystemClock.uptimeMillis();
		final long viewInflateTime = viewInflated - inflateViewStart;
		Timber.d("time inflated find %d ms", viewInflateTime);
		startSuraSpinner = contentView.findViewById(R.id.spnStartSura);
		startAyahSpinner = contentView.findViewById(R.id.spnStartAyah);
		endSuraSpinner = contentView.findViewById(R.id.spnEndSura);
		endAyahSpinner = contentView.findViewById(R.id.spnEndAyah);
		verseRepeatSpinner = contentView.findViewById(R.id.spnRepeatVerse);
		rangeRepeatSpinner = contentView.findViewById(R.id.spnRepeatRange);
		restrictCheckBox = contentView.findViewById(R.id.cbRestrictToRange);

		final Context context = getActivity();
		// Both ayah adapters start empty; the sura listeners or fillAyahSpinner fill them later.
		final ArrayAdapter<CharSequence> startAyahAdapter = getStartAyahAdapter(context, startAyahSpinner);
		this.startAyahAdapter = startAyahAdapter;

		final ArrayAdapter<CharSequence> endAyahAdapter = getEndAyahAdapter(context, endAyahSpinner);
		this.endAyahAdapter = endAyahAdapter;

		// The ayah adapters must exist before this call, because each sura listener keeps a
		// reference to its adapter and refills it on every sura change.
		fillSuraSpinner(context, startSuraSpinner, startAyahAdapter);
		fillSuraSpinner(context, endSuraSpinner, endAyahAdapter);
		// Position is the sura's index in SURAHS, so sura 78 selects index 1.
		startSuraSpinner.setSelection(SalatNames.getSuraIndex(cur_sura));
		endSuraSpinner.setSelection(SalatNames.getSuraIndex(cur_sura));


		final Resources resources = context.getResources();
		// Both repeat spinners share this list, so a spinner position is the number the OK handler
		// turns into a repeat count.
		final String[] repeatValues = resources.getStringArray(R.array.repeatValues);
//repeat range spinner
		final ArrayAdapter<String> repeatRangeAdapter = new ArrayAdapter<String>
			                                                (context, android.R.layout.simple_spinner_item, repeatValues);
		repeatRangeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		rangeRepeatSpinner.setAdapter(repeatRangeAdapter);
		rangeRepeatSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(final AdapterView<?> adapterView,
			                           final View view, final int i, final long l) {
				// Any range repeat above position 0 checks the restrict box and locks it, so range
				// repeats always play restricted; position 0 only unlocks the box and keeps its
				// check state.
				if (i > 0) {
					restrictCheckBox.setChecked(true);
					restrictCheckBox.setEnabled(false);
				} else {
					restrictCheckBox.setEnabled(true);
				}
			}

			@Override
			public void onNothingSelected(final AdapterView<?> adapterView) {

			}
		});
//repeat verse spinner
		final ArrayAdapter<String> repeatVerseAdapter = new ArrayAdapter<String>
			                                                (context, android.R.layout.simple_spinner_item, repeatValues);
		repeatVerseAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		verseRepeatSpinner.setAdapter(repeatVerseAdapter);
		final DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				final AudioPanelDialog dlg = AudioPanelDialog.this;
				final FragmentActivity activity = dlg.getActivity();
				// The whole handler acts only when the host is a ViewerActivity.
				if (activity instanceof ViewerActivity) {
					final int startSura = dlg.startSuraSpinner.getSelectedItemPosition();
					// Turns the spinner position back into a sura number through SURAHS; ayah
					// positions are 0-based, so position 4 means ayah 5.
					final int startSuraNum = SalatNames.SURAHS[startSura].number;
					final int startAya = dlg.startAyahSpinner.getSelectedItemPosition() + 1;
					VersePosition startPos = new VersePosition(startSuraNum, startAya);

					final int endSura = dlg.endSuraSpinner.getSelectedItemPosition();
					final int endSuraNum = SalatNames.SURAHS[endSura].number;
					final int endAya = dlg.endAyahSpinner.getSelectedItemPosition() + 1;
					VersePosition endPos = new VersePosition(endSuraNum, endAya);
					// make the earlier verse the start of the range
					final boolean isInOrder = endPos.sura > startPos.sura
						                          || (endPos.sura == startPos.sura && endPos.ayah > startPos.ayah);
					// Equal start and end also count as out of order here, and swapping them
					// changes nothing.
					if (!isInOrder) {
						final VersePosition tempPos = startPos;
						startPos = endPos;
						endPos = tempPos;
					}

					// Page of the new start verse, passed to playRange and compared below to
					// decide whether to highlight.
					final int playRangeChange = AudioUtils.getPage(startPos.sura, startPos.ayah);
					final int verseRepeatMode = dlg.verseRepeatSpinner.getSelectedItemPosition();
					// Spinner positions 0 to 3 are taken as repeat counts as they stand; any
					// position above 3 becomes -1. The restore code maps -1 back to position 4.
					final int verseRepeat = verseRepeatMode > 3 ? -1 : verseRepeatMode;
					final int rangeRepeatMode = dlg.rangeRepeatSpinner.getSelectedItemPosition();
					final int rangeRepeat = rangeRepeatMode > 3 ? -1 : rangeRepeatMode;
					final boolean restrict = dlg.restrictCheckBox.isChecked();
					final ViewerActivity attachedActivity = (ViewerActivity) activity;
					// Same range as the one playing when the dialog opened: only repeat or
					// restrict changes matter, and with none of them changed nothing is sent or
					// played.
					if (startPos.equals(dlg.startPosition) && endPos.equals(dlg.endPosition)) {

						if (dlg.restrictToRange != restrict
							|| dlg.rangeRepeat != rangeRepeat || dlg.verseRepeat != verseRepeat) {
							final AudioPlayController audioPlayer = attachedActivity.audioPlayer;
							final boolean repeatUpdated;
							// With a running request the service gets an update intent, and the
							// request and audio bar are changed to match, so playback goes on
							// without a restart.
							if (audioPlayer.currentRequest != null) {
								// hand the new repeat settings to the running playback
								final Intent intent = new Intent(audioPlayer.activity, AudioService.class);
								intent.setAction("com.veltenia.salatbn.action.UPDATE_REPEAT");
								intent.putExtra("com.veltenia.salatbn.VERSE_REPEAT_COUNT", verseRepeat);
								intent.putExtra("com.veltenia.salatbn.RANGE_REPEAT_COUNT", rangeRepeat);
								intent.putExtra("com.veltenia.salatbn.RANGE_RESTRICT", restrict);
								audioPlayer.activity.startService(intent);
								final AudioRequest request = audioPlayer.currentRequest;
								request.verseRepeat.limit = verseRepeat;
								request.rangeRepeat.limit = rangeRepeat;
								request.restrictToRange = restrict;
								audioPlayer.audioBar.setRepeatCount(verseRepeat);
								repeatUpdated = true;
							} else {
								repeatUpdated = false;
							}
							// No running request, so the unchanged range is played afresh with the
							// new settings.
							if (!repeatUpdated) {
								Timber.d("Audio %d %d %d %d", startPos.sura, startPos.ayah, endPos.sura, endPos.ayah);
								attachedActivity.audioPlayer.playRange(startPos.toPlaybackBound(), endPos.toPlaybackBound(),
									                                      playRangeChange, verseRepeat, rangeRepeat, restrict, true);
							}
						}
					} else {
						// Finds the page of the start verse shown before, caching it in that
						// position's page field when it is not positive, and highlights the new
						// start only when it lies on another page; previous page 3 and new page 5
						// gives a highlight, while both on page 5 gives none.
						if (dlg.initialPosition != null) {
							final int lastPlayRangeChange;
							if (dlg.startPosition == null) {
								if (dlg.initialPosition.page > 0) {
									lastPlayRangeChange = dlg.initialPosition.page;
								} else {
									dlg.initialPosition.page = AudioUtils.getPage(dlg.initialPosition.sura, dlg.initialPosition.ayah);
									lastPlayRangeChange = dlg.initialPosition.page;
								}
							} else {
								if (dlg.startPosition.page > 0) {
									lastPlayRangeChange = dlg.startPosition.page;
								} else {
									dlg.startPosition.page = AudioUtils.getPage(dlg.startPosition.sura, dlg.startPosition.ayah);
									lastPlayRangeChange = dlg.startPosition.page;
								}
							}
							if (playRangeChange != lastPlayRangeChange) {
								attachedActivity.highlightAyah(startPos.sura, startPos.ayah);
							}
						}
						Timber.d("Audio %d %d %d %d", startPos.sura, startPos.ayah, endPos.sura, endPos.ayah);
						attachedActivity.audioPlayer.playRange(startPos.toPlaybackBound(), endPos.toPlaybackBound(),
							                                      playRangeChange, verseRepeat, rangeRepeat, restrict, true);
					}
					dlg.dismiss();
				}
			}
		};
		builder.setPositiveButton("\u0993\u0995\u09c7", okListener);
		builder.setView(contentView);
		final app.audio.AudioPanelDialog dlg = this;
		final FragmentActivity act = dlg.getActivity();
		// Without a ViewerActivity host the spinners keep only the sura selections made above.
		if (act instanceof ViewerActivity && dlg.initialPosition != null && dlg.fallbackPosition != null) {
			// restore the settings of the running playback, or fall back to the passed verse
			final ViewerActivity attachedActivity = (ViewerActivity) act;
			final AudioPlayController audioPlayer = attachedActivity.audioPlayer;

			final AudioRequest playRequest = audioPlayer != null
				                                 ? audioPlayer.currentRequest : null;

			final VersePosition startVerse;
			final VersePosition endVerse;
			// Keeping the request's range in startPosition and endPosition lets the OK handler see
			// that the range was left unchanged.
			if (playRequest != null) {
				startVerse = new VersePosition(playRequest.minSura, playRequest.minAyah);
				endVerse = new VersePosition(playRequest.maxSura, playRequest.maxAyah);
				dlg.verseRepeat = playRequest.verseRepeat.limit;
				dlg.rangeRepeat = playRequest.rangeRepeat.limit;
				dlg.restrictToRange = playRequest.restrictToRange;
				dlg.startPosition = startVerse;
				dlg.endPosition = endVerse;
			} else {
				startVerse = dlg.initialPosition;
				// When the fallback equals the start, the range runs from the passed ayah to the
				// last ayah of its sura, unrestricted; for 78:10 in a sura of 40 ayahs that is
				// 78:10 to 78:40. Otherwise it ends at the fallback and is restricted.
				if (startVerse.equals(dlg.fallbackPosition)) {
					endVerse = new VersePosition(startVerse.sura,
						                                    AudioUtils.getAyahCount(startVerse.sura));
					dlg.restrictToRange = false;
				} else {
					endVerse = dlg.fallbackPosition;
					dlg.restrictToRange = true;
				}
				dlg.rangeRepeat = 0;
				dlg.verseRepeat = 0;
				// Null marks that no request was playing when the dialog opened.
				dlg.startPosition = null;
				dlg.endPosition = null;
			}
			final int startSuraCount = AudioUtils.getAyahCount(startVerse.sura);
			// A count of -1 for the start sura leaves the ayah, sura and repeat spinners and the
			// check box below unchanged.
			if (startSuraCount != -1) {
				Timber.d("%d:%d, %d:%d",
					startVerse.sura, startVerse.ayah, endVerse.sura, endVerse.ayah);
				fillAyahSpinner(dlg.startAyahSpinner, dlg.startAyahAdapter, startSuraCount, startVerse.ayah);

				// Reuses the start count when both verses are in one sura, saving a second lookup.
				final int endSuraCount = endVerse.sura == startVerse.sura ? startSuraCount
					                         : AudioUtils.getAyahCount(endVerse.sura);
				fillAyahSpinner(dlg.endAyahSpinner, dlg.endAyahAdapter, endSuraCount, endVerse.ayah);

				dlg.startSuraSpinner.setSelection(SalatNames.getSuraIndex(startVerse.sura));
				dlg.endSuraSpinner.setSelection(SalatNames.getSuraIndex(endVerse.sura));
				final int rangeRepeatModeValue;
				// Shows -1 (repeat indefinitely as stored) as position 4.
				rangeRepeatModeValue = dlg.rangeRepeat == -1 ? 4 : dlg.rangeRepeat;
				dlg.rangeRepeatSpinner.setSelection(rangeRepeatModeValue);
				final int verseRepeatModeValue;
				verseRepeatModeValue = dlg.verseRepeat == -1 ? 4 : dlg.verseRepeat;
				dlg.verseRepeatSpinner.setSelection(verseRepeatModeValue);
				dlg.restrictCheckBox.setChecked(dlg.restrictToRange);
			}
		}

		final long panelCreated = SystemClock.uptimeMillis();
		final long createPanelTime = panelCreated - inflateViewStart;
		Timber.d("time audiopanel %d ms", createPanelTime);

		final AlertDialog dlgInstance = builder.create();

		return dlgInstance;
	}

	/**
	 * Creates an empty adapter with the stock spinner layouts, attaches it to the given spinner
	 * and returns it; getStartAyahAdapter below does the same for the start spinner.
	 */
	@NonNull
	private ArrayAdapter<CharSequence> getEndAyahAdapter(final Context c, final Spinner endAyahSpinner) {
		final ArrayAdapter<CharSequence> endAyahAdapter =
			new ArrayAdapter(c, android.R.layout.simple_spinner_item);
		endAyahAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		endAyahSpinner.setAdapter(endAyahAdapter);
		return endAyahAdapter;
	}

	@NonNull
	private ArrayAdapter<CharSequence> getStartAyahAdapter(final Context c, final Spinner startAyahSpinner) {

		final ArrayAdapter<CharSequence> startAyahAdapter =
			new ArrayAdapter(c, android.R.layout.simple_spinner_item);
		startAyahAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		startAyahSpinner.setAdapter(startAyahAdapter);
		return startAyahAdapter;
	}

	/**
	 * Labels each sura as its formatted number, a dot and its name, in SURAHS order, so a spinner
	 * position is always an index into SURAHS.
	 */
	public final void fillSuraSpinner(final Context c, final Spinner suraSpinner, final ArrayAdapter<CharSequence> ayahAdapter) {
		final int suraNamesCount = SalatNames.SURAHS.length;
		final String[] suraNames = new String[suraNamesCount];
		// One builder serves every label and is emptied with setLength(0) after each.
		final StringBuilder sb = new StringBuilder();
		for (int i = 0; i < suraNamesCount; i++) {
			java.lang.Object[] object = {i, SalatNames.SURAHS[i].number};
			Timber.d("SuraTest %d, %d", object);

			sb.append(App.formatNumber(SalatNames.SURAHS[i].number));
			sb.append(". ");
			sb.append(SalatNames.SURAHS[i].name);
			suraNames[i] = sb.toString();
			sb.setLength(0);
		}

		final ArrayAdapter<String> suraAdapter = new ArrayAdapter<String>
			                                         (c, android.R.layout.simple_spinner_item, suraNames);
		suraAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		suraSpinner.setAdapter(suraAdapter);

		// refill the ayah list whenever another sura is picked
		suraSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(final AdapterView adapterView, final View view, final int i, final long l) {

				// Rebuilds the paired ayah list as 1 to the sura's ayah count, so a sura of 7
				// ayahs gives the formatted numbers 1 through 7.
				final int aya_count = AudioUtils.getAyahCount(SalatNames.SURAHS[i].number);
				String num_aya[] = new String[aya_count];
				for (int j = 0; j < aya_count; j++) {
					num_aya[j] = App.formatNumber(j + 1);
				}
				ayahAdapter.clear();
				for (int j = 0; j < aya_count; j++) {
					ayahAdapter.add(num_aya[j]);
				}
			}

			public void onNothingSelected(final AdapterView adapterView) {

			}
		});
	}

	/**
	 * Replaces the adapter's items with formatted ayah numbers 1 to ayahCount, then selects the
	 * ayah numbered selectedIdx.
	 */
	public final void fillAyahSpinner(final Spinner ayaSpinner, final ArrayAdapter<CharSequence> ayahAdapter,
		final int ayahCount, final int selectedIdx) {
		// Does nothing, leaving the adapter as it was, when getActivity() returns null.
		if (getActivity() == null) {
			return;
		}

		final int aya_count = ayahCount;
		final String num_aya[] = new String[aya_count];
		for (int i = 0; i < aya_count; i++) {
			num_aya[i] = App.formatNumber(i + 1);
		}
		ayahAdapter.clear();
		for (int i = 0; i < aya_count; i++) {
			ayahAdapter.add(num_aya[i]);
		}

		// Ayah numbers are 1-based and positions 0-based, so selectedIdx 5 selects position 4.
		ayaSpinner.setSelection(selectedIdx - 1);

	}
}

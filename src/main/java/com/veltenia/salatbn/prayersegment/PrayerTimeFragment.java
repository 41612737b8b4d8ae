/*
 * Shows one day's prayer times as rows, marks the current period, and lets the user set a
 * silent-mode window for each prayer. onLocationChanged stores the new coordinates, builds a
 * PrayerTimes for them and calls updatePrayerTimes, which fills the labels, writes the next
 * prayer, countdown and Hijri date into the parent SalatTimesFragment and schedules alarms.
 * Tapping a row toasts the time left until that prayer; tapping a silent icon opens a dialog of
 * five-minute start and end pickers bounded by that prayer's window. The prayerTimes field is null
 * until the first location arrives, and both click handlers check it first. The silent icons
 * follow their boolean preferences through observers set up in onCreateView.
 */
package com.veltenia.salatbn.prayersegment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.location.Location;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.home.PrayerCountdownTimer;
import app.home.SalatTimesFragment;
import app.location.PrayerSettings;
import app.prayer.core.BooleanPrefLiveData;
import app.prayer.core.HijriCalendar;
import app.prayer.core.PrayerPrefs;
import app.prayer.core.PrayerTimes;
import app.silent.SilentPref;
import app.util.StringHelper;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.veltenia.salatbn.App;
import com.veltenia.salatbn.R;
import com.veltenia.salatbn.prayersegment.utils.AlarmUtils;

import timber.log.Timber;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Must be hosted as a child of SalatTimesFragment: updatePrayerTimes casts getParentFragment() to
 * that type and writes into its views and its countdown timer field, so any other parent makes the
 * cast throw.
 */
public class PrayerTimeFragment extends Fragment {

    /**
     * Shows when the last location update was taken and, when known, the city; only
     * updateLastUpdateText writes it.
     */
    @BindView(R.id.tvLastUpdate)
    public TextView tvLastUpdate;

    /**
     * Its text switches between the Dhuhr and Jumuah names depending on whether the computed day
     * is a Friday.
     */
    @BindView(R.id.lblPrayerDhuhr)
    public TextView lblPrayerDhuhr;

    /**
     * Time labels filled by updatePrayerTimes from PrayerTimes.getTime2, using indices 0 to 5 for
     * Fajr through Isha and 8 for Qiyam; the same indices are used by the highlight switch and by
     * prayerclicked.
     */
    @BindView(R.id.lblTimeFajr)
    public TextView lblTimeFajr;
    @BindView(R.id.lblTimeSunrise)
    public TextView lblTimeSunrise;
    @BindView(R.id.lblTimeDhuhr)
    public TextView lblTimeDhuhr;
    @BindView(R.id.lblTimeAsr)
    public TextView lblTimeAsr;
    @BindView(R.id.lblTimeMaghrib)
    public TextView lblTimeMaghrib;
    @BindView(R.id.lblTimeIsha)
    public TextView lblTimeIsha;
    @BindView(R.id.lblTimeQiyam)
    public TextView lblTimeQiyam;

    /**
     * A tap on any of these icons goes to silentIconClicked, which tells them apart by view id.
     */
    @BindView(R.id.ivSilentFajr)
    public ImageView ivSilentFajr;
    @BindView(R.id.ivSilentSunrise)
    public ImageView ivSilentSunrise;
    @BindView(R.id.ivSilentDhuhr)
    public ImageView ivSilentDhuhr;
    @BindView(R.id.ivSilentAsr)
    public ImageView ivSilentAsr;
    @BindView(R.id.ivSilentMaghrib)
    public ImageView ivSilentMaghrib;
    @BindView(R.id.ivSilentIsha)
    public ImageView ivSilentIsha;


    /**
     * Row backgrounds that updatePrayerTimes tints to mark the current period; Qiyam's row is a
     * RelativeLayout while the others are ConstraintLayouts, which tintView treats alike because
     * it only touches the background.
     */
    @BindView(R.id.layoutFajr)
    public ConstraintLayout prayerLayoutFajr;
    @BindView(R.id.layoutSunrise)
    public ConstraintLayout prayerLayoutSunrise;
    @BindView(R.id.layoutDuhr)
    public ConstraintLayout prayerLayoutDuhr;
    @BindView(R.id.layoutAsr)
    public ConstraintLayout prayerLayoutAsr;
    @BindView(R.id.layoutMaghrib)
    public ConstraintLayout prayerLayoutMaghrib;
    @BindView(R.id.layoutIsha)
    public ConstraintLayout prayerLayoutIsha;
    @BindView(R.id.layoutQiyam)
    public RelativeLayout prayerLayoutQiyam;

    /**
     * Null until onLocationChanged builds one from a new location. The click handlers check for
     * null but updatePrayerTimes does not, so it must only be called once this is set.
     */
    public PrayerTimes prayerTimes;
    /**
     * Resolved from resources in onActivityCreated; updatePrayerTimes tints the current period's
     * row with primaryColor and resets the row before it with cardBgColor.
     */
    public int primaryColor;
    public int cardBgColor;


    /**
     * Recomputes the times and redraws everything that depends on them: the parent's upcoming
     * prayer, countdown and Hijri date, this fragment's labels and highlight, then the alarms. It
     * does nothing when getActivity() is null.
     */
    public final void updatePrayerTimes() {
        if (getActivity() == null) {
            return;
        }

        // This timestamp and the ones below only feed the debug timing logs.
        long startComputation = SystemClock.uptimeMillis();
        // Runs first so every getter below, including the next and previous prayer indices, reads
        // the refreshed values.
        prayerTimes.refresh();

        // show the upcoming prayer and its countdown in the parent fragment
        SalatTimesFragment parent = (SalatTimesFragment) getParentFragment();
        long setUpStart = SystemClock.uptimeMillis();
        // Debug log only; it computes the same remaining time that the countdown below starts
        // from.
        Timber.d("setgetremaintime %d, %s %d", prayerTimes.getNextPrayer(),
                SalatTimesFragment.prayerNames[prayerTimes.getNextPrayer()],
                SilentPref.getRemainingMillis(prayerTimes.getTime2(prayerTimes.getNextPrayer())));
        TextView upcomingPrayerView = parent.salatTimeRemainingView;
        // The parent's views are null-checked before use; when one is absent only its text is
        // skipped, and the countdown still restarts.
        if (upcomingPrayerView != null) {
            Activity activity = parent.getActivity();
            upcomingPrayerView.setText(String.format(activity.getString(R.string.which_prayer_now),
                    SalatTimesFragment.prayerNames[prayerTimes.getNextPrayer()]));
        }
        // Cancels any running countdown before replacing it, so only one timer keeps updating the
        // parent; the new one starts from the milliseconds left until the next prayer and receives
        // 60000 ms, one minute, as its last argument.
        if (parent.countDownTimer != null) parent.countDownTimer.cancel();
        parent.countDownTimer = new PrayerCountdownTimer(parent, prayerTimes,
                SilentPref.getRemainingMillis(prayerTimes.getTime2(prayerTimes.getNextPrayer())), 60000L).start();
        TextView dateView = parent.dateView;
        if (dateView != null) {
            Context context = parent.getActivity();
            long dateStart = SystemClock.uptimeMillis();
            // Example: if prayerTimes.day is 14 and the current time is past getDateChangeTime(),
            // day number 15 is converted instead of 14.
            int day = prayerTimes.day;
            // after the day change time the Hijri date belongs to the next day
            int[] hijri = HijriCalendar.toHijri(HijriCalendar.toDayNumber(prayerTimes.year, prayerTimes.month,
                    new Date().getTime() > prayerTimes.getDateChangeTime() ? day + 1 : day));
            // The format string receives index 2 of the Hijri result, the month name looked up by
            // index 1, index 0, and the weekday name picked by prayerTimes.weekDay, in that order.
            String date = String.format(context.getString(R.string.islamic_date_format), App.formatNumber(hijri[2]),
                    HijriCalendar.monthNames[hijri[1]], App.formatNumber(hijri[0]), HijriCalendar.dayNames[prayerTimes.weekDay]);
            Timber.d("Hijri %s %s", Arrays.toString(hijri), Arrays.toString(HijriCalendar.dayNames));
            Timber.d("Time setupdate %d ms", StringHelper.elapsedSince(dateStart));
            dateView.setText(date);
        }
        Timber.d("Time setupcoming prayer %d ms", StringHelper.elapsedSince(setUpStart));

        lblPrayerDhuhr.setText(prayerTimes.isFriday() ? R.string.prayer_name_jumuah : R.string.prayer_name_dhuhr);

        lblTimeFajr.setText(App.formatTime(getContext(), prayerTimes.getTime2(0)));
        lblTimeSunrise.setText(App.formatTime(getContext(), prayerTimes.getTime2(1)));
        lblTimeDhuhr.setText(App.formatTime(getContext(), prayerTimes.getTime2(2)));
        lblTimeAsr.setText(App.formatTime(getContext(), prayerTimes.getTime2(3)));
        lblTimeMaghrib.setText(App.formatTime(getContext(), prayerTimes.getTime2(4)));
        lblTimeIsha.setText(App.formatTime(getContext(), prayerTimes.getTime2(5)));
        lblTimeQiyam.setText(App.formatTime(getContext(), prayerTimes.getTime2(8)));


        // Highlights the period that began most recently and resets only the row just before it,
        // so rows further back keep whatever tint an earlier call gave them. Case 0 resets Qiyam,
        // the row shown last; index 6 has no row of its own, so it only resets Isha.
        switch (prayerTimes.getPreviousPrayer()) {
            case 0:
                tintView(prayerLayoutFajr, primaryColor);
                tintView(prayerLayoutQiyam, cardBgColor);
                break;
            case 1:
                tintView(prayerLayoutSunrise, primaryColor);
                tintView(prayerLayoutFajr, cardBgColor);
                break;
            case 2:
                tintView(prayerLayoutDuhr, primaryColor);
                tintView(prayerLayoutSunrise, cardBgColor);
                break;
            case 3:
                tintView(prayerLayoutAsr, primaryColor);
                tintView(prayerLayoutDuhr, cardBgColor);
                break;
            case 4:
                tintView(prayerLayoutMaghrib, primaryColor);
                tintView(prayerLayoutAsr, cardBgColor);
                break;
            case 5:
                tintView(prayerLayoutIsha, primaryColor);
                tintView(prayerLayoutMaghrib, cardBgColor);
                break;
            case 8:
                tintView(prayerLayoutQiyam, primaryColor);
                // falls through: Isha is reset as well
            case 6:
                tintView(prayerLayoutIsha, cardBgColor);
                break;
        }

        // Alarm scheduling runs on a new plain thread so it does not hold up the UI thread while
        // this method returns.
        new Thread(() ->
                AlarmUtils.scheduleAlarms(getActivity(), false)
        ).start();

        Timber.d("Time updateprayertimes %d ms", StringHelper.elapsedSince(startComputation));
    }


    /**
     * Maps the tapped row's id to a PrayerTimes index and toasts how long remains until that time.
     * Any id not listed, Fajr's row included, keeps the initial index 0.
     */
    @OnClick
    public void prayerclicked(ViewGroup viewGroup) {

        int prayerTime = 0;
        switch (viewGroup.getId()) {
            case R.id.rlSunrise:
                prayerTime = 1;
                break;
            case R.id.rlDuhr:
                prayerTime = 2;
                break;
            case R.id.rlAsr:
                prayerTime = 3;
                break;
            case R.id.rlIsha:
                prayerTime = 5;
                break;
            case R.id.rlLastNight:
                prayerTime = 8;
                break;
            case R.id.rlMaghrib:
                prayerTime = 4;
                break;
        }

        String remainingTime;
        // Before the first location arrives there are no times, so the toast is shown with empty
        // text.
        if (prayerTimes == null) {
            remainingTime = "";
        } else {
            long time = prayerTimes.getTime2(prayerTime);
            String prayerName = SalatTimesFragment.prayerNames[prayerTime];
            String prayerNow = String.format(getActivity().getString(R.string.which_prayer_now), prayerName);
            long remaining = SilentPref.getRemainingMillis(time);
            // Splits the remaining milliseconds into whole hours and leftover minutes; for example
            // 5,400,000 ms gives hours 1 and minutes 90 - 60 = 30.
            int hours = (int) remaining / 3600000;
            int minutes = (int) (remaining / 60000L - hours * 60);
            Timber.d("getRemainingtime %d %d", hours, minutes);
            remainingTime = prayerNow + " " + SilentPref.formatRemainingTime(hours, minutes);
        }

        Toast.makeText(getActivity(), remainingTime, Toast.LENGTH_SHORT).show();
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Colors are resolved here, once the activity exists, because ContextCompat.getColor needs
        // a context.
        primaryColor = ContextCompat.getColor(getActivity(), R.color.primaryColor);
        cardBgColor = ContextCompat.getColor(getActivity(), R.color.cardBGColor);
    }

    /**
     * Sets a SRC color filter on the view's background drawable, so the background is drawn as a
     * solid fill of the given color. The view must have a non-null background.
     */
    public static void tintView(View view, int color) {
        view.getBackground().setColorFilter(color, PorterDuff.Mode.SRC);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View absoluteView = inflater.inflate(R.layout.fragment_main_prayertime, container, false);

        // Binding must come before the observers below, whose callbacks write to the bound
        // ImageView fields; it also connects the @OnClick methods to their views.
        ButterKnife.bind(this, absoluteView);

        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(getContext());
        // Each observer swaps the icon whenever its preference changes, for as long as the
        // fragment's view lives. These key strings must match the ones set in
        // silentIconClicked, including the spellings "fazr" and "duhr".
        new BooleanPrefLiveData(preference, "silent_mode_fazr", false).
                observe(getViewLifecycleOwner(), state -> ivSilentFajr.setImageResource(state ? R.drawable.alarm_note_off : R.drawable.alarm_note));
        new BooleanPrefLiveData(preference, "silent_mode_sunrise", false).
                observe(getViewLifecycleOwner(), state -> ivSilentSunrise.setImageResource(state ? R.drawable.alarm_note_off : R.drawable.alarm_note));
        new BooleanPrefLiveData(preference, "silent_mode_duhr", false).
                observe(getViewLifecycleOwner(), state -> ivSilentDhuhr.setImageResource(state ? R.drawable.alarm_note_off : R.drawable.alarm_note));
        new BooleanPrefLiveData(preference, "silent_mode_asr", false).
                observe(getViewLifecycleOwner(), state -> ivSilentAsr.setImageResource(state ? R.drawable.alarm_note_off : R.drawable.alarm_note));
        new BooleanPrefLiveData(preference, "silent_mode_maghrib", false).
                observe(getViewLifecycleOwner(), state -> ivSilentMaghrib.setImageResource(state ? R.drawable.alarm_note_off : R.drawable.alarm_note));
        new BooleanPrefLiveData(preference, "silent_mode_isha", false).
                observe(getViewLifecycleOwner(), state -> ivSilentIsha.setImageResource(state ? R.drawable.alarm_note_off : R.drawable.alarm_note));

        return absoluteView;
    }

    /**
     * Handles a new location: persists it, makes it the shared current location, recomputes the
     * times and refreshes the last-update line. The fragment's view must exist, since
     * updatePrayerTimes writes the bound labels without null checks.
     */
    public void onLocationChanged(Location location) {
        // Read before lastLocation is overwritten below, and used only in the debug log.
        Location previousLocation = PrayerSettings.lastLocation;
        PrayerSettings.locationTime = location.getTime();
        Timber.d("Onlocchanged %s change %s", location.toString(), previousLocation);

        //first save the lat/long
        SharedPreferences.Editor prefEdit = PrayerSettings.preferences.edit();
        prefEdit.putBoolean("hasSavedLocation", true);
        // Coordinates are stored as strings, so readers have to parse them back to double.
        prefEdit.putString("locationLatitude", String.valueOf(location.getLatitude()));
        prefEdit.putString("locationLongitude", String.valueOf(location.getLongitude()));
        prefEdit.putLong("locationTime", location.getTime());

        // make this the current location
        PrayerSettings.lastLocation = location;
        Timber.d("preference loc saved %f %f", location.getLatitude(), location.getLongitude());

        // apply() writes to disk asynchronously; other readers of these preferences see the new
        // in-memory values right away.
        prefEdit.apply();

        // A fresh PrayerTimes is built for each location rather than updating the old one, and
        // updatePrayerTimes refreshes it before use.
        prayerTimes = new PrayerTimes(location.getLatitude(), location.getLongitude());
        updatePrayerTimes();

        // The city comes from the static PrayerSettings.lastCity, not from this location object.
        updateLastUpdateText(location, PrayerSettings.lastCity);
    }

    /**
     * Writes the location time in the pattern "hh:mm a, dd MMM" for the default locale after the
     * text_last_update string, then appends the city. Returns early when the label is not bound
     * and leaves the city off when it is empty. A null context or null city throws
     * NullPointerException, which is logged and swallowed like any other exception here.
     */
    public void updateLastUpdateText(Location location, String city) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("hh:mm a, dd MMM", Locale.getDefault());
        try {
            Context context = getContext();
            String lastUpdatedOn = String.format("%s %s", context.getString(R.string.text_last_update), dateFormat.format(new Date(location.getTime())));
            if (tvLastUpdate != null) {
                tvLastUpdate.setText(lastUpdatedOn);
            } else {
                return;
            }
            if (city.isEmpty()) return;
            tvLastUpdate.append(" ");
            tvLastUpdate.append(city);
        } catch (NullPointerException ignored) {
            Timber.w(ignored);
        } catch (Exception ignored) {
            Timber.w(ignored);
        }
    }

    /**
     * Opens the silent window dialog for the tapped icon: the window runs from that prayer's time
     * to the next one, or to midnight for Isha, split into five-minute slots shown in a start
     * picker and an end picker. The dialog is shown only when the window yields at least one slot.
     */
    @OnClick
    public void silentIconClicked(ImageView v) {
        if (prayerTimes == null) {
            return;
        }
        Context context = getContext();
        PrayerTimes prayerTimes = this.prayerTimes;
        if (prayerTimes == null) return;

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogView = inflater.inflate(R.layout.dialog_silent_adjuster, null);
        final TextView alertMessage = dialogView.findViewById(R.id.tvPrayerTime);
        String[] prayerNames = context.getResources().getStringArray(R.array.prayerNames);
        long startTimeMillis;
        long endTimeMillis;

        // Each case points the static PrayerPrefs key fields at this prayer's preference names, so
        // the reads below use this prayer's settings; the fields keep these keys after the dialog
        // closes. The Dhuhr mode key uses "duhr" while its other keys use "dhuhr", and each must
        // match wherever it is written.
        switch (v.getId()) {
            case R.id.ivSilentFajr:
                PrayerPrefs.silentModeKey = "silent_mode_fazr";
                PrayerPrefs.silentStartTimeKey = "silent_start_fazr";
                PrayerPrefs.silentDurationTimeKey = "silent_duration_fazr";
                PrayerPrefs.valueStartTimeKey = "value_start_time_fazr";
                PrayerPrefs.valueEndTimeKey = "value_end_time_fazr";

                startTimeMillis = prayerTimes.getTime2(0);
                endTimeMillis = prayerTimes.getTime2(1);
                alertMessage.setText(prayerNames[0] + ": " + App.formatTime(context, prayerTimes.getTime2(0)));
                break;
            case R.id.ivSilentSunrise:
                PrayerPrefs.silentModeKey = "silent_mode_sunrise";
                PrayerPrefs.silentStartTimeKey = "silent_start_sunrise";
                PrayerPrefs.silentDurationTimeKey = "silent_duration_sunrise";
                PrayerPrefs.valueStartTimeKey = "value_start_time_sunrise";
                PrayerPrefs.valueEndTimeKey = "value_end_time_sunrise";

                startTimeMillis = prayerTimes.getTime2(1);
                endTimeMillis = prayerTimes.getTime2(2);
                alertMessage.setText(prayerNames[1] + ": " + App.formatTime(context, prayerTimes.getTime2(1)));
                break;
            case R.id.ivSilentDhuhr:
                PrayerPrefs.silentModeKey = "silent_mode_duhr";
                PrayerPrefs.silentStartTimeKey = "silent_start_dhuhr";
                PrayerPrefs.silentDurationTimeKey = "silent_duration_dhuhr";
                PrayerPrefs.valueStartTimeKey = "value_start_time_dhuhr";
                PrayerPrefs.valueEndTimeKey = "value_end_time_dhuhr";

                startTimeMillis = prayerTimes.getTime2(2);
                endTimeMillis = prayerTimes.getTime2(3);
                alertMessage.setText(prayerNames[2] + ": " + App.formatTime(context, prayerTimes.getTime2(2)));
                break;
            case R.id.ivSilentAsr:
                PrayerPrefs.silentModeKey = "silent_mode_asr";
                PrayerPrefs.silentStartTimeKey = "silent_start_asr";
                PrayerPrefs.silentDurationTimeKey = "silent_duration_asr";
                PrayerPrefs.valueStartTimeKey = "value_start_time_asr";
                PrayerPrefs.valueEndTimeKey = "value_end_time_asr";

                startTimeMillis = prayerTimes.getTime2(3);
                endTimeMillis = prayerTimes.getTime2(4);
                alertMessage.setText(prayerNames[3] + ": " + App.formatTime(context, prayerTimes.getTime2(3)));
                break;
            case R.id.ivSilentMaghrib:
                PrayerPrefs.silentModeKey = "silent_mode_maghrib";
                PrayerPrefs.silentStartTimeKey = "silent_start_maghrib";
                PrayerPrefs.silentDurationTimeKey = "silent_duration_maghrib";
                PrayerPrefs.valueStartTimeKey = "value_start_time_maghrib";
                PrayerPrefs.valueEndTimeKey = "value_end_time_maghrib";

                startTimeMillis = prayerTimes.getTime2(4);
                endTimeMillis = prayerTimes.getTime2(5);
                alertMessage.setText(prayerNames[4] + ": " + App.formatTime(context, prayerTimes.getTime2(4)));
                break;
            case R.id.ivSilentIsha:
                PrayerPrefs.silentModeKey = "silent_mode_isha";
                PrayerPrefs.silentStartTimeKey = "silent_start_isha";
                PrayerPrefs.silentDurationTimeKey = "silent_duration_isha";
                PrayerPrefs.valueStartTimeKey = "value_start_time_isha";
                PrayerPrefs.valueEndTimeKey = "value_end_time_isha";

                startTimeMillis = prayerTimes.getTime2(5);
                // the Isha window ends at midnight
                Calendar endTIme = Calendar.getInstance();
                // Adding one day to now and then zeroing the hour, minute, second and millisecond
                // gives 00:00:00.000 of the following day in the default time zone.
                endTIme.add(Calendar.DATE, 1);
                endTIme.set(Calendar.HOUR_OF_DAY, 0);
                endTIme.set(Calendar.MINUTE, 0);
                endTIme.set(Calendar.SECOND, 0);
                endTIme.set(Calendar.MILLISECOND, 0);
                endTimeMillis = endTIme.getTimeInMillis();
                alertMessage.setText(prayerNames[5] + ": " + App.formatTime(context, prayerTimes.getTime2(5)));
                break;
            // An unknown id falls back to the Fajr keys with a zero-length window; duration is
            // then 0, timeSlices becomes -1 and no dialog is shown.
            default:
                PrayerPrefs.silentModeKey = "silent_mode_fazr";
                PrayerPrefs.silentStartTimeKey = "silent_start_fazr";
                PrayerPrefs.silentDurationTimeKey = "silent_duration_fazr";
                PrayerPrefs.valueStartTimeKey = "value_start_time_fazr";
                PrayerPrefs.valueEndTimeKey = "value_end_time_fazr";

                startTimeMillis = 0L;
                endTimeMillis = 0L;
                break;
        }


        SwitchCompat switchCompat = dialogView.findViewById(R.id.switchSilent);

        // The switch is set from the stored value before its listener is attached, so this initial
        // setChecked does not trigger onSilentSwitchChanged.
        switchCompat.setChecked(PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PrayerPrefs.silentModeKey, false));
        switchCompat.setOnCheckedChangeListener((compoundButton, b) ->
                SilentPref.onSilentSwitchChanged(context, switchCompat, compoundButton, b));

        // Splits the prayer's start time, as formatted by HijriCalendar.formatTime, on ':'; the
        // first two parts must be plain integers or Integer.parseInt below throws
        // NumberFormatException.
        String[] endTimes = HijriCalendar.formatTime(context, startTimeMillis).split(":");


        // Window length truncated to whole minutes.
        long startDuration = (endTimeMillis - startTimeMillis);
        long duration = TimeUnit.MILLISECONDS.toMinutes(startDuration);


        // One slot per five minutes, minus one; for example a 90-minute window gives 90 / 5 - 1 =
        // 17 slots.
        int timeSlices = ((int) duration / 5) - 1;
        Timber.d("timeSlices, " + timeSlices + " " + duration / 60);


        int interval = 5;

        int endHour = Integer.parseInt(endTimes[0]);
        int endMin = Integer.parseInt(endTimes[1]);

        NumberPicker startTimePicker = dialogView.findViewById(R.id.npStartTime);
        NumberPicker durationPicker = dialogView.findViewById(R.id.npDuration);

        // Stops both pickers from wrapping from the last slot back to the first.
        startTimePicker.setWrapSelectorWheel(false);
        durationPicker.setWrapSelectorWheel(false);

        // the first slot is the next five-minute mark after the prayer time
        int sliceMinute;
        // Example: endMin 42 gives 42 % 5 = 2 and 42 + 3 = 45; endMin 40 is already on a mark, so
        // it also moves on to 45. The result can reach 60 or more, which the loop below carries
        // into the hour.
        if (endMin % 5 > 0) {
            sliceMinute = (5 - endMin % 5) + endMin;
        } else {
            sliceMinute = endMin + 5;
        }

        if (timeSlices > 0) {
            String[] sliceValues = new String[timeSlices];
            int sliceHour = endHour;
            // Builds timeSlices labels five minutes apart. Example starting at hour 5, minute 55:
            // the first label is 5:55, then minute 60 carries to hour 6 and minute 0, giving 6:00.
            // Minutes are padded to two digits before App.toBanglaText.
            for (int i = 0; i < sliceValues.length; i++) {
                if (sliceMinute >= 60) {
                    sliceHour++;
                    sliceMinute -= 60;
                }
                sliceValues[i] = (App.formatNumber(sliceHour) + ":" + App.toBanglaText(String.format(Locale.US, "%02d", sliceMinute)));
                sliceMinute += interval;
            }

            // Lambdas cannot reassign captured locals, so values shared by the picker listeners
            // and the show listener live in arrays; newVal[0] starts as the stored start index
            // when that is non-zero.
            int[] newVal = new int[2];
            boolean[] isValueChanged = new boolean[]{false, false};
            // Stored picker indices default to 1 when nothing has been saved; the stored start
            // time defaults to 3 and the stored duration comes from PrayerPrefs.getIntPref.
            int startValue = PreferenceManager.getDefaultSharedPreferences(context).getInt(PrayerPrefs.valueStartTimeKey, 1);
            int endValue = PreferenceManager.getDefaultSharedPreferences(context).getInt(PrayerPrefs.valueEndTimeKey, 1);
            int[] startEndTimePref = new int[]{PreferenceManager.getDefaultSharedPreferences(context).getInt(PrayerPrefs.silentStartTimeKey, 3),
                    PrayerPrefs.getIntPref(context, PrayerPrefs.silentDurationTimeKey)};

            try {
                // Displayed values are cleared before min and max change, since NumberPicker
                // requires its displayed values array to cover the current range, and the new
                // labels are set only after the range. The start picker offers 1 to timeSlices -
                // 3, e.g. 14 of 17 slots. Any exception while configuring is logged and the dialog
                // still opens.
                startTimePicker.setDisplayedValues(null);
                startTimePicker.setMinValue(1);
                startTimePicker.setMaxValue(timeSlices - 3);
                startTimePicker.setDisplayedValues(sliceValues);
                // A stored index of 0 leaves the picker at its minimum and newVal[0] at 0.
                if (startValue != 0) {
                    startTimePicker.setValue(startValue);
                    newVal[0] = startValue;
                }
            } catch (ArrayIndexOutOfBoundsException ae) {
                Timber.w(ae);
            } catch (Exception e) {
                Timber.w(e);
            }

            // The end picker gets the slots left after the chosen start, e.g. 17 slots with
            // startValue 4 leave 13; if the start is at or past the last slot, the full count is
            // used instead.
            int timeSlices2 = timeSlices - startValue;
            if (timeSlices2 <= 0) {
                timeSlices2 = timeSlices;
            }

            int timeSlices1 = timeSlices2;
            try {
                // The previous end is found by taking the start picker's label at index endValue
                // and looking it up among the end labels; that index becomes the end picker's
                // value.
                String[] displayedValues = SilentPref.prepareEndTimes(sliceValues, timeSlices1, startValue);
                int prevDuration = SilentPref.findIndexOfDate(displayedValues,
                        startTimePicker.getDisplayedValues()[endValue]);
                durationPicker.setDisplayedValues(null);
                durationPicker.setMinValue(1);
                // The end picker's range runs from 1 to the number of prepared end labels.
                durationPicker.setMaxValue(displayedValues.length);

                durationPicker.setDisplayedValues(displayedValues);
                if (endValue != 0) {
                    durationPicker.setValue(prevDuration);
                }
            } catch (ArrayIndexOutOfBoundsException ae) {
                Timber.w(ae);
            } catch (Exception e) {
                Timber.w(e);
            }

            Timber.tag("newVal").d(
                            "new Start end duration time Value %d, %d, %d, -index value start, end %d, %d",
                            startEndTimePref[0], startEndTimePref[1], (startEndTimePref[1]
                                    - startEndTimePref[0]), startValue, endValue);

            String[] finalSliceValues = sliceValues;
            // Changing the start rebuilds the end picker's choices through
            // SilentPref.refreshDuration, which receives the full labels, the end picker, the
            // prayer's hour and minute and the shared arrays.
            startTimePicker.setOnValueChangedListener((numberPicker, i, i1) ->
            {
                        SilentPref.refreshDuration(finalSliceValues, timeSlices, durationPicker, endHour, endMin, startEndTimePref, newVal, isValueChanged, numberPicker, i, i1);
                    }
            );

            // Changing the end passes the new value, the prayer's hour and minute and the shared
            // arrays to SilentPref.setValsDuration.
            durationPicker.setOnValueChangedListener((numberPicker, i, i1) ->
                    {
                        SilentPref.setValsDuration(finalSliceValues, endHour, endMin, startEndTimePref, isValueChanged, newVal, numberPicker, i, i1);
                    }
            );

            dialogBuilder.setView(dialogView);

            // Both buttons are created with null listeners, which by default only dismiss the
            // dialog; once it is visible, the show listener hands the dialog, context and shared
            // arrays to SilentPref.onDialogShown.
            dialogBuilder.setNegativeButton(context.getString(R.string.okay), null);
            dialogBuilder.setPositiveButton(context.getString(R.string.ok), null);

            final AlertDialog dialog = dialogBuilder.create();
            dialog.setOnShowListener(dialogInterface ->
                    SilentPref.onDialogShown(dialog, context, newVal, startEndTimePref, isValueChanged, dialogInterface));

            dialog.show();
        }
    }
}

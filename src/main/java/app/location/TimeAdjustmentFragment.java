/*
 * Shows six computed times for today at the last known location, each with its manual adjustment
 * and plus/minus buttons. onActivityCreated builds a PrayerTimes from today's Hijri parts, the
 * location, PrayerSettings.convention and asrSchool. It may apply a country entry through
 * setMethod, then loads settings and installs the adapter, which must come after prayerTimes
 * exists. Each button press saves the new value under "manual_adjustment" plus the row index,
 * updates the matching PrayerSettings.angle field, reloads settings and redraws the list. Without
 * a location the hosting activity is finished.
 */
package app.location;

import android.app.Activity;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.veltenia.salatbn.App;
import com.veltenia.salatbn.R;

import androidx.fragment.app.ListFragment;
import util.text.TextBitmapUtils;

import app.prayer.core.HijriCalendar;
import app.prayer.core.PrayerTimes;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import timber.log.Timber;

public class TimeAdjustmentFragment extends ListFragment {
    /**
     * Row labels indexed by adapter position; the array needs at least six entries since getCount
     * returns 6.
     */
    public String prayerNames[];
    /**
     * Created in onActivityCreated and shared with the adapter and button listeners; it stays null
     * if no location exists.
     */
    public PrayerTimes prayerTimes;
    public ListView listView;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Activity activity = getActivity();
        prayerNames = activity.getResources().getStringArray(R.array.prayerNames);

        String format = activity.getString(R.string.hour_format);
        Locale locale = Locale.getDefault();
        new SimpleDateFormat(format, locale);

        Location location = PrayerSettings.lastLocation;
        if (location != null) {
            Date date = new Date();
            // Today's timestamp in milliseconds is split into four Hijri parts, which are passed
            // in order to the PrayerTimes constructor.
            int[] hijiri = HijriCalendar.toHijriParts(date.getTime());
            int convention = PrayerSettings.convention;
            int asrSchool = PrayerSettings.asrSchool;
            int[] weekends = null;

            // The country code is the key into countryWeekends. When an entry exists, its first two
            // values are applied through setMethod.
            String countryCode = TextBitmapUtils.getCountryCode(getActivity());

            prayerTimes = new PrayerTimes(hijiri[0], hijiri[1], hijiri[2], hijiri[3], location.getLatitude(), location.getLongitude(), convention, asrSchool);

            // A missing country code, map or entry each leave the method set by the constructor in
            // place.
            if (countryCode != null) {
                HashMap<String, int[]> adjustments = PrayerSettings.countryWeekends;
                if (adjustments != null && adjustments.get(countryCode) != null) {
                    weekends = PrayerSettings.countryWeekends.get(countryCode);
                }
                if (weekends != null) {
                    // Only the first two values of the entry are used, and the third argument is
                    // fixed at 2.
                    prayerTimes.setMethod(weekends[0], weekends[1], 2);
                }
            }

        } else {
            // The activity is finished and the method returns before loadSettings, so no adapter
            // is installed.
            Toast.makeText(getActivity(), "\u0995\u09cb\u09a8 \u09b2\u09cb\u0995\u09c7\u09b6\u09a8 \u09aa\u09be\u0993\u09df\u09be \u09af\u09be\u09df\u09a8\u09bf", Toast.LENGTH_LONG).show();
            activity.finish();
            return;
        }

        // loadSettings runs after any setMethod call and before the adapter first asks for times.
        prayerTimes.loadSettings();

        listView = getListView();
        listView.setDivider(null);
        setListAdapter(new PrayerTimeAdapter());
        Timber.d("timeadjact adapter done");
    }

    /**
     * Caches a row's child views in its tag, so findViewById runs only when the row is first
     * inflated.
     */
    public class ViewHolder {
        public TextView prayerLabel;
        public TextView timeLabel;
        public TextView adjustmentLabel;
        public Button plusButton;
        public Button minusButton;
    }

    /**
     * Carries one computed time; getItem overwrites time after construction.
     */
    public class PrayerTimeItem {
        public long time;

        public PrayerTimeItem(int time, int adjustment) {
            this.time = time;
        }

    }

    public class PrayerTimeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Fixed at six rows, matching the six cases in getItem and AdjustClickListener.
            return 6;
        }

        @Override
        public Object getItem(int position) {
            // A fresh item is built on every call, so the time always reflects the current
            // prayerTimes state.
            PrayerTimeItem item = new PrayerTimeItem(0, 0);
            Timber.d("Prayertimeutisl %s", prayerTimes.toString());
            // Positions map to Fajr, sunrise, Dhuhr, Asr, sunset and Isha in that order; any other
            // position would keep time 0.
            switch (position) {
                case 0:
                    item.time = prayerTimes.calcFajrTime();
                    break;
                case 1:
                    item.time = prayerTimes.calcSunriseTime();
                    break;
                case 2:
                    item.time = prayerTimes.calcDhuhrTime();
                    break;
                case 3:
                    item.time = prayerTimes.calcAsrTime();
                    break;
                case 4:
                    item.time = prayerTimes.calcSunsetTime();
                    break;
                case 5:
                    item.time = prayerTimes.calcIshaTime();
                    break;
            }

            App.settings.getAngle(position);
            return item;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;

            // A null convertView means a new row, so it is inflated and its holder filled;
            // otherwise the cached holder is reused.
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.fragment_time_adjustment, parent, false);
                viewHolder = new ViewHolder();

                viewHolder.prayerLabel = (TextView) convertView.findViewById(R.id.tvLblPrayer);
                viewHolder.timeLabel = (TextView) convertView.findViewById(R.id.tvLblTime);
                viewHolder.adjustmentLabel = (TextView) convertView.findViewById(R.id.tvAdj);

                viewHolder.plusButton = (Button) convertView.findViewById(R.id.btnPlus);
                viewHolder.minusButton = (Button) convertView.findViewById(R.id.btnMinus);

                convertView.setTag(viewHolder);

            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.prayerLabel.setText(prayerNames[position]);
            // The time is recomputed through getItem on every bind.
            viewHolder.timeLabel.setText(App.toBanglaTime(getContext(), ((PrayerTimeItem) getItem(position)).time));
            viewHolder.adjustmentLabel.setText(App.toBanglaNumber((int) App.settings.getAngle(position)));

            // Listeners are replaced on each bind because a recycled row may now show a different
            // position.
            viewHolder.plusButton.setOnClickListener(new AdjustClickListener(position, true));

            viewHolder.minusButton.setOnClickListener(new AdjustClickListener(position, false));

            return convertView;
        }

    }

    public class AdjustClickListener implements View.OnClickListener {
        public final int index;
        public final boolean increase;

        public AdjustClickListener(int index, boolean increase) {
            this.index = index;
            this.increase = increase;
        }

        @Override
        public void onClick(View v) {
            if (getActivity() != null) {
                // The current value for this row is read, moved by one and truncated to int, so
                // 2.0 becomes 3 on plus and 1 on minus.
                double adjustedAngle = App.settings.getAngle(index);

                adjustedAngle = increase ? adjustedAngle + 1 : adjustedAngle - 1;

                int adjustment = (int) adjustedAngle;
                SharedPreferences.Editor editor = PrayerSettings.preferences.edit();
                // Saved under "manual_adjustment" plus the index, such as "manual_adjustment3" for
                // the Asr row, then mirrored into the matching angle field.
                editor.putInt("manual_adjustment" + index, adjustment);
                editor.commit();
                switch (index) {
                    case 0:
                        PrayerSettings.angle0 = adjustment;
                        break;
                    case 1:
                        PrayerSettings.angle1 = adjustment;
                        break;
                    case 2:
                        PrayerSettings.angle2 = adjustment;
                        break;
                    case 3:
                        PrayerSettings.angle3 = adjustment;
                        break;
                    case 4:
                        PrayerSettings.angle4 = adjustment;
                        break;
                    case 5:
                        PrayerSettings.angle5 = adjustment;
                        break;
                }
            }

            // Reloading settings and then invalidating the visible rows makes getView run again,
            // so the times and adjustment labels are redrawn.
            prayerTimes.loadSettings();

            listView.invalidateViews();
        }
    }
}

/*
 * Builds a dialog that lists apps with a name, a description and an icon for each, and adds a
 * contribute button and a clickable image. onCreateDialog inflates the layout and keeps the
 * inflater in mInflater, which the nested adapter reuses for every row. It wires a tap on a row to
 * open the URL at the same index in the urls array. A row position indexes the adapter's three
 * arrays and the urls array, so all four resources must stay in the same order.
 */
package app.about;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.util.StringHelper;

import com.veltenia.salatbn.R;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import timber.log.Timber;

/**
 * Dialog fragment listing other apps.
 */

public class AboutDialogFragment extends DialogFragment {

    /**
     * Assigned in onCreateDialog before the adapter is built; AppListAdapter.getView inflates
     * through it, so the adapter only works once the dialog has been created.
     */
    public LayoutInflater mInflater;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final Activity activity = getActivity();
        mInflater = activity.getLayoutInflater();
        // Inflated with no parent because the AlertDialog supplies the container through setView
        // below.
        final View view = mInflater.inflate(R.layout.about_more_app, null);
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        ListView list = view.findViewById(R.id.list);
        Button btnContribute = view.findViewById(R.id.contribute);
        btnContribute.setOnClickListener(new ContributeClickListener(activity));
        // Indexed by the tapped row position. If it has fewer entries than appNames, tapping a
        // later row throws ArrayIndexOutOfBoundsException.
        final String[] urls = getResources().getStringArray(R.array.urls);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(urls[position]));
                // ActivityNotFoundException is caught when no installed app can view the URL, so a
                // tap only prints the stack trace.
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
        // The divider line is removed, but a 20-pixel divider height keeps a blank gap between
        // rows.
        list.setDivider(null);
        list.setDividerHeight(20);
        list.setAdapter(new AppListAdapter(getActivity()));

        ImageView ivVelteNia = view.findViewById(R.id.ivVelteNia);
        ivVelteNia.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // This start is not wrapped in a catch, so ActivityNotFoundException propagates if
                // no app can view the link.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.fb_page))));
            }
        });

        builder.setView(view);

        return builder.create();
    }

    /**
     * Three parallel arrays feed the rows. getCount uses only appNames, so descriptions and icons
     * need at least as many entries. With the seven icons listed, an eighth app name would throw
     * when row 8 is drawn.
     */
    public class AppListAdapter extends ArrayAdapter<String> {
        public final String[] appNames;
        public final String[] descriptions;
        public final int[] icons;

        public AppListAdapter(Context context) {
            // The superclass item list stays empty; getCount and getView are overridden, so rows
            // come from the arrays below.
            super(context, R.layout.about_app_row, R.id.tvAppNames);
            descriptions = getResources().getStringArray(R.array.description);
            appNames = getResources().getStringArray(R.array.appsName);
            icons = new int[] {
                    R.drawable.quran,
                    R.drawable.quran,
                    R.drawable.hisnul_bn,
                    R.drawable.islamic_quiz,
                    R.drawable.hadith,
                    R.drawable.hisnul,
                    R.drawable.muslim_scholars
            };
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            long startTime = SystemClock.uptimeMillis();
            // A new row is inflated on every call and convertView is ignored. Passing the parent
            // with attachToRoot false applies the list's layout params without attaching the row.
            View vgAppRow = mInflater.inflate(R.layout.about_app_row, parent, false);
            ImageView imgAppIcon = vgAppRow.findViewById(R.id.ivAppIcons);
            TextView tvAppNames = vgAppRow.findViewById(R.id.tvAppNames);
            TextView tvAppDescriptions = vgAppRow.findViewById(R.id.tvAppDescriptions);

            tvAppNames.setText(appNames[position]);
            tvAppDescriptions.setText(descriptions[position]);
            imgAppIcon.setImageResource(icons[position]);
            // Logs the row position and the milliseconds spent building the row since startTime.
            Timber.d("Time devgetview %d, %d ms", position, StringHelper.elapsedSince(startTime));
            return vgAppRow;
        }

        @Override
        public int getCount() {
            return appNames.length;
        }
    }
}

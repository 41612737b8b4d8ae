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

import f.b.k.g_2;

/**
 * Dialog fragment listing other apps.
 */

public class AboutDialogFragment extends f.k.a.c {

    public LayoutInflater mInflater;

    @Override
    public Dialog f(Bundle savedInstanceState) {

        final Activity activity = h();
        mInflater = activity.getLayoutInflater();
        final View view = mInflater.inflate(R.layout.about_more_app, null);
        final g_2.a builder = new g_2.a(activity);
        ListView list = view.findViewById(R.id.list);
        Button btnContribute = view.findViewById(R.id.contribute);
        // urls is indexed by list position, so R.array.urls must be in the same order as appsName
        // and have at least as many entries.
        final String[] urls = r().getStringArray(R.array.urls);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(urls[position]));
                try {
                    a(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
        // Order matters: setDivider(null) resets the divider height to zero, so the height has to
        // be set after it.
        list.setDivider(null);
        list.setDividerHeight(20);
        list.setAdapter(new AppListAdapter(h()));

        ImageView ivVelteNia = view.findViewById(R.id.ivVelteNia);
        ivVelteNia.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                a(new Intent("android.intent.action.VIEW", Uri.parse(a(R.string.fb_page))));
            }
        });

        builder.a.w = view;
        builder.a.v = 0;
        builder.a.x = false;

        return builder.a();
    }

    /**
     * Parallel arrays: row i shows appNames[i], descriptions[i] and icons[i]. getCount uses
     * appNames.length, so the other two arrays need at least that many entries, or getView throws
     * ArrayIndexOutOfBoundsException.
     */
    public class AppListAdapter extends ArrayAdapter<String> {
        public final String[] appNames;
        public final String[] descriptions;
        public final int[] icons;

        public AppListAdapter(Context context) {
            super(context, R.layout.about_app_row, R.id.tvAppNames);
            descriptions = r().getStringArray(R.array.description);
            appNames = r().getStringArray(R.array.appsName);
            // There are seven entries, and the first two use the same image. The order must match
            // the appsName resource.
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
            // A new row is inflated on every call, and convertView is never reused.
            View vgCampusRow = mInflater.inflate(R.layout.about_app_row, parent, false);
            ImageView imgAppIcon = vgCampusRow.findViewById(R.id.ivAppIcons);
            TextView tvAppNames = vgCampusRow.findViewById(R.id.tvAppNames);
            TextView tvAppDescriptions = vgCampusRow.findViewById(R.id.tvAppDescriptions);

            tvAppNames.setText(appNames[position]);
            tvAppDescriptions.setText(descriptions[position]);
            imgAppIcon.setImageResource(icons[position]);
            k.a.a.c.a("Time devgetview %d, %d ms", new Object[]{position, StringHelper.elapsedSince(startTime)});
            return vgCampusRow;
        }

        @Override
        public int getCount() {
            return appNames.length;
        }
    }
}

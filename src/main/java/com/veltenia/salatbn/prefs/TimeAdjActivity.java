/*
 * Shows the time adjustment screen in the same layout and container used by the settings screen,
 * under the same settings title text, hosting a TimeAdjustmentFragment. Unlike the settings screen
 * it keeps the default back behaviour, so no result code is set when it closes; the toolbar home
 * item just triggers that back behaviour.
 */
package com.veltenia.salatbn.prefs;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import app.ui.BaseActivity;
import app.location.TimeAdjustmentFragment;

import com.veltenia.salatbn.R;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import timber.log.Timber;

public class TimeAdjActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_settings);

        Timber.d("timeadj activity started", new Object[0]);

        setupToolbar();

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }


        TextView tvToolbarTitle = findViewById(R.id.tvToolbarTitle);
        tvToolbarTitle.setText(R.string.settings);


        TimeAdjustmentFragment fragment = new TimeAdjustmentFragment();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.add(R.id.settinsFragment, fragment, "timeAdj_fragment");
        // Committed only on first creation; after recreation the restored fragment is reused
        // rather than adding a second one.
        if (savedInstanceState == null) transaction.commit();



    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Forwards home to the default back handling, which sets no result here.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_settings, menu);
        return true;
    }

}

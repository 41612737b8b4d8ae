/*
 * Shows the settings screen. onCreate inflates the settings layout, hides the action bar title in
 * favour of the layout's own toolbar title text, and adds a SettingsFragment into the
 * settinsFragment container. Leaving through the back button or the toolbar home item sets result
 * code 1 and finishes the activity.
 */
package com.veltenia.salatbn.prefs;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import app.ui.BaseActivity;
import app.location.SettingsFragment;

import com.veltenia.salatbn.R;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import timber.log.Timber;

public class SettingsActivity extends BaseActivity {

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_settings);
        Timber.d("settings activity started", new Object[0]);

        setupToolbar();

        // The action bar can be absent, so it is checked before use.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        TextView tvToolbarTitle = findViewById(R.id.tvToolbarTitle);
        tvToolbarTitle.setText(R.string.settings);

        // add SettingsFragment
        SettingsFragment settingsFragment = new SettingsFragment();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.add(R.id.settinsFragment, settingsFragment, "settingsfragment");
        // The fragment is built every time but only committed on first creation; after recreation
        // the fragment manager restores the fragment it already held, and a second commit would
        // add a duplicate.
        if (savedInstanceState == null) transaction.commit();


    }

    @Override
    public void onBackPressed() {
        // Result code 1 is returned to the caller on every exit through this method, including the
        // home item below.
        setResult(1);
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_settings, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Home goes through onBackPressed so it sets the same result code as the back button.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

}

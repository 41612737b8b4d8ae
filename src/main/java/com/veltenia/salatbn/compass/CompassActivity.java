/*
 * Shows the compass screen. It sets the compass layout and a toolbar with an Up button, then adds
 * a CompassFragment into the content frame. When PrayerSettings holds no last location, it shows a
 * long toast and closes right away.
 */
package com.veltenia.salatbn.compass;

import android.os.Bundle;
import android.view.Menu;
import android.widget.Toast;

import app.ui.BaseActivity;
import app.compass.CompassFragment;
import app.location.PrayerSettings;

import com.veltenia.salatbn.R;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class CompassActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compass);
        setupToolbar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // A null tag is passed, so the fragment can only be found again by its container id.
        transaction.add(R.id.flContent, new CompassFragment(), null);
        transaction.commit();
        // The check comes after the commit, so the fragment is still added before finish() closes
        // the activity.
        if(PrayerSettings.lastLocation == null) {
            Toast.makeText(this, "কোন সেভকৃত লোকেশন নেই", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating any items here.
        return true;
    }
}

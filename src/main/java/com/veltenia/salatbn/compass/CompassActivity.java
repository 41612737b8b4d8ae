package com.veltenia.salatbn.compass;

import android.os.Bundle;
import android.view.Menu;
import android.widget.Toast;

import app.BaseActivity;
import app.compass.CompassFragment;
import app.location.PrayerSettings;

import com.veltenia.salatbn.R;

import f.k.a.a;
import f.k.a.k_2;
import f.k.a.t;

public class CompassActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compass);
        setupToolbar();
        i().c(true);
        k_2 manager = (k_2) f();
        t transaction = new a(manager);
        transaction.a(R.id.flContent, new CompassFragment(), null);
        transaction.a();
        // The fragment is committed before this check, so with no saved location the message
        // appears and the activity closes right after creation.
        if(PrayerSettings.lastLocation == null) {
            Toast.makeText(this, "কোন সেভকৃত লোকেশন নেই", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
}

package com.veltenia.salatbn.main;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.BaseActivity;
import app.home.PrayerPageFragment;
import app.home.QuranActivity;
import app.home.RateLaterListener;
import app.home.RateNoThanksListener;
import app.home.SalatTimesFragment;
import app.home.SuraListFragment;
import app.location.PrayerSettings;
import app.util.StringHelper;

import com.veltenia.salatbn.App;
import com.veltenia.salatbn.R;

import f.b.k.g_2;
import f.k.a.j_2;
import f.k.a.q;

import k.a.a.c;

public class MainActivity extends BaseActivity {

    public SalatTimesFragment prayerFragment;
    /**
     * Sets the toolbar title for the selected page. Page 0 shows the salat title, page 2 the sura
     * title, and the middle page the last saved city.
     */
    public final ViewPager.m pageChangeListener = new ViewPager.m() {
        @Override
        public void b(int i) {
            if (i() != null)
                i().d(false);

            if (i == 2) {
                i().c(true);
                toolbarTitle.setText("সূরা");
            } else if (i == 0) {
                toolbarTitle.setText("সালাত");
                i().c(true);
            } else {
                i().c(false);
                toolbarTitle.setText(PrayerSettings.lastCity);
            }
        }
    };

    // Stores the rating dialog state in the default shared preferences
    public static void setShowRatingDialog(MainActivity activity, int value, Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("show_rating_dialog", value).apply();
    }

    @Override
    public void onBackPressed() {
        // Back from either side page returns to the middle page. Only on the middle page does back
        // fall through to i.a().
        if (viewPager.getCurrentItem() != 1) {
            viewPager.setCurrentItem(1);
        } else {
            i.a();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        long start = SystemClock.uptimeMillis();
        setContentView(R.layout.layout_activity_main);
        c.a("Time MainAct onc setcon %d ms", new Object[]{StringHelper.elapsedSince(start)});

        // Created once here and handed out by the adapter for page 1. The location update in
        // onOptionsItemSelected therefore reaches the instance the pager shows.
        prayerFragment = new SalatTimesFragment();

        viewPager = findViewById(R.id.pager);
        setupToolbar();
        viewPager.setAdapter(new MainPagerAdapter(f()));
        viewPager.a(pageChangeListener);
        viewPager.setCurrentItem(1);

        if (App.showRating) {
            g_2.a builder = new g_2.a(this);
            builder.a.f = getString(R.string.ratingtext);
            builder.a.h = getString(R.string.ratingmessage);
            builder.a.o = false;
            builder.b(getString(R.string.rate), new QuranActivity(this, this));
            builder.a.m = getString(R.string.ratelater);
            builder.a.n = new RateLaterListener(this, this);
            builder.a(getString(R.string.ratenothanks), new RateNoThanksListener(this, this));
            builder.b();

            // Cleared so that recreating this activity does not show the dialog again unless the
            // flag is set once more.
            App.showRating = false;
        }

        String oldVal = PrayerSettings.lastCity;
        // The first title is the last city, matching the middle page selected at start.
        toolbarTitle.setText(oldVal);

        c.a("Time MainAct oncreate %d ms", new Object[]{StringHelper.elapsedSince(start)});
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.locUpdate) {
            prayerFragment.setupLocationRequest();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Click handler for the page icons. Any other id leaves the current page unchanged.
     */
    public void setPage(View v) {
        if (v.getId() == R.id.ivSalat) {
            viewPager.setCurrentItem(0);
        } else if (v.getId() == R.id.ivSura) {
            viewPager.setCurrentItem(2);
        }
    }

    public class MainPagerAdapter extends q {

        public MainPagerAdapter(j_2 fm) {
            super(fm);
        }

        @Override
        public Fragment b(int i) {
            switch (i) {
                case 0:
                    return PrayerPageFragment.newInstance(2);
                case 1:
                    return prayerFragment;
                case 2:
                    return new SuraListFragment();
            }
            // Unreachable while the count stays 3. Adding a page needs both a new case here and a
            // larger count.
            return null;
        }

        @Override
        public int a() {
            return 3;
        }
    }
}

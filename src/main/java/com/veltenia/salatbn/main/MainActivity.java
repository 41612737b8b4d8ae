/*
 * Hosts a three-page ViewPager that opens on the middle page, a SalatTimesFragment held in
 * prayerFragment. A chapter list sits on the left and a SuraListFragment on the right. A
 * page-change listener retitles the toolbar and toggles its Up button for each page, and back
 * returns to the middle page. setPage jumps to a side page from two icon views. The location menu
 * item is forwarded to prayerFragment, which the adapter keeps pointed at the instance the pager
 * actually shows. On create, a rating dialog is shown when App.showRating is set.
 */
package com.veltenia.salatbn.main;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.ui.BaseActivity;
import app.home.ChapterListFragment;
import app.home.RateClickListener;
import app.home.OptionThreeClickListener;
import app.home.OptionTwoClickListener;
import app.home.SalatTimesFragment;
import app.home.SuraListFragment;
import app.location.PrayerSettings;
import app.util.StringHelper;

import com.veltenia.salatbn.App;
import com.veltenia.salatbn.R;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import timber.log.Timber;

public class MainActivity extends BaseActivity {

    public SalatTimesFragment prayerFragment;
    public final ViewPager.SimpleOnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int i) {
            // Titles are shown through titleView rather than the action bar's own title, which is
            // hidden on every page change.
            if (getSupportActionBar() != null)
                getSupportActionBar().setDisplayShowTitleEnabled(false);

            // Pages 0 and 2 show the Up button with a fixed title. Page 1, the middle, hides Up
            // and shows PrayerSettings.lastCity.
            if (i == 2) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                titleView.setText("সূরা");
            } else if (i == 0) {
                titleView.setText("সালাত");
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            } else {
                getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                titleView.setText(PrayerSettings.lastCity);
            }
        }
    };

    // Stores the rating dialog state in the default shared preferences
    public static void saveShowRatingDialog(MainActivity activity, int value, Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("show_rating_dialog", value).apply();
    }

    @Override
    public void onBackPressed() {
        // Back from either side page returns to the middle page. Only on the middle page does back
        // fall through to the default handling.
        if (viewPager.getCurrentItem() != 1) {
            viewPager.setCurrentItem(1);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts the timing that the two debug logs report in milliseconds.
        long start = SystemClock.uptimeMillis();
        setContentView(R.layout.layout_activity_main);
        Timber.d("Time MainAct onc setcon %d ms", StringHelper.elapsedSince(start));

        // Created before the adapter so that getItem(1) can hand out this instance.
        prayerFragment = new SalatTimesFragment();

        viewPager = findViewById(R.id.pager);
        setupToolbar();
        viewPager.setAdapter(new MainPagerAdapter(getSupportFragmentManager()));
        viewPager.addOnPageChangeListener(pageChangeListener);
        // Starting on page 1 makes the prayer times the first page shown, with one page on each
        // side.
        viewPager.setCurrentItem(1);

        if (App.showRating) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.ratingtext));
            builder.setMessage(getString(R.string.ratingmessage));
            // The dialog is not cancelable, so it only closes through one of its three buttons.
            builder.setCancelable(false);
            builder.setPositiveButton(getString(R.string.rate), new RateClickListener(this, this));
            builder.setNeutralButton(getString(R.string.ratelater), new OptionThreeClickListener(this, this));
            builder.setNegativeButton(getString(R.string.ratenothanks), new OptionTwoClickListener(this, this));
            builder.show();

            // The flag is cleared after showing, so a later onCreate does not show the dialog
            // again unless the flag is set anew.
            App.showRating = false;
        }

        // Sets the middle page's title directly, matching what onPageSelected gives page 1.
        titleView.setText(PrayerSettings.lastCity);

        Timber.d("Time MainAct oncreate %d ms", StringHelper.elapsedSince(start));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.locUpdate) {
            // Relies on prayerFragment, which instantiateItem keeps pointing at the fragment the
            // pager holds.
            prayerFragment.setupLocationRequest();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    public void setPage(View v) {
        // Views with any other id leave the page unchanged.
        if (v.getId() == R.id.ivSalat) {
            viewPager.setCurrentItem(0);
        } else if (v.getId() == R.id.ivSura) {
            viewPager.setCurrentItem(2);
        }
    }

    public class MainPagerAdapter extends FragmentPagerAdapter {

        public MainPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            // Positions match the 3 returned by getCount. Position 0 gets a ChapterListFragment
            // built with argument 2.
            switch (i) {
                case 0:
                    return ChapterListFragment.newInstance(2);
                case 1:
                    return prayerFragment;
                case 2:
                    return new SuraListFragment();
            }
            return null;
        }

        // After a recreation the pager keeps its restored page 1 instead of calling getItem, so
        // that instance replaces the one made in onCreate.
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object fragment = super.instantiateItem(container, position);
            if (position == 1) {
                prayerFragment = (SalatTimesFragment) fragment;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 3;
        }
    }
}

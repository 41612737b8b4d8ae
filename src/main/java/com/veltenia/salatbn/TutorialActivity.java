/*
 * Three-page tutorial shown in a ViewPager, with one button that advances the pages and closes the
 * activity on the last one. The page listener and the click handler both treat index 2 as the last
 * page, which must stay in step with the 3 returned by getCount.
 */
package com.veltenia.salatbn;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.ui.BaseActivity;
import app.ui.TutorialFragment;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public class TutorialActivity extends BaseActivity {

    public ViewPager viewPager;
    public Button nextButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);

        viewPager = findViewById(R.id.vpTutorial);
        // FragmentPagerAdapter keeps the pages it has created in the support FragmentManager and
        // calls getItem only for pages it does not already hold.
        viewPager.setAdapter(new TutorialPagerAdapter(getSupportFragmentManager()));

        nextButton = findViewById(R.id.btnNextTut);
        nextButton.setText(getResources().getString(R.string.next_tut));

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {

                // Swiping to the last page also switches the label to done, so the label follows
                // the page however it was reached.
                if (position == 2) {
                    nextButton.setText(getResources().getString(R.string.done_tut));
                } else {
                    nextButton.setText(getResources().getString(R.string.next_tut));
                }

            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // On the last page the click finishes the activity. On other pages setCurrentItem
                // moves one page ahead and fires onPageSelected, which updates the label.
                if (viewPager.getCurrentItem() == 2) {
                    TutorialActivity.this.finish();
                }
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);

            }
        });
    }

    public class TutorialPagerAdapter extends FragmentPagerAdapter {

        public TutorialPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {

            // Each page is a fresh TutorialFragment given its index, 0 to 2, under "page".
            Fragment fragment = new TutorialFragment();
            Bundle args = new Bundle();
            args.putInt("page", i);
            fragment.setArguments(args);

            return fragment;
        }

        @Override
        public int getCount() {

            return 3;
        }
    }
}

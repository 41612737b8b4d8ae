/*
 * Shows one tafsir page per ayah of a single surah in a swipeable pager, opened at the ayah given
 * in the launching intent. onCreate reads the surah index, ayah and tafsir type from the intent
 * and sets the toolbar title from the tafsir type. It then attaches the adapter, which reads the
 * idNum and tafsirType fields each time it builds a page.
 */
package com.veltenia.salatbn.viewerpage;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.ui.BaseActivity;
import app.audio.data.AudioUtils;
import app.salat.SalatNames;
import app.salat.detail.TafsirFragment;

import com.veltenia.salatbn.R;

import timber.log.Timber;

public class TafsirActivity extends BaseActivity {

    public TafsirPagerAdapter pagerAdapter;
    public ViewPager tafsirPager;

    public int page;               // current page type
    public int idNum;              // chapter or juz num
    public int ayaIndex;           // current ayah

    public int tafsirType;          // current tafsir type

    public class TafsirPagerAdapter extends FragmentStatePagerAdapter {

        public TafsirPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            Timber.d("tafsiract getcount %d %d", idNum, SalatNames.SURAHS[idNum].ayahCount);
            // There is one page per ayah plus one more, so positions run from 0 to ayahCount; a
            // surah with 7 ayahs gives 8 pages. idNum indexes SURAHS directly, so it must be a
            // valid array index.
            return SalatNames.SURAHS[idNum].ayahCount + 1;
        }

        @Override
        public Fragment getItem(int position) {
            // Each page gets a new fragment whose arguments carry the surah index, the pager
            // position as the ayah, and the tafsir type.
            Fragment fragment = new TafsirFragment();
            Bundle args = new Bundle();
            args.putInt("idnum", idNum);
            args.putInt("AYA", position);
            args.putInt("tafsir", tafsirType);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (position < getCount())
                return AudioUtils.getAyahTitle(TafsirActivity.this, idNum, position);
            else
                return "";
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_tafsir);
        setupToolbar();

        Intent intent = getIntent();
        page = intent.getIntExtra("page", 1);
        idNum = intent.getIntExtra("idnum", 1);
        ayaIndex = intent.getIntExtra("AYA", 1);

        // ** toolbar
        tafsirType = intent.getIntExtra("tafsir", 1);
        // Type 1 selects the zakariya string; any other value selects bayaan.
        String name = this.getString(tafsirType == 1 ? R.string.zakariya : R.string.bayaan);
        titleView.setText(name);

        pagerAdapter = new TafsirPagerAdapter(getSupportFragmentManager());

        tafsirPager = (ViewPager) findViewById(R.id.viewpager);
        tafsirPager.setAdapter(pagerAdapter);
        // The ayah extra is used directly as the pager position, so with the default of 1 the
        // pager opens on its second page.
        tafsirPager.setCurrentItem(ayaIndex);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_viewer, menu);
        return true;
    }

}

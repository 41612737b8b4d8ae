/*
 * Hosts a pager of surah or salat pages chosen by the page type: type 1 shows surahs with a play
 * button and an audio bar, and any other type shows salat names. onCreate restores page and idNum
 * from saved state or the intent, builds the adapter and moves to idNum. The page-change listener
 * then keeps the toolbar title and the audio player's start surah in step with the visible page.
 * The audio bar and player are only built for type 1, 500 ms after onCreate, so they are null
 * until then; the listener, toggleAudioBar and onDestroy check for null first. highlightAyah and
 * clearHighlight reach into the current SingleSuraFragment's adapter to mark ayah rows.
 */
package com.veltenia.salatbn.viewerpage;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.util.StringHelper;
import app.ui.BaseActivity;
import app.audio.AudioPlayController;
import app.salat.SalatNames;
import app.salat.detail.SingleSalatFragment;
import app.salat.detail.SingleSuraFragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.veltenia.salatbn.R;
import com.veltenia.salatbn.audio.AudioStatusBar;

import timber.log.Timber;

public class ViewerActivity extends BaseActivity {

  public ViewerPagerAdapter pagerAdapter;

  public int page; // current page type
  public int idNum; // chapter or juz num

  public FloatingActionButton playButton;
  public AudioStatusBar audioStatusBar;
  public AudioPlayController audioPlayer;

  public TextView toolbarTitle;

  public final ViewPager.SimpleOnPageChangeListener pageChangeListener
      = new ViewPager.SimpleOnPageChangeListener() {
    @Override public void onPageSelected(int position) {
      if (getSupportActionBar() != null) {
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      }

      // The new position indexes the surah table for page type 1 and is passed to getSalatName
      // otherwise.
      if (page == 1) {
        toolbarTitle.setText(SalatNames.SURAHS[position].name);
      } else {
        toolbarTitle.setText(SalatNames.getSalatName(position));
      }

      // Each page change points the player at the new surah, with start and end ayah reset to 0.
      // Playback stops only while the audio bar shows paused.
      if (audioPlayer != null) {
        // audioPlayer is only created for page type 1, so on salat pages this block is skipped;
        // startSura takes the number stored in SURAHS[position], not the position itself.
        audioPlayer.startSura = SalatNames.SURAHS[position].number;
        audioPlayer.startAyah = 0;
        audioPlayer.endAyah = 0;
        Timber.d("Audio setPaging %d, %d:%d", 0, audioPlayer.startSura, audioPlayer.startAyah);
        if (audioStatusBar.getCurrentMode() == AudioStatusBar.MODE_PAUSED) {
          audioPlayer.stopPlayback();
        }
      }
    }
  };

  @Override public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.menu_viewer, menu);
    return true;
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Start time for the timing log at the end of onCreate.
    long start = SystemClock.uptimeMillis();
    setContentView(R.layout.layout_activity_viewer);

    viewPager = (ViewPager) findViewById(R.id.pager);

    setupToolbar();
    toolbarTitle = (TextView) findViewById(R.id.tvToolbarTitle);

    // Saved state takes precedence over the intent, so a recreated activity returns to the page it
    // saved; without either, the defaults are page type 2 and index 0.
    if (savedInstanceState != null) {
      page = savedInstanceState.getInt("page");
      idNum = savedInstanceState.getInt("idnum");
    } else {
      Intent intent = getIntent();
      page = intent.getIntExtra("page", 2);
      idNum = intent.getIntExtra("idnum", 0);
    }

    Timber.d("viewact %d %d", page, idNum);

    if (page == 1) {
      playButton = (FloatingActionButton) findViewById(R.id.btnPlay);
      playButton.setVisibility(View.VISIBLE);

      playButton.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View view) {
          toggleAudioBar();
        }
      });

      final RelativeLayout activity_viewer = (RelativeLayout) findViewById(R.id.activity_viewer);

      activity_viewer.postDelayed(new Runnable() {
        @Override public void run() {
          long now = SystemClock.uptimeMillis();
          audioStatusBar =
              (AudioStatusBar) LayoutInflater.from(ViewerActivity.this)
                  .inflate(R.layout.audiostatusbar, null);

          // The bar spans the full width at the bottom of the root layout and is 48 dp tall,
          // converted to pixels for the screen density; at density 2.0 that is 96 px.
          RelativeLayout.LayoutParams linearParams = new RelativeLayout.LayoutParams(
              RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
          linearParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
          linearParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48,
              getResources().getDisplayMetrics());

          activity_viewer.addView(audioStatusBar, linearParams);

          // The player starts at the surah number for idNum, the index the pager opens on, with
          // start and end ayah 0, matching what the page listener sets on later page changes.
          audioPlayer = new AudioPlayController(ViewerActivity.this,
              audioStatusBar,
              SalatNames.SURAHS[idNum].number,
              0,
              0
          );
          Timber.d("time postdelayed %d ms", StringHelper.elapsedSince(now));
        }
      }, 500);

      toolbarTitle.setText(SalatNames.SURAHS[idNum].name);
    } else {
      // Salat pages get their title from getSalatName and have no play button or audio bar.
      toolbarTitle.setText(SalatNames.getSalatName(idNum));
    }

    if (getSupportActionBar() != null) {
      getSupportActionBar().setDisplayShowTitleEnabled(false);
    }
    pagerAdapter = new ViewerPagerAdapter(getSupportFragmentManager());
    viewPager.setAdapter(pagerAdapter);
    viewPager.addOnPageChangeListener(pageChangeListener);

    // idNum is used as the pager position, so for surah pages it is an index into SURAHS, not the
    // surah number.
    viewPager.setCurrentItem(idNum);

    Timber.d("Time viewact oncrt %d ms", StringHelper.elapsedSince(start));
  }

  @Override public void onDestroy() {
    // The player is null if the activity closes before the delayed setup ran, or on salat pages.
    if (audioPlayer != null) {
      audioPlayer.release();
    }
    super.onDestroy();
  }

  @Override public void onSaveInstanceState(Bundle outState) {
    // Saved under the same keys that onCreate reads back.
    outState.putInt("page", page);
    outState.putInt("idnum", idNum);
    super.onSaveInstanceState(outState);
  }

  /**
   * Starts true, so the first toggle takes the branch that moves the bar to translation 0.
   */
  public boolean barVisible = true;

  public void toggleAudioBar() {
    if (audioStatusBar != null) {
      // When barVisible is true, the bar animates to translation 0 and the play button slides
      // right by twice its height. When it is false, the bar slides down by its own height and the
      // button returns to 0. The flag then flips.
      audioStatusBar.animate().translationY(barVisible ? 0 : audioStatusBar.getHeight())
          .setDuration(250)
          .start();
      audioStatusBar.setVisibility(View.VISIBLE);
      playButton.animate().translationX(barVisible ? (playButton.getHeight() * 2) : 0)
          .setDuration(250)
          .start();
      barVisible = !barVisible;
    }
  }

  public void highlightAyah(int surah, int ayah) {

    // mapSurahIndex turns the surah number into a pager position, and getCurrentItem reads that
    // position back for the fragment lookup.
    viewPager.setCurrentItem(SalatNames.mapSurahIndex(surah));

    int position = viewPager.getCurrentItem();
    // Must only be called for surah pages, since the fragment is cast to SingleSuraFragment;
    // nothing is changed when no fragment is found.
    SingleSuraFragment f = (SingleSuraFragment) this.pagerAdapter.getFragmentAt(position);

    if (f != null) {

      Timber.d("highlight f %d %d %d:%d", f.chapterId, SalatNames.mapSurahIndex(surah) + 1, surah,
          ayah);

      // Select the ayah in the list and redraw it.
      SingleSuraFragment.SuraAdapter adapter = f.getAyahAdapter();
      // Clearing first leaves the requested ayah as the only selected row; the ayah value is used
      // directly as the list position.
      adapter.clearSelection();
      if (!adapter.selectedPositions.get(ayah, false)) {
        adapter.selectedPositions.put(ayah, true);
        adapter.notifyItemChanged(ayah);
      }

      LinearLayoutManager layoutManager = f.layoutManager;
      // The RecyclerView call runs unless a layout manager exists and already shows ayah first.
      if (layoutManager == null || ayah != layoutManager.findFirstVisibleItemPosition()) {
        RecyclerView recyclerView = f.recyclerView;
        if (recyclerView != null) {
          recyclerView.scrollToPosition(ayah);
        }
      }
    }
  }

  public void highlightSelectedItem(boolean highlight) {
    SingleSuraFragment f = (SingleSuraFragment) this.pagerAdapter.getFragmentAt(viewPager.getCurrentItem());
    if (f != null) {
      if (highlight) {
        Timber.d("highLightSelectedItem");
      } else
        Timber.d("unHighLightSelectedItem");
    }
  }

  /**
   * Calls clearSelection on the current page's ayah adapter, and skips this when no fragment is
   * found.
   */
  public void clearHighlight() {
    SingleSuraFragment f = (SingleSuraFragment) this.pagerAdapter.getFragmentAt(viewPager.getCurrentItem());
    if (f != null) f.getAyahAdapter().clearSelection();
  }

  // update fragments
  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    Timber.tag("onActivityResult").d("onActivityResult");
    // Only request 324 with result 1 refreshes the current page. Any fragment that is not a
    // SingleSuraFragment is treated as a SingleSalatFragment.
    switch (requestCode) {
      case 324:
        switch (resultCode) {
          case 1:
            // Only the fragment at the current pager position is refreshed.
            Fragment f = this.pagerAdapter.getFragmentAt(viewPager.getCurrentItem());
            if (f != null) {
              if (f instanceof SingleSuraFragment) {
                ((SingleSuraFragment) f).getAyahAdapter().notifyDataSetChanged();
              } else {
                ((SingleSalatFragment) f).getSalatAdapter().notifyDataSetChanged();
              }
            }
            break;
        }
      default:
        break;
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  public class ViewerPagerAdapter extends app.viewer.ViewerPagerAdapter {
    @Override public int getCount() {
      // 13 pages for page type 2, and 38 for any other type, surah pages included.
      return page == 2 ? 13 : 38;
    }

    public ViewerPagerAdapter(FragmentManager fm) {
      super(fm);
    }

    public ViewerActivity getActivity() {
      return ViewerActivity.this;
    }

    @Override public CharSequence getPageTitle(int position) {
      return "gaga";
    }
  }
}

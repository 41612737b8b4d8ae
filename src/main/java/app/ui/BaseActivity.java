/*
 * Base for screens that share a toolbar, one options menu and a Calligraphy-wrapped context.
 * onCreate opens the verse database on a background task and stores it in the shared
 * VerseDatabase.instance. onCreateOptionsMenu inflates menu_base, and onOptionsItemSelected turns
 * each item into a dialog, fragment or activity launch. Subclasses call setupToolbar once their
 * layout is set, because it looks up views by id.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.database.SQLException;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import app.about.AboutDialogFragment;
import app.about.ContributeClickListener;
import app.about.DismissClickListener;
import app.about.FoundationClickListener;
import app.about.RatePromptListener;
import app.about.ShareAppListener;
import app.salat.VerseDatabase;

import com.veltenia.salatbn.R;
import com.veltenia.salatbn.compass.CompassActivity;
import com.veltenia.salatbn.prefs.SettingsActivity;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import timber.log.Timber;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public abstract class BaseActivity extends AppCompatActivity {
  public TextView titleView;
  public ViewPager viewPager;

  /**
   * Needs a layout containing R.id.toolbar and R.id.tvToolbarTitle, so call it after
   * setContentView.
   */
  public void setupToolbar() {
    Toolbar toolbar =
      findViewById(R.id.toolbar);
    // install the toolbar as the support action bar
    setSupportActionBar(toolbar);
    if (getSupportActionBar() != null) {
      getSupportActionBar().setDisplayShowTitleEnabled(true);
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
    // Kept so subclasses can set their own title text in place of the action bar title.
    titleView =
      findViewById(R.id.tvToolbarTitle);
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        // The toolbar's up arrow behaves exactly like the back button.
        onBackPressed();
        break;

      case R.id.contribute: {
        // Inflated with no parent, so the root's layout_ attributes are not applied; the window
        // size is set explicitly further down.
        View view = LayoutInflater.from(this)
          .inflate(R.layout.fragment_contribute, null);
        view.findViewById(R.id.action)
          .setOnClickListener(
            new ContributeClickListener(this)
          );
        view.findViewById(R.id.btnPlaystore)
          .setOnClickListener(
            new FoundationClickListener(this)
          );
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // custom view, cancelable
        builder.setView(view);
        // The inflated view is passed here. The about case below does the reverse and passes a
        // layout id.
        builder.setCancelable(true);
        // The dialog is created before the close button is wired, because DismissClickListener
        // needs the dialog instance.
        AlertDialog dialog = builder.create();
        view.findViewById(R.id.close)
          .setOnClickListener(
            new DismissClickListener(dialog)
          );
        final Window window = dialog.getWindow();
        // Bottom gravity plus the slide animation style make the dialog behave like a bottom
        // sheet.
        window.getAttributes().gravity =
          Gravity.BOTTOM;
        window.setWindowAnimations(
          R.style.BottomSheetDialogAnimation
        );
        // use the theme's background colour for the dialog window
        TypedArray typedArray =
          obtainStyledAttributes(
            R.style.AppTheme,
            new int[] { android.R.attr.colorBackground }
          );
        // Falls back to 0, which is transparent, if the theme has no colorBackground; the array is
        // recycled straight after the read.
        int color = typedArray.getColor(0, 0);
        typedArray.recycle();

        window.setBackgroundDrawable(
          new ColorDrawable(color)
        );
        dialog.show();
        // Sized to fill the screen once the dialog is shown, so the contribute view takes the
        // whole window.
        dialog.getWindow()
          .setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
          );
        break;
      }
      case R.id.about: {
        RatePromptListener ratePromptListener =
          new RatePromptListener(this);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // layout view, icon and title
        builder.setView(R.layout.layout_about_app);
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setTitle(R.string.app_name);
        // positive button
        // One RatePromptListener instance serves both buttons.
        builder.setPositiveButton(R.string.more_apps, ratePromptListener);
        // negative button
        builder.setNegativeButton(R.string.okay, ratePromptListener);
        builder.setCancelable(true);
        builder.show();
        break;
      }
      case R.id.aboutDev:
        // Shown through the support fragment manager under the tag "Search".
        new AboutDialogFragment().show(
          getSupportFragmentManager(), "Search"
        );
        break;
      case R.id.rateApp:
        final Uri uri =
          Uri.parse(
            getString(R.string.app_playstore_link)
          );
        final Intent goToMarket =
          new Intent(Intent.ACTION_VIEW, uri);
        startActivity(goToMarket);
        break;

      case R.id.shareApp: {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String title = getString(R.string.menu_share_app);
        builder.setTitle(title);
        ShareAppListener shareAppListener = new ShareAppListener(this);
        // list items and their click listener
        builder.setItems(R.array.share_operations, shareAppListener);
        builder.show();

        break;
      }
      case R.id.qiblaDirection:
        startActivity(
          new Intent(this, CompassActivity.class)
        );

        break;

      case R.id.actionSettings:
        // Started for a result with request code 324, so a subclass can match that code when
        // settings close.
        startActivityForResult(
          new Intent(this, SettingsActivity.class),
          324
        );

        break;
      default:
        // Items not listed here go to the superclass; every handled case falls through to return
        // true.
        return super.onOptionsItemSelected(item);
    }

    return true;
  }

  @Override public void attachBaseContext(Context newBase) {
    // Wrapping the base context lets Calligraphy apply custom fonts to every view this activity
    // inflates.
    super.attachBaseContext(
      CalligraphyContextWrapper.wrap(newBase)
    );
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Opens the database off the main thread. The result goes into the shared
    // VerseDatabase.instance.database, so every activity that extends this one reopens it on
    // creation.
    new AsyncTask<Void, Void, Void>() {
      @Override
      protected Void doInBackground(Void... voids) {
        VerseDatabase database = VerseDatabase.instance;
        try {
          // DatabaseHelper is an inner class, so it is created through the singleton instance.
          database.database =
            database.new DatabaseHelper(BaseActivity.this).getReadableDatabase();
          Timber.d(
            "frag db  open mDB %s",
            database.database.getPath()
          );
        } catch (SQLException e) {
          // On an SQLException the failure is only logged, and the database field keeps its
          // earlier value.
          Timber.d(
            "SahihBukhari DataBaseSBE-open(): dbhelp.openDataBase exception",
            new Object[0]
          );
        }
        return null;
      }
    }.execute();

  }

  @Override public boolean onCreateOptionsMenu(Menu menu) {
    // Returning true makes the inflated menu visible.
    getMenuInflater().inflate(R.menu.menu_base, menu);
    return true;
  }
}
